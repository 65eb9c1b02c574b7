package in.jallario.uwte.trial;

import android.content.res.Resources;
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
        // Same place and name as the app's default SharedPreferences file,
        // "data/<package>/shared_prefs/<package>_preferences.xml", so the engine reads what the
        // settings screen would write.
        return new File(Environment.getDataDirectory(), "data/in.jallario.uwte.trial/shared_prefs/in.jallario.uwte.trial_preferences.xml");
    }

    // entries: XML lines such as <boolean name="k" value="true" />
    public static void writePreferences(String... entries) throws IOException {
        File file = preferencesFile();
        // The shared_prefs folder may not exist yet in a fresh test data directory.
        file.getParentFile().mkdirs();
        // Closed before returning, so the whole map is on disk before the engine reads it.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n");
            for (String entry : entries) {
                writer.write(entry + "\n");
            }
            writer.write("</map>\n");
        }
    }

    public static String bool(String key, boolean value) {
        return "<boolean name=\"" + key + "\" value=\"" + value + "\" />";
    }

    public static String integer(String key, int value) {
        return "<int name=\"" + key + "\" value=\"" + value + "\" />";
    }

    /**
     * The value goes in unescaped, so it must not contain '<' or '&'.
     */
    public static String string(String key, String value) {
        return "<string name=\"" + key + "\">" + value + "</string>";
    }

    public static int id(XResources res, String name) {
        // Ids are looked up under WhatsApp's package, the one the hooks resolve against.
        return res.getIdentifier(name, "id", "com.whatsapp");
    }

    // True when WhatsApp keeps its own resource: no replacement, so the stand-in throws as for an id WhatsApp lacks
    public static boolean isStock(XResources res, String type, String name) {
        int resId = res.getIdentifier(name, type, "com.whatsapp");
        try {
            if (type.equals("color")) {
                res.getColor(resId);
            } else {
                res.getDrawable(resId);
            }
            // Any value returned means the module put in its own resource.
            return false;
        } catch (Resources.NotFoundException expected) {
            return true;
        }
    }

    public static XResources start(String packageName) throws Throwable {
        ThemeEngine engine = new ThemeEngine();
        IXposedHookZygoteInit.StartupParam startupParam = new IXposedHookZygoteInit.StartupParam();
        startupParam.modulePath = "/data/app/in.jallario.uwte.trial-1/base.apk";
        // initZygote runs before handleInitPackageResources, in the order Xposed calls them.
        engine.initZygote(startupParam);
        XC_InitPackageResources.InitPackageResourcesParam param = new XC_InitPackageResources.InitPackageResourcesParam();
        // The engine acts only when this is "com.whatsapp".
        param.packageName = packageName;
        // the resources Xposed hands over stand for WhatsApp's, so what the module sets for WhatsApp lands there
        param.res = new XResources(RuntimeEnvironment.getApplication().getResources(), "com.whatsapp");
        engine.handleInitPackageResources(param);
        return param.res;
    }
}
