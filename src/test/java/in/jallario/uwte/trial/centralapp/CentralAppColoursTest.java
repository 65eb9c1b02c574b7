/*
 * Tests how ThemeEngine applies the app-wide colour settings to WhatsApp screens. Each test writes
 * the settings file, starts the engine for com.whatsapp, builds small view trees carrying
 * WhatsApp's view ids and runs the layout hooks registered for them. It then reads back
 * backgrounds, colour filters and replaced colours. The first test covers the gradient home
 * background, the tinted card panel and the list title colour. The second walks a table of
 * background style and checkbox settings to find when lists are cleared to transparent.
 */
package in.jallario.uwte.trial.centralapp;

import android.content.res.XResources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.jallario.uwte.trial.R;
import in.jallario.uwte.trial.WhatsAppHost;

import static in.jallario.uwte.trial.WhatsAppHost.bool;
import static in.jallario.uwte.trial.WhatsAppHost.id;
import static in.jallario.uwte.trial.WhatsAppHost.integer;
import static in.jallario.uwte.trial.WhatsAppHost.string;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CentralAppColoursTest {
    /**
     * Fixed opaque ARGB colours, each different, so every assertion shows which setting reached
     * which part.
     */
    private static final int BACKGROUND = 0xFF263238;
    private static final int GRADIENT = 0xFF37474F;
    private static final int CARD = 0xFF455A64;
    private static final int LIST_TITLE = 0xFFFFC107;

    @After
    public void removePreferences() {
        WhatsAppHost.preferencesFile().delete();
    }

    @Test
    public void hookedScreensCardsAndListsTakeTheAppColours() throws Throwable {
        // With both background checkboxes on, the background becomes a two-colour gradient.
        // Orientation "1" must come out as LEFT_RIGHT, as asserted below.
        WhatsAppHost.writePreferences(bool("pref_key_activate_theme_engine", true),
                bool("pref_key_creative_theme_app_bg_colour_checkbox", true), integer("pref_key_creative_theme_app_bg_colour", BACKGROUND),
                bool("pref_key_creative_theme_app_bg_gradient_colour_checkbox", true), integer("pref_key_creative_theme_app_bg_gradient_colour", GRADIENT),
                string("pref_key_creative_theme_app_bg_colour_gradient_orientation", "1"),
                bool("pref_key_creative_theme_card_bg_color_checkbox", true), integer("pref_key_creative_theme_card_bg_color", CARD),
                bool("pref_key_creative_theme_list_title_colour_checkbox", true), integer("pref_key_creative_theme_list_title_colour", LIST_TITLE));
        XResources res = WhatsAppHost.start("com.whatsapp");

        FrameLayout home = new FrameLayout(RuntimeEnvironment.getApplication());
        View pager = new View(RuntimeEnvironment.getApplication());
        pager.setId(id(res, "pager"));
        home.addView(pager);
        res.runLayoutHooks("home", home);
        // The hook finds the pager by WhatsApp's "pager" id and gives it a GradientDrawable
        // running from BACKGROUND to GRADIENT.
        GradientDrawable background = (GradientDrawable) pager.getBackground();
        assertArrayEquals(new int[]{BACKGROUND, GRADIENT}, background.getColors());
        assertEquals(GradientDrawable.Orientation.LEFT_RIGHT, background.getOrientation());

        Drawable panel = res.getDrawable(res.getIdentifier("panel", "drawable", "com.whatsapp"));
        // The card panel is swapped for the module's own panel drawable and tinted with CARD in
        // SRC_IN mode, which keeps the drawable's shape and alpha but takes its colour from CARD.
        assertEquals(R.drawable.panel, shadowOf(panel).getCreatedFromResId());
        assertEquals(new PorterDuffColorFilter(CARD, PorterDuff.Mode.SRC_IN), panel.getColorFilter());
        // list_item_title is replaced as a plain colour, so getColor returns LIST_TITLE as
        // written.
        assertEquals(LIST_TITLE, res.getColor(res.getIdentifier("list_item_title", "color", "com.whatsapp")));
    }

    // A screen's view tree: root > content > list, as the screens' hooks look them up; returns {content, list}
    private static View[] hookedScreen(XResources res, String layout) throws Throwable {
        LinearLayout root = new LinearLayout(RuntimeEnvironment.getApplication());
        LinearLayout content = new LinearLayout(RuntimeEnvironment.getApplication());
        content.setId(id(res, "content"));
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        // White background and cache hint give a known starting value, so a switch to transparent
        // shows the hook changed them.
        list.setBackgroundColor(Color.WHITE);
        list.setCacheColorHint(Color.WHITE);
        content.addView(list);
        root.addView(content);
        res.runLayoutHooks(layout, root);
        return new View[]{content, list};
    }

    @Test
    public void listsTurnTransparentOnlyWhereTheAppBackgroundIsThemed() throws Throwable {
        // {app bg style, colour checkbox, lists turn transparent}; style 2 is outside the list
        Object[][] cases = {{"0", true, true}, {"1", false, true}, {"0", false, false}, {"2", true, false}};
        for (Object[] c : cases) {
            WhatsAppHost.writePreferences(bool("pref_key_activate_theme_engine", true), string("pref_key_app_bg_style", (String) c[0]),
                    bool("pref_key_creative_theme_app_bg_colour_checkbox", (Boolean) c[1]), integer("pref_key_creative_theme_app_bg_colour", BACKGROUND));
            XResources res = WhatsAppHost.start("com.whatsapp");
            // Each layout gets a fresh view tree from hookedScreen, so no change from one hook can
            // show up in another's checks.
            for (String layout : new String[]{"contact_info", "setstatus", "contact_call_log"}) {
                View[] views = hookedScreen(res, layout);
                ListView list = (ListView) views[1];
                String where = layout + ", style " + c[0] + ", checkbox " + c[1];
                assertEquals(where, (Boolean) c[2] ? Color.TRANSPARENT : Color.WHITE, ((ColorDrawable) list.getBackground()).getColor());
                assertEquals(where, (Boolean) c[2] ? Color.TRANSPARENT : Color.WHITE, list.getCacheColorHint());
                // The content background is checked just once, for style "0" with the checkbox on,
                // on contact_info.
                if (c == cases[0] && layout.equals("contact_info")) {
                    //  the plain colour background CentralAppColours paints under the lists
                    assertEquals(BACKGROUND, ((ColorDrawable) views[0].getBackground()).getColor());
                }
            }
        }
    }
}
