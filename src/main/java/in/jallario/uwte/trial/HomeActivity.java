package in.jallario.uwte.trial;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class HomeActivity extends AppCompatActivity {
    // Read by the hooks inside WhatsApp's process too, where no activity runs
    public static boolean isLollipopDevice;

    static {
        isLollipopDevice = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
