package in.jallario.uwte.trial;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

public class HomeActivity extends AppCompatActivity {
    // Read by the hooks inside WhatsApp's process too, where no activity runs
    public static boolean isLollipopDevice;

    static {
        isLollipopDevice = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    // The module's settings; Xposed reads the same file, so it is world-readable
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getPreferenceManager().setSharedPreferencesMode(MODE_WORLD_READABLE);
            addPreferencesFromResource(R.xml.preferences);
        }
    }

    // The module app's own light or dark theme, as the settings choose it (ThemeStore picks it the same way)
    public static void setAppTheme(Activity activity) {
        switch (PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext()).getString("pref_key_app_theme", "0")) {
            case "0":
                activity.setTheme(R.style.AppTheme);
                break;
            case "1":
                activity.setTheme(R.style.AppThemeDark);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PreferenceManager.setDefaultValues(this, getPackageName() + "_preferences", MODE_WORLD_READABLE, R.xml.preferences, false);
        setAppTheme(this);
        super.onCreate(savedInstanceState);

        if (isLollipopDevice) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.app_action_bar_colour_dark));
        }
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
