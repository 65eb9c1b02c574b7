/*
 * Checks the gate in ThemeEngine. The engine must leave resources alone when the package is not
 * com.whatsapp, when the engine switch is off, or when there is no preferences file. Each case
 * writes settings that would otherwise theme every checked area, starts the engine, then runs the
 * home-screen layout hooks and probes several colour and drawable replacements.
 */
package in.jallario.uwte.trial;

import android.content.res.XResources;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static in.jallario.uwte.trial.WhatsAppHost.bool;
import static in.jallario.uwte.trial.WhatsAppHost.id;
import static in.jallario.uwte.trial.WhatsAppHost.integer;
import static in.jallario.uwte.trial.WhatsAppHost.isStock;
import static in.jallario.uwte.trial.WhatsAppHost.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModuleStartTest {
    @After
    public void removePreferences() {
        // Every test writes to the same path, so deleting the file afterwards keeps one test's
        // settings out of the next.
        WhatsAppHost.preferencesFile().delete();
    }

    // WhatsApp's home (pager) and conversations list screens, hooked; returns {pager, conversations root}
    private static View[] hookedHomeScreens(XResources res) throws Throwable {
        FrameLayout home = new FrameLayout(RuntimeEnvironment.getApplication());
        View pager = new View(RuntimeEnvironment.getApplication());
        pager.setId(id(res, "pager"));
        home.addView(pager);
        // Only hooks registered for the named layout run; with none, the pager keeps its null
        // background.
        res.runLayoutHooks("home", home);
        FrameLayout conversations = new FrameLayout(RuntimeEnvironment.getApplication());
        res.runLayoutHooks("conversations", conversations);
        return new View[]{pager, conversations};
    }

    private static void assertNothingThemed(XResources res) throws Throwable {
        View[] screens = hookedHomeScreens(res);
        assertNull("home background", screens[0].getBackground());
        // A hooked conversations list would gain a child, the new-message button, so zero children
        // shows that hook did nothing.
        assertEquals("new-message button", 0, ((FrameLayout) screens[1]).getChildCount());
        assertTrue(isStock(res, "color", "primary"));
        assertTrue(isStock(res, "color", "accent"));
        assertTrue(isStock(res, "drawable", "input_circle_normal"));
        assertTrue(isStock(res, "drawable", "panel"));
        assertTrue(isStock(res, "drawable", "new_messages_indicator"));
        assertTrue(isStock(res, "drawable", "msg_status_client_read"));
        assertTrue(isStock(res, "drawable", "conversations_list_divider"));
    }

    /**
     * Turns on one option for each area assertNothingThemed probes, so any leak fails a check.
     * Only the engine switch varies between calls.
     */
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
        // whatever the module set for com.whatsapp would land in the resources Xposed hands over
        assertNothingThemed(WhatsAppHost.start("com.android.settings"));
    }

    @Test
    public void engineOffOrNoPreferencesFileThemesNothing() throws Throwable {
        WhatsAppHost.writePreferences(everythingOn(false));
        assertNothingThemed(WhatsAppHost.start("com.whatsapp"));
        WhatsAppHost.preferencesFile().delete();
        // This second start finds no file at all, so it covers the missing-preferences case with
        // the same checks.
        assertNothingThemed(WhatsAppHost.start("com.whatsapp"));
    }
}
