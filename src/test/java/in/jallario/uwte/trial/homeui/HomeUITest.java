/*
 * Robolectric tests for the home-screen hooks of the theme engine: each test saves a set of
 * preferences, starts the hooked resources for the com.whatsapp package and checks either replaced
 * drawables or what the layout hooks do to view trees built by hand. Drawables are checked by the
 * resource they were created from, their shape, paint colour or colour filter. Layouts are checked
 * by the children added, the order of views and RelativeLayout rules. Settings are written before
 * each start, so a test that changes them starts again to see the new values, and the preferences
 * file is removed after every test.
 */
package in.jallario.uwte.trial.homeui;

import android.content.res.XResources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import static in.jallario.uwte.trial.WhatsAppHost.isStock;
import static in.jallario.uwte.trial.WhatsAppHost.string;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeUITest {
    /**
     * Preference entry that switches the theme engine on; every test passes it first in its
     * writePreferences call.
     */
    private static final String ENGINE_ON = bool("pref_key_activate_theme_engine", true);
    /**
     * Two distinct opaque colours, so an assertion can tell which saved preference a value came
     * from, for instance the start of a gradient from its end.
     */
    private static final int COLOUR = 0xFFE91E63;
    private static final int OTHER_COLOUR = 0xFF3F51B5;

    @After
    public void removePreferences() {
        // Removing the file after each test keeps settings saved by one test out of the next
        // test's start.
        WhatsAppHost.preferencesFile().delete();
    }

    /**
     * Looks a drawable up by name in the com.whatsapp package, so the result reflects any
     * replacement the hooks registered for that name.
     */
    private static Drawable drawable(XResources res, String name) {
        return res.getDrawable(res.getIdentifier(name, "drawable", "com.whatsapp"));
    }

    /**
     * Robolectric records the resource ID a drawable was loaded from; comparing it tells which of
     * several alternative images a hook picked.
     */
    private static int createdFrom(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * The filter a tinted drawable is expected to carry; assertEquals on it depends on
     * PorterDuffColorFilter equality by colour and mode.
     */
    private static PorterDuffColorFilter tint(int colour) {
        return new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_IN);
    }

    @Test
    public void unreadBadgeTakesItsShapeAndColour() throws Throwable {
        // Shape "1" with no colour checkbox saved: the badge is expected as an oval painted in
        // R.color.new_message_indicator.
        WhatsAppHost.writePreferences(ENGINE_ON, string("pref_key_new_message_indicator_shape", "1"));
        ShapeDrawable badge = (ShapeDrawable) drawable(WhatsAppHost.start("com.whatsapp"), "new_messages_indicator");
        assertTrue(badge.getShape() instanceof OvalShape);
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.new_message_indicator), badge.getPaint().getColor());

        // The preferences are rewritten and the resources started again, since one start reads the
        // settings saved before it.
        WhatsAppHost.writePreferences(ENGINE_ON, string("pref_key_new_message_indicator_shape", "2"),
                bool("pref_key_creative_theme_new_message_indicator_colour_checkbox", true),
                integer("pref_key_creative_theme_new_message_indicator_colour", COLOUR));
        badge = (ShapeDrawable) drawable(WhatsAppHost.start("com.whatsapp"), "new_messages_indicator");
        // Checked by exact class rather than instanceof, because OvalShape extends RectShape and
        // instanceof would also accept an oval.
        assertEquals(RectShape.class, badge.getShape().getClass());
        assertEquals(COLOUR, badge.getPaint().getColor());
    }

    @Test
    public void newMessageButtonIsAddedToConversations() throws Throwable {
        // No fab colour checkbox is saved here, yet both saved colours are expected in the
        // gradient; orientation "1" is expected as LEFT_RIGHT and icon "2" as
        // R.drawable.ic_fab_compose_3.
        WhatsAppHost.writePreferences(ENGINE_ON, integer("pref_key_creative_theme_new_msg_fab_colour", COLOUR),
                integer("pref_key_creative_theme_new_msg_fab_gradient_colour", OTHER_COLOUR),
                string("pref_key_creative_theme_new_msg_fab_gradient_orientation", "1"), string("pref_key_new_message_fab_icon", "2"));
        XResources res = WhatsAppHost.start("com.whatsapp");
        FrameLayout conversations = new FrameLayout(RuntimeEnvironment.getApplication());
        res.runLayoutHooks("conversations", conversations);
        // The container starts empty, so the button the hook adds is its first child.
        ImageButton button = (ImageButton) conversations.getChildAt(0);
        GradientDrawable background = (GradientDrawable) button.getBackground();
        assertEquals(GradientDrawable.OVAL, background.getShape());
        assertArrayEquals(new int[]{COLOUR, OTHER_COLOUR}, background.getColors());
        assertEquals(GradientDrawable.Orientation.LEFT_RIGHT, background.getOrientation());
        assertEquals(R.drawable.ic_fab_compose_3, createdFrom(button.getDrawable()));
        // The button is expected pinned to the bottom-right corner of the FrameLayout.
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, ((FrameLayout.LayoutParams) button.getLayoutParams()).gravity);
    }

    @Test
    public void homeRowTakesTickStyleSwappedPhotoAndColour() throws Throwable {
        // Tick style "4" is expected to swap the waiting and read ticks for their circle variants,
        // and the divider is tinted OTHER_COLOUR through SRC_OVER without any divider checkbox
        // saved.
        WhatsAppHost.writePreferences(ENGINE_ON, string("pref_key_home_msg_states_indicator_styles_list_pref", "4"),
                bool("pref_key_move_msg_state_indicator_to_right", true), bool("pref_key_move_contact_photo_to_right", true),
                integer("pref_key_creative_theme_divider_colour", OTHER_COLOUR),
                bool("pref_key_creative_theme_home_list_row_bg_colour_checkbox", true), integer("pref_key_creative_theme_home_list_row_bg_colour", COLOUR));
        XResources res = WhatsAppHost.start("com.whatsapp");
        assertEquals(R.drawable.msg_status_gray_waiting_circle, createdFrom(drawable(res, "msg_status_gray_waiting")));
        assertEquals(R.drawable.msg_status_client_read_circle, createdFrom(drawable(res, "msg_status_client_read")));
        assertEquals(new PorterDuffColorFilter(OTHER_COLOUR, PorterDuff.Mode.SRC_OVER), drawable(res, "conversations_list_divider").getColorFilter());

        // conversations_row: photo, then the line with the tick first among its seven views
        RelativeLayout row = new RelativeLayout(RuntimeEnvironment.getApplication());
        FrameLayout photo = new FrameLayout(RuntimeEnvironment.getApplication());
        // The photo needs an ID because the line's LEFT_OF rule refers to it by that ID.
        photo.setId(View.generateViewId());
        LinearLayout line = new LinearLayout(RuntimeEnvironment.getApplication());
        ImageView tick = new ImageView(RuntimeEnvironment.getApplication());
        tick.setId(id(res, "status_indicator"));
        line.addView(tick);
        // Six text views after the tick give the line seven children; the tick ending at index 6
        // shows the hook moved it from first to last.
        for (int i = 0; i < 6; i++) {
            line.addView(new TextView(RuntimeEnvironment.getApplication()));
        }
        row.addView(photo);
        row.addView(line);
        res.runLayoutHooks("conversations_row", row);
        assertSame(tick, line.getChildAt(6));
        // With the photo moved to the right, ALIGN_PARENT_RIGHT holds RelativeLayout.TRUE on the
        // photo and the line is placed to its left.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) photo.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(photo.getId(), ((RelativeLayout.LayoutParams) line.getLayoutParams()).getRules()[RelativeLayout.LEFT_OF]);
        assertEquals(COLOUR, ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void unsavedColoursAreTheModulesOwn() throws Throwable {
        // Only the photo swap is saved, so the divider tint and the fab gradient are expected to
        // fall back to R.color.divider_gray and R.color.colorAccent.
        WhatsAppHost.writePreferences(ENGINE_ON, bool("pref_key_move_contact_photo_to_right", true));
        XResources res = WhatsAppHost.start("com.whatsapp");
        int divider = RuntimeEnvironment.getApplication().getResources().getColor(R.color.divider_gray);
        assertEquals(new PorterDuffColorFilter(divider, PorterDuff.Mode.SRC_OVER), drawable(res, "conversations_list_divider").getColorFilter());
        FrameLayout conversations = new FrameLayout(RuntimeEnvironment.getApplication());
        res.runLayoutHooks("conversations", conversations);
        int accent = RuntimeEnvironment.getApplication().getResources().getColor(R.color.colorAccent);
        // With neither fab colour saved, both ends of the gradient are the same accent colour.
        assertArrayEquals(new int[]{accent, accent}, ((GradientDrawable) conversations.getChildAt(0).getBackground()).getColors());
    }

    @Test
    public void swappedContactPickerRowPutsTheStatusUnderTheName() throws Throwable {
        WhatsAppHost.writePreferences(ENGINE_ON, bool("pref_key_move_contact_photo_to_right", true));
        XResources res = WhatsAppHost.start("com.whatsapp");
        // contact_picker_row: photo, status, then the line with the name
        RelativeLayout widget = new RelativeLayout(RuntimeEnvironment.getApplication());
        TextView status = new TextView(RuntimeEnvironment.getApplication());
        LinearLayout name = new LinearLayout(RuntimeEnvironment.getApplication());
        // The name line needs an ID because the status is expected to be placed BELOW it by that
        // ID.
        name.setId(View.generateViewId());
        widget.addView(new FrameLayout(RuntimeEnvironment.getApplication()));
        widget.addView(status);
        widget.addView(name);
        // The photo, status and name sit in a RelativeLayout one level inside the row handed to
        // the hook, not in the row itself.
        RelativeLayout row = new RelativeLayout(RuntimeEnvironment.getApplication());
        row.addView(widget);
        res.runLayoutHooks("contact_picker_row", row);
        assertEquals(name.getId(), ((RelativeLayout.LayoutParams) status.getLayoutParams()).getRules()[RelativeLayout.BELOW]);
    }

    // quick_contact: the card's buttons bar with its three buttons
    private static ImageButton[] hookedQuickContact(XResources res, LinearLayout buttons) throws Throwable {
        buttons.setId(id(res, "buttons"));
        // Buttons are created in message, call, info order, matching the icon arrays the callers
        // compare against.
        ImageButton[] icons = new ImageButton[3];
        String[] ids = {"message_btn", "call_btn", "info_btn"};
        for (int i = 0; i < 3; i++) {
            icons[i] = new ImageButton(RuntimeEnvironment.getApplication());
            icons[i].setId(id(res, ids[i]));
            buttons.addView(icons[i]);
        }
        // The bar is wrapped in a card FrameLayout and the quick_contact hooks run on the card,
        // not on the bar.
        FrameLayout card = new FrameLayout(RuntimeEnvironment.getApplication());
        card.addView(buttons);
        res.runLayoutHooks("quick_contact", card);
        return icons;
    }

    @Test
    public void quickContactCardTakesItsColours() throws Throwable {
        // Both checkboxes are on, so the bar is expected to get COLOUR as a ColorDrawable
        // background and each button the dark variant of its icon tinted OTHER_COLOUR with SRC_IN.
        WhatsAppHost.writePreferences(ENGINE_ON,
                bool("pref_key_creative_quick_contact_card_bg_colour_checkbox", true), integer("pref_key_creative_quick_contact_card_bg_colour", COLOUR),
                bool("pref_key_creative_quick_contact_card_icon_colour_checkbox", true), integer("pref_key_creative_quick_contact_card_icon_colour", OTHER_COLOUR));
        LinearLayout buttons = new LinearLayout(RuntimeEnvironment.getApplication());
        ImageButton[] icons = hookedQuickContact(WhatsAppHost.start("com.whatsapp"), buttons);
        assertEquals(COLOUR, ((ColorDrawable) buttons.getBackground()).getColor());
        int[] modIcons = {R.drawable.ic_action_message_dark, R.drawable.ic_action_call_dark, R.drawable.ic_action_info_dark};
        for (int i = 0; i < 3; i++) {
            assertEquals(modIcons[i], createdFrom(icons[i].getDrawable()));
            assertEquals(tint(OTHER_COLOUR), icons[i].getDrawable().getColorFilter());
        }
    }

    @Test
    public void styleOutsideItsListKeepsWhatsAppsOwn() throws Throwable {
        // Values "12" and "9" are outside the saved lists of styles and shapes, so every tick and
        // the badge are expected to stay stock.
        WhatsAppHost.writePreferences(ENGINE_ON, string("pref_key_home_msg_states_indicator_styles_list_pref", "12"),
                string("pref_key_new_message_indicator_shape", "9"));
        XResources res = WhatsAppHost.start("com.whatsapp");
        for (String tick : new String[]{"msg_status_gray_waiting", "msg_status_server_receive", "msg_status_client_received", "msg_status_client_read"}) {
            // The tick name is the failure message, so a failing run names the drawable that was
            // replaced.
            assertTrue(tick, isStock(res, "drawable", tick));
        }
        // the badge loader gives no drawable, so WhatsApp's own badge is drawn
        assertTrue(isStock(res, "drawable", "new_messages_indicator"));
    }

    @Test
    public void colourCheckboxOffLeavesDrawablesUntinted() throws Throwable {
        // Only the read-icon checkbox is saved as true; the fab checkbox is saved as false, unlike
        // the fab test above where it is absent and the colours still show, and the other colours
        // have no checkbox at all.
        WhatsAppHost.writePreferences(ENGINE_ON, string("pref_key_home_msg_states_indicator_styles_list_pref", "1"),
                bool("pref_key_creative_msg_read_icon_colour_checkbox", true), integer("pref_key_creative_msg_read_icon_colour", COLOUR),
                integer("pref_key_creative_msg_delivered_icon_colour", COLOUR),
                bool("pref_key_creative_theme_new_msg_fab_colour_checkbox", false), integer("pref_key_creative_theme_new_msg_fab_colour", COLOUR),
                integer("pref_key_creative_quick_contact_card_icon_colour", COLOUR),
                integer("pref_key_creative_theme_card_bg_color", COLOUR));
        XResources res = WhatsAppHost.start("com.whatsapp");
        assertEquals(tint(COLOUR), drawable(res, "msg_status_client_read").getColorFilter());
        Drawable delivered = drawable(res, "msg_status_client_received");
        // Style "1" still supplies R.drawable.msg_status_client_received for the delivered tick,
        // but without a colour filter.
        assertEquals(R.drawable.msg_status_client_received, createdFrom(delivered));
        assertNull(delivered.getColorFilter());

        FrameLayout conversations = new FrameLayout(RuntimeEnvironment.getApplication());
        res.runLayoutHooks("conversations", conversations);
        Drawable fab = conversations.getChildAt(0).getBackground();
        // With its checkbox off, the fab keeps R.drawable.ic_fab_default_bg untinted instead of a
        // gradient.
        assertEquals(R.drawable.ic_fab_default_bg, createdFrom(fab));
        assertNull(fab.getColorFilter());

        for (ImageButton icon : hookedQuickContact(res, new LinearLayout(RuntimeEnvironment.getApplication()))) {
            // These buttons are built with no drawable, so null shows the hook set no icon while
            // the icon colour checkbox is unset.
            assertNull(icon.getDrawable());
        }
        // The card background colour was saved without its checkbox, so the panel drawable stays
        // stock.
        assertTrue(isStock(res, "drawable", "panel"));
    }
}
