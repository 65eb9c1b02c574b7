package in.jallario.uwte.trial.store;

import android.support.v7.app.AppCompatActivity;

public class UploadThemeActivity extends AppCompatActivity {
}
