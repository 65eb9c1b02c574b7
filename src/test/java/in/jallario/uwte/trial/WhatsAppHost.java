package in.jallario.uwte.trial;

import android.content.res.XResources;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

// Does Xposed's part in tests: writes the module's preferences file where XSharedPreferences reads it,
// then starts ThemeEngine for an app's resources as Xposed does.
public class WhatsAppHost {
    public static File preferencesFile() {
        return new File(Environment.getDataDirectory(), "data/in.jallario.uwte.trial/shared_prefs/in.jallario.uwte.trial_preferences.xml");
    }

    // entries: XML lines such as <boolean name="k" value="true" />
    public static void writePreferences(String... entries) throws IOException {
        File file = preferencesFile();
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n");
            for (String entry : entries) {
                writer.write(entry + "\n");
            }
            writer.write("</map>\n");
        }
    }

    public static XResources start(String packageName) throws Throwable {
        ThemeEngine engine = new ThemeEngine();
        IXposedHookZygoteInit.StartupParam startupParam = new IXposedHookZygoteInit.StartupParam();
        startupParam.modulePath = "/data/app/in.jallario.uwte.trial-1/base.apk";
        engine.initZygote(startupParam);
        XC_InitPackageResources.InitPackageResourcesParam param = new XC_InitPackageResources.InitPackageResourcesParam();
        param.packageName = packageName;
        param.res = new XResources(RuntimeEnvironment.getApplication().getResources(), packageName);
        engine.handleInitPackageResources(param);
        return param.res;
    }
}
