/*
 * Robolectric tests for the primary colour theme: they save theme preferences, start the hooked
 * com.whatsapp resources and check replaced colours, the app name string, the round input buttons,
 * the new-message badge and the outgoing bubble. HomeActivity.isLollipopDevice selects the
 * Lollipop or older variant, so tests set it before starting and the after-method puts it back to
 * true. Expected darker shades come from darker().
 */
package in.jallario.uwte.trial.primarycolourtheme;

import android.content.res.XResources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;

import in.jallario.uwte.trial.HomeActivity;
import in.jallario.uwte.trial.R;
import in.jallario.uwte.trial.WhatsAppHost;

import static in.jallario.uwte.trial.WhatsAppHost.bool;
import static in.jallario.uwte.trial.WhatsAppHost.integer;
import static in.jallario.uwte.trial.WhatsAppHost.isStock;
import static in.jallario.uwte.trial.WhatsAppHost.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrimaryColourThemeTest {
    private static final int PRIMARY = 0xFF3F51B5;
    private static final int ACCENT = 0xFFFF4081;

    @After
    public void restore() {
        WhatsAppHost.preferencesFile().delete();
        // The flag is static and shared by all tests, so a test that sets it false would otherwise
        // leave the older-device path on for the tests after it.
        HomeActivity.isLollipopDevice = true;
    }

    /**
     * Reads a colour by name in the com.whatsapp package, so the result reflects any replacement
     * the hooks registered.
     */
    private static int colour(XResources res, String name) {
        return res.getColor(res.getIdentifier(name, "color", "com.whatsapp"));
    }

    private static Drawable drawable(XResources res, String name) {
        return res.getDrawable(res.getIdentifier(name, "drawable", "com.whatsapp"));
    }

    private static int darker(int colour) {
        // Keeps three quarters of each channel, rounding down, and returns an opaque colour; for
        // PRIMARY 0xFF3F51B5, red 63 gives 47, green 81 gives 60 and blue 181 gives 135, so
        // 0xFF2F3C87.
        return Color.rgb(Color.red(colour) * 192 / 256, Color.green(colour) * 192 / 256, Color.blue(colour) * 192 / 256);
    }

    @Test
    public void lollipopWhatsAppTakesAccentAndDarkerShades() throws Throwable {
        WhatsAppHost.writePreferences(bool("pref_key_activate_theme_engine", true),
                integer("pref_key_theme_colour_primary", PRIMARY), integer("pref_key_theme_colour_accent", ACCENT));
        XResources res = WhatsAppHost.start("com.whatsapp");
        assertEquals(PRIMARY, colour(res, "primary"));
        assertEquals(ACCENT, colour(res, "accent"));
        assertEquals(darker(PRIMARY), colour(res, "primary_dark"));
        // description_gray is expected to be derived from the accent, not from the primary colour.
        assertEquals(darker(ACCENT), colour(res, "description_gray"));
        assertEquals(Color.WHITE, colour(res, "link_color_outgoing"));
        // PrimaryExtraModsLP, extra mods off: round action buttons in the accent colour
        ShapeDrawable button = (ShapeDrawable) drawable(res, "input_circle_normal");
        assertTrue(button.getShape() instanceof OvalShape);
        assertEquals(ACCENT, button.getPaint().getColor());
        assertEquals(darker(ACCENT), ((ShapeDrawable) drawable(res, "input_circle_pressed")).getPaint().getColor());
    }

    @Test
    public void extraModsNameTheAppAndLeaveTheLollipopActionButtonAlone() throws Throwable {
        WhatsAppHost.writePreferences(bool("pref_key_activate_theme_engine", true),
                integer("pref_key_theme_colour_primary", PRIMARY), integer("pref_key_theme_colour_accent", ACCENT),
                bool("pref_key_activate_extra_mods", true), string("pref_key_app_name", "Chats"));
        // Set before starting so the older-device variant handles the resources; it is expected to
        // colour tab_indicator with the darker primary.
        HomeActivity.isLollipopDevice = false;
        XResources res = WhatsAppHost.start("com.whatsapp");
        assertEquals(ACCENT, colour(res, "accent"));
        assertEquals(darker(PRIMARY), colour(res, "tab_indicator"));
        assertEquals("Chats", res.getString(res.getIdentifier("app_name", "string", "com.whatsapp")));

        // PrimaryExtraModsLP leaves the action button to the conversation screen's layout hook
        HomeActivity.isLollipopDevice = true;
        // Starting again after the flag is flipped runs the Lollipop variant, which still renames
        // the app but leaves input_circle_normal stock.
        res = WhatsAppHost.start("com.whatsapp");
        assertEquals("Chats", res.getString(res.getIdentifier("app_name", "string", "com.whatsapp")));
        assertTrue(isStock(res, "drawable", "input_circle_normal"));
    }

    // Through ThemeEngine the conversation screen's bubble classes replace the outgoing bubbles afterwards,
    // so PrimaryBubblesTheme is reached from the primary theme started alone (the one ThemeEngine picks for the device).
    private static XResources startPrimaryThemeAlone() throws Throwable {
        // Builds the resources parameter by hand over fresh XResources for the test app's
        // resources and calls one primary theme handler directly, with preferences read for
        // in.jallario.uwte.trial.
        XC_InitPackageResources.InitPackageResourcesParam param = new XC_InitPackageResources.InitPackageResourcesParam();
        param.packageName = "com.whatsapp";
        param.res = new XResources(RuntimeEnvironment.getApplication().getResources(), "com.whatsapp");
        // The same flag decides which variant runs, so callers set it before calling.
        if (HomeActivity.isLollipopDevice) {
            PrimaryColourThemeLP.handleInitPackageResources(new XSharedPreferences("in.jallario.uwte.trial"), param);
        } else {
            PrimaryColourTheme.handleInitPackageResources(new XSharedPreferences("in.jallario.uwte.trial"), param);
        }
        return param.res;
    }

    @Test
    public void bubbleThemesPickTheOutgoingBubbleElseTintTheStockOne() throws Throwable {
        WhatsAppHost.writePreferences(bool("pref_key_activate_theme_engine", true), integer("pref_key_theme_colour_accent", ACCENT),
                bool("pref_key_activate_extra_mods", true), bool("pref_key_activate_bubble_themes", true),
                string("pref_key_bubble_outgoing_style", "3"));
        XResources res = startPrimaryThemeAlone();
        assertEquals(R.drawable.bubble_out_02, shadowOf(drawable(res, "balloon_outgoing_normal")).getCreatedFromResId());
        assertEquals(R.drawable.bubble_out_02_ext, shadowOf(drawable(res, "balloon_outgoing_normal_ext")).getCreatedFromResId());

        // Rewritten without the bubble themes flag, the stock outgoing bubble is loaded instead
        // and tinted with the accent through SRC_IN.
        WhatsAppHost.writePreferences(bool("pref_key_activate_theme_engine", true), integer("pref_key_theme_colour_accent", ACCENT),
                bool("pref_key_activate_extra_mods", true), string("pref_key_bubble_outgoing_style", "3"));
        Drawable bubble = drawable(startPrimaryThemeAlone(), "balloon_outgoing_normal");
        assertEquals(R.drawable.bubble_out_stock, shadowOf(bubble).getCreatedFromResId());
        assertEquals(new PorterDuffColorFilter(ACCENT, PorterDuff.Mode.SRC_IN), bubble.getColorFilter());
    }

    @Test
    public void unsavedColoursAreTheModulesPrimaryAndAccent() throws Throwable {
        // Colours read from the test app's own resources, expected as fallbacks while no primary
        // or accent colour is saved.
        int primary = RuntimeEnvironment.getApplication().getResources().getColor(R.color.primary);
        int accent = RuntimeEnvironment.getApplication().getResources().getColor(R.color.accent);
        // Runs every check once for each variant, Lollipop first; the after-method resets the flag
        // to true once the loop leaves it false.
        for (boolean lollipop : new boolean[]{true, false}) {
            HomeActivity.isLollipopDevice = lollipop;
            WhatsAppHost.writePreferences(bool("pref_key_activate_theme_engine", true));
            XResources res = startPrimaryThemeAlone();
            assertEquals(primary, colour(res, "primary"));
            assertEquals(darker(accent), colour(res, "description_gray"));
            // PrimaryExtraMods(LP), extra mods off
            assertEquals(accent, ((ShapeDrawable) drawable(res, "input_circle_normal")).getPaint().getColor());
            // With no colours saved, the badge takes the fallback primary colour while the input
            // button takes the accent.
            assertEquals(primary, ((ShapeDrawable) drawable(res, "new_messages_indicator")).getPaint().getColor());
            // PrimaryBubblesTheme, bubble themes off: the stock bubble in the accent colour
            WhatsAppHost.writePreferences(bool("pref_key_activate_theme_engine", true), bool("pref_key_activate_extra_mods", true));
            assertEquals(new PorterDuffColorFilter(accent, PorterDuff.Mode.SRC_IN), drawable(startPrimaryThemeAlone(), "balloon_outgoing_normal").getColorFilter());
        }
    }
}
