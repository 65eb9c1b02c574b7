package in.jallario.uwte.trial;

import android.os.Build;

public class Common {
    // The device maker, e.g. "samsung"
    public static final String manufacturer = Build.MANUFACTURER.toLowerCase();
}
