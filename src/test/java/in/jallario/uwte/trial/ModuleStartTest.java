package in.jallario.uwte.trial;

import android.content.res.Resources;
import android.content.res.XResources;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// Module start beside ThemeEngineTest; the public helpers are shared by the hook tests of the other packages.
@RunWith(RobolectricTestRunner.class)
public class ModuleStartTest {
    @After
    public void removePreferences() {
        WhatsAppHost.preferencesFile().delete();
    }

    public static String bool(String key, boolean value) {
        return "<boolean name=\"" + key + "\" value=\"" + value + "\" />";
    }

    public static String integer(String key, int value) {
        return "<int name=\"" + key + "\" value=\"" + value + "\" />";
    }

    public static String string(String key, String value) {
        return "<string name=\"" + key + "\">" + value + "</string>";
    }

    public static int id(XResources res, String name) {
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
            return false;
        } catch (Resources.NotFoundException expected) {
            return true;
        }
    }

    // WhatsApp's home (pager) and conversations list screens, hooked; returns {pager, conversations root}
    private static View[] hookedHomeScreens(XResources res) throws Throwable {
        FrameLayout home = new FrameLayout(RuntimeEnvironment.getApplication());
        View pager = new View(RuntimeEnvironment.getApplication());
        pager.setId(id(res, "pager"));
        home.addView(pager);
        res.runLayoutHooks("home", home);
        FrameLayout conversations = new FrameLayout(RuntimeEnvironment.getApplication());
        res.runLayoutHooks("conversations", conversations);
        return new View[]{pager, conversations};
    }

    private static void assertNothingThemed(XResources res) throws Throwable {
        View[] screens = hookedHomeScreens(res);
        assertNull("home background", screens[0].getBackground());
        assertEquals("new-message button", 0, ((FrameLayout) screens[1]).getChildCount());
        assertTrue(isStock(res, "color", "accent"));
        assertTrue(isStock(res, "drawable", "input_circle_normal"));
        assertTrue(isStock(res, "drawable", "panel"));
        assertTrue(isStock(res, "drawable", "new_messages_indicator"));
        assertTrue(isStock(res, "drawable", "msg_status_client_read"));
        assertTrue(isStock(res, "drawable", "conversations_list_divider"));
    }

    private static String[] everythingOn(boolean engine) {
        return new String[]{bool("pref_key_activate_theme_engine", engine),
                integer("pref_key_theme_colour_accent", 0xFFFF4081),
                bool("pref_key_creative_theme_app_bg_colour_checkbox", true),
                bool("pref_key_creative_theme_card_bg_color_checkbox", true),
                string("pref_key_home_msg_states_indicator_styles_list_pref", "4"),
                string("pref_key_new_message_indicator_shape", "1"),
                bool("pref_key_move_contact_photo_to_right", true)};
    }

    @Test
    public void anotherAppIsNotThemed() throws Throwable {
        WhatsAppHost.writePreferences(everythingOn(true));
        ThemeEngine engine = new ThemeEngine();
        IXposedHookZygoteInit.StartupParam startupParam = new IXposedHookZygoteInit.StartupParam();
        startupParam.modulePath = "/data/app/in.jallario.uwte.trial-1/base.apk";
        engine.initZygote(startupParam);
        // Xposed hands over another app's resources; whatever the module set for com.whatsapp would land in res
        XC_InitPackageResources.InitPackageResourcesParam param = new XC_InitPackageResources.InitPackageResourcesParam();
        param.packageName = "com.android.settings";
        param.res = new XResources(RuntimeEnvironment.getApplication().getResources(), "com.whatsapp");
        engine.handleInitPackageResources(param);
        assertNothingThemed(param.res);
    }

    @Test
    public void engineOffOrNoPreferencesFileThemesNothing() throws Throwable {
        WhatsAppHost.writePreferences(everythingOn(false));
        assertNothingThemed(WhatsAppHost.start("com.whatsapp"));
        WhatsAppHost.preferencesFile().delete();
        assertNothingThemed(WhatsAppHost.start("com.whatsapp"));
    }
}
