/*
 * Tests the conversation screen hooks end to end. start writes the given settings plus the engine
 * switch and starts the engine for com.whatsapp. Each test then builds view trees with WhatsApp's
 * ids, runs the layout hooks for a named layout, and checks text colours, clipboard contents,
 * inserted avatar rows, replaced drawables and their colour filters. A replaced drawable is traced
 * to the module resource it was loaded from through the resource id Robolectric records. The
 * static avatar fields are cleared after each test, since they outlive it and would carry its
 * avatars into the next.
 */
package in.jallario.uwte.trial.conversationscreen;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.XResources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import in.jallario.uwte.trial.HomeActivity;
import in.jallario.uwte.trial.R;
import in.jallario.uwte.trial.WhatsAppHost;

import static in.jallario.uwte.trial.WhatsAppHost.bool;
import static in.jallario.uwte.trial.WhatsAppHost.integer;
import static in.jallario.uwte.trial.WhatsAppHost.isStock;
import static in.jallario.uwte.trial.WhatsAppHost.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Jobs 5 to 7: the conversation screen hooks, started through ThemeEngine as Xposed starts them.
@RunWith(RobolectricTestRunner.class)
public class ConversationScreenTest {
    /**
     * The eight tick drawables, plain and on-media. TICK_COLOURS names, slot by slot, the colour
     * setting that tints each one; for example, slots 4 and 7 both use the "read" colour.
     */
    private static final String[] TICKS = {"message_unsent", "message_unsent_onmedia", "message_got_receipt_from_server",
            "message_got_receipt_from_target", "message_got_read_receipt_from_target", "message_got_receipt_from_server_onmedia",
            "message_got_receipt_from_target_onmedia", "message_got_read_receipt_from_target_onmedia"};
    private static final String[] TICK_COLOURS = {"unsent", "unsent", "sent", "delivered", "read", "sent", "delivered", "read"};
    /**
     * Attach popup entries; each has a pickfiletype_<name>_holder view id and an attach_<name>
     * drawable.
     */
    private static final String[] ATTACH = {"gallery", "camera", "video", "audio", "location", "contact"};

    private final Context context = RuntimeEnvironment.getApplication();
    private XResources res;

    @After
    public void removePreferences() {
        WhatsAppHost.preferencesFile().delete();
        ConversationScreenStaticData.contactAvatar = null;
        ConversationScreenOwnAvatarMods.myAvatar = null;
    }

    // Starts the engine (switched on) with the given preferences, as Xposed does for WhatsApp.
    private void start(String... entries) throws Throwable {
        List<String> all = new ArrayList<>(Arrays.asList(entries));
        // The engine switch is added to every call, so a test lists only the options it is about.
        all.add(bool("pref_key_activate_theme_engine", true));
        WhatsAppHost.writePreferences(all.toArray(new String[0]));
        res = WhatsAppHost.start("com.whatsapp");
    }

    /**
     * Gives the view WhatsApp's id for the name, the way the hooks look views up, and returns the
     * same view so calls can nest inside group.
     */
    private <T extends View> T id(String name, T view) {
        view.setId(res.getIdentifier(name, "id", "com.whatsapp"));
        return view;
    }

    private static <T extends ViewGroup> T group(T parent, View... children) {
        for (View child : children) {
            parent.addView(child);
        }
        return parent;
    }

    private Drawable whatsAppDrawable(String name) {
        return res.getDrawable(res.getIdentifier(name, "drawable", "com.whatsapp"));
    }

    // The module drawable a drawable was loaded from
    private String moduleName(Drawable drawable) {
        // Robolectric records the resource id a drawable was created from; its entry name in the
        // module's resources shows which module drawable replaced WhatsApp's.
        return context.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
    }

    private static PorterDuffColorFilter tint(int colour) {
        // PorterDuffColorFilter compares equal by colour and mode, so this builds the exact filter
        // a SRC_IN tint with that colour would leave.
        return new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_IN);
    }

    @Test
    public void rowsColourTextCopyOnLongPressAndThemeBubbles() throws Throwable {
        start(bool("pref_key_creative_theme_msg_in_text_colour_checkbox", true), integer("pref_key_creative_theme_msg_in_text_colour", 0xFF0000AA),
                bool("pref_key_creative_theme_msg_out_text_colour_checkbox", true), integer("pref_key_creative_theme_msg_out_text_colour", 0xFF00AA00),
                bool("pref_key_creative_theme_bubble_enable_long_press_to_copy_msg", true),
                string("pref_key_bubble_incoming_style", "5"), bool("pref_key_creative_theme_bubble_in_colour_checkbox", true),
                integer("pref_key_creative_theme_bubble_in_colour", 0xFF112233), string("pref_key_bubble_outgoing_style", "8"));
        String[] sides = {"left", "right"};
        // Each clip label combines the sender, "Contact" for incoming or "You" for outgoing, with
        // "[on 10:00]" built from the row's date text.
        String[] labels = {"Contact[on 10:00]:", "You[on 10:00]:"};
        int[] colours = {0xFF0000AA, 0xFF00AA00};
        for (int i = 0; i < 2; i++) {
            TextView message = id("message_text", new TextView(context));
            TextView date = id("date", new TextView(context));
            message.setText("see you at " + sides[i]);
            date.setText("10:00");
            LinearLayout content = group(id("text_content_layout", new LinearLayout(context)), message, date);
            // The left and right text row hooks run on the same tree shape; the long click is
            // taken on text_content_layout and copies the message text.
            res.runLayoutHooks("conversation_row_text_" + sides[i], group(new FrameLayout(context), content));
            assertEquals(colours[i], message.getCurrentTextColor());
            content.performLongClick();
            ClipData clip = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
            assertEquals(labels[i], clip.getDescription().getLabel().toString());
            assertEquals("see you at " + sides[i], clip.getItemAt(0).getText().toString());
        }
        Drawable in = whatsAppDrawable("balloon_incoming_normal");
        // Incoming style "5" loads bubble_in_01 and, with its colour checkbox on, tints it with
        // the saved colour; outgoing style "8" loads bubble_out_hangouts.
        assertEquals("bubble_in_01", moduleName(in));
        assertEquals(tint(0xFF112233), in.getColorFilter());
        assertEquals("bubble_out_hangouts", moduleName(whatsAppDrawable("balloon_outgoing_normal")));
    }

    @Test
    public void avatarsStandBesideTextBubbles() throws Throwable {
        start(bool("pref_key_creative_theme_bubble_show_contact_dp", true), bool("pref_key_creative_theme_bubble_show_own_dp", true));
        // WhatsApp fills the action bar in; the module reads the contact's photo 200 ms later
        Drawable photo = new ColorDrawable(Color.RED);
        ImageView contactPhoto = id("conversation_contact_photo", new ImageView(context));
        contactPhoto.setImageDrawable(photo);
        TextView name = id("conversation_contact_name", new TextView(context));
        TextView status = id("conversation_contact_status", new TextView(context));
        name.setText("Ann");
        status.setText("online");
        res.runLayoutHooks("conversation_actionbar", group(new LinearLayout(context), contactPhoto, name, status));

        // After the hooks, child 0 of each main_layout is a new row holding the avatar first and a
        // view with the stock bubble background second.
        LinearLayout incoming = group(id("main_layout", new LinearLayout(context)), new LinearLayout(context),
                new FrameLayout(context), id("text_content_layout", new LinearLayout(context)));
        res.runLayoutHooks("conversation_row_text_left", group(new FrameLayout(context), incoming));
        LinearLayout outgoing = group(id("main_layout", new LinearLayout(context)), new FrameLayout(context),
                id("text_content_layout", new LinearLayout(context)));
        res.runLayoutHooks("conversation_row_text_right", group(new FrameLayout(context), outgoing));
        // Idling past the delayed photo read lets it and the avatar updates run before the rows
        // are checked.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);

        ViewGroup incomingRow = (ViewGroup) incoming.getChildAt(0);
        // The incoming avatar is the very drawable set on the action bar photo, not a copy.
        assertSame(photo, ((ImageView) incomingRow.getChildAt(0)).getDrawable());
        assertEquals("bubble_in_stock", moduleName(incomingRow.getChildAt(1).getBackground()));
        ViewGroup outgoingRow = (ViewGroup) outgoing.getChildAt(0);
        Bitmap own = ((BitmapDrawable) ((ImageView) outgoingRow.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(48, own.getWidth()); // the module's avatar, made round at the size for this density
        assertEquals("bubble_out_stock", moduleName(outgoingRow.getChildAt(1).getBackground()));
    }

    @Test
    public void unsavedColoursAreTheModulesOwn() throws Throwable {
        // The checkboxes are on but no colours are saved, so the hooks use the module's own colour
        // resources: black for incoming text, bubble_in for the bubble, and accent for the hint
        // below.
        start(bool("pref_key_creative_theme_msg_in_text_colour_checkbox", true), bool("pref_key_creative_theme_bubble_show_contact_dp", true),
                string("pref_key_bubble_incoming_style", "1"), bool("pref_key_creative_theme_bubble_in_colour_checkbox", true));
        TextView message = id("message_text", new TextView(context));
        LinearLayout incoming = group(id("main_layout", new LinearLayout(context)), new LinearLayout(context),
                new FrameLayout(context), group(id("text_content_layout", new LinearLayout(context)), message));
        res.runLayoutHooks("conversation_row_text_left", group(new FrameLayout(context), incoming));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(context.getResources().getColor(R.color.black), message.getCurrentTextColor());
        // With the contact photo on, the bubble tint is found on main_layout's own background.
        assertEquals(tint(context.getResources().getColor(R.color.bubble_in)), incoming.getBackground().getColorFilter());

        EditText entry = new EditText(context);
        // The input bar holds a button, the text entry and another button, in the same layout the
        // next test uses.
        LinearLayout input = group(id("input_layout_content", new LinearLayout(context)), new ImageButton(context), entry, new ImageButton(context));
        res.runLayoutHooks("conversation", group(new LinearLayout(context), group(new FrameLayout(context), id("send", new ImageButton(context))),
                id("voice_note_btn_slider", new ImageButton(context)), input));
        assertEquals(context.getResources().getColor(R.color.accent), entry.getCurrentHintTextColor());
    }

    @Test
    public void imageRowBeforeAnyTextRowGetsNoEmptyAvatarSlot() throws Throwable {
        // Only the own avatar is switched on, and no text row has been hooked before this image
        // row.
        start(bool("pref_key_creative_theme_bubble_show_own_dp", true));
        LinearLayout bubble = group(new LinearLayout(context), id("image_holder", new FrameLayout(context)));
        FrameLayout image = group(new FrameLayout(context), bubble, new LinearLayout(context));
        res.runLayoutHooks("conversation_row_image_right", image);
        // The bubble is still the first child, so no avatar slot was added, yet the frame's
        // background still becomes the stock outgoing bubble.
        assertSame(bubble, image.getChildAt(0));
        assertEquals("bubble_out_stock", moduleName(image.getBackground()));
    }

    @Test
    public void eachTickStyleGivesEverySlotItsOwnIcon() throws Throwable {
        // Style 4 maps each slot to a _circle drawable whose names don't follow the TICKS pattern,
        // so they are listed in full.
        String[] circle = {"msg_status_gray_waiting_circle", "msg_status_gray_waiting_onmedia_circle", "msg_status_server_received_circle",
                "msg_status_client_received_circle", "msg_status_client_read_circle", "msg_status_server_received_onmedia_circle",
                "msg_status_client_received_onmedia_circle", "msg_status_client_read_onmedia_circle"};
        int[] colours = {0xFF110000, 0xFF110000, 0xFF002200, 0xFF000033, 0xFF440044, 0xFF002200, 0xFF000033, 0xFF440044};
        // Prefix per style for styles named as prefix plus tick name; styles 2 to 4 are built
        // another way, hence the nulls, and the empty prefix means the module drawable shares
        // WhatsApp's name.
        String[] prefixes = {"", "", null, null, null, "wamod_style_tick_newwaca_", "ios_", "circle_", "letter_", "letter_"};
        for (int style = 0; style < 10; style++) {
            List<String> prefs = new ArrayList<>();
            prefs.add(string("pref_key_conversation_msg_states_indicator_styles_list_pref", "" + style));
            for (int slot = 0; slot < 8; slot++) {
                prefs.add(bool("pref_key_conversation_msg_" + TICK_COLOURS[slot] + "_icon_colour_checkbox", true));
                prefs.add(integer("pref_key_conversation_msg_" + TICK_COLOURS[slot] + "_icon_colour", colours[slot]));
            }
            start(prefs.toArray(new String[0]));
            for (int slot = 0; slot < 8; slot++) {
                // For example, style 3 with slot 0 expects "message_unsent_lolli_switch" and with
                // slot 2 "message_got_receipt_from_server_custom_lolli_switch", while style 7 with
                // slot 4 expects "circle_message_got_read_receipt_from_target".
                String expected = style == 4 ? circle[slot]
                        : style == 2 || style == 3 ? TICKS[slot] + (slot < 2 ? "_lolli_switch" : style == 2 ? "_lollipop_switch" : "_custom_lolli_switch")
                        : prefixes[style] + TICKS[slot];
                Drawable icon = whatsAppDrawable(TICKS[slot]);
                assertEquals("style " + style, expected, moduleName(icon));
                // Only styles 1, 3 and 9 tint with the slot's colour; the others have no filter
                // even though every colour checkbox is on.
                assertEquals("style " + style + " " + TICKS[slot], style == 1 || style == 3 || style == 9 ? tint(colours[slot]) : null, icon.getColorFilter());
            }
        }
    }

    @Test
    public void inputBarTakesShapeAndFooterStyleAndAttachPopUpItsIcons() throws Throwable {
        // Shape "3" with the accent colour switched on, footer style "4", and attach icon theme
        // "2" with its own label colour.
        start(string("pref_key_action_button_shape", "3"), bool("pref_key_creative_theme_accent_colour_checkbox", true),
                integer("pref_key_creative_theme_accent_colour", 0xFF884400), string("pref_key_conversation_footer_style_list", "4"),
                string("pref_key_attach_popup_icon_themes", "2"), bool("pref_key_creative_theme_attach_popup_icons_text_colour_checkbox", true),
                integer("pref_key_creative_theme_attach_popup_icons_text_colour", 0xFF123456));
        FrameLayout sendFrame = group(new FrameLayout(context), id("send", new ImageButton(context)));
        ImageButton voiceNote = id("voice_note_btn_slider", new ImageButton(context));
        ImageButton attach = new ImageButton(context);
        EditText entry = new EditText(context);
        LinearLayout input = group(id("input_layout_content", new LinearLayout(context)), attach, entry, new ImageButton(context));
        res.runLayoutHooks("conversation", group(new LinearLayout(context), sendFrame, voiceNote, input));
        // For shape "3" the send button's frame gets a ShapeDrawable with a RoundRectShape in the
        // accent colour, and the voice note button shares that same object.
        ShapeDrawable button = (ShapeDrawable) sendFrame.getBackground();
        assertTrue(button.getShape() instanceof RoundRectShape);
        assertEquals(0xFF884400, button.getPaint().getColor());
        assertSame(button, voiceNote.getBackground());
        assertSame(entry, input.getChildAt(0)); // entry first, then the attach button, then emoji
        assertSame(attach, input.getChildAt(1));
        // The entry's hint takes the accent colour.
        assertEquals(0xFF884400, entry.getCurrentHintTextColor());

        LinearLayout picker = new LinearLayout(context);
        for (String item : ATTACH) {
            picker.addView(group(id("pickfiletype_" + item + "_holder", new LinearLayout(context)), new ImageView(context), new TextView(context)));
        }
        // The picker hook finds each holder by id and colours its second child, the label.
        res.runLayoutHooks("attachment_picker", picker);
        for (int i = 0; i < ATTACH.length; i++) {
            assertEquals(0xFF123456, ((TextView) ((ViewGroup) picker.getChildAt(i)).getChildAt(1)).getCurrentTextColor());
            // Icon theme "2" replaces each attach drawable with the module's telegram_attach_
            // drawable of the same entry.
            assertEquals("telegram_attach_" + ATTACH[i], moduleName(whatsAppDrawable("attach_" + ATTACH[i])));
        }
    }

    @Test
    public void beforeLollipopTheActionButtonIsDrawnAsShapedDrawables() throws Throwable {
        // isLollipopDevice is a static field the hooks read, so it is changed here and restored in
        // finally, so that a failed assertion can't leave it changed for other tests.
        HomeActivity.isLollipopDevice = false;
        try {
            start(string("pref_key_action_button_shape", "2"), bool("pref_key_creative_theme_accent_colour_checkbox", true),
                    integer("pref_key_creative_theme_accent_colour", 0xFF884400));
            for (String name : new String[]{"input_circle_normal", "input_circle_large_normal", "input_circle_pressed"}) {
                // In this case the input circle drawables themselves are replaced by
                // ShapeDrawables, and shape "2" gives a plain RectShape.
                ShapeDrawable button = (ShapeDrawable) whatsAppDrawable(name);
                assertTrue(name, button.getShape() instanceof RectShape);
                // The pressed colour is three quarters of each channel: 0x88, 0x44, 0x00 becomes
                // 0x66, 0x33, 0x00.
                assertEquals(name, name.endsWith("pressed") ? Color.rgb(0x66, 0x33, 0) : 0xFF884400, button.getPaint().getColor());
            }
        } finally {
            HomeActivity.isLollipopDevice = true;
        }
    }

    @Test
    public void styleOutsideItsListKeepsWhatsAppsOwn() throws Throwable {
        // Each style is outside its list, so no replacement is registered and every probe finds
        // WhatsApp's own drawable.
        start(string("pref_key_conversation_msg_states_indicator_styles_list_pref", "10"), string("pref_key_attach_popup_icon_themes", "8"),
                string("pref_key_bubble_incoming_style", "18"), string("pref_key_bubble_outgoing_style", "18"));
        for (String tick : TICKS) {
            assertTrue(isStock(res, "drawable", tick));
        }
        for (String item : ATTACH) {
            assertTrue(isStock(res, "drawable", "attach_" + item));
        }
        // a loader that gives no drawable leaves WhatsApp's own
        assertTrue(isStock(res, "drawable", "balloon_incoming_normal"));
        assertTrue(isStock(res, "drawable", "balloon_outgoing_normal"));
    }

    @Test
    public void colourCheckboxOffLeavesDrawablesUntinted() throws Throwable {
        // Colours are saved but their checkboxes are absent, while tick style 9 and bubble style 1
        // are ones that tint when the checkbox is on.
        start(string("pref_key_conversation_msg_states_indicator_styles_list_pref", "9"), integer("pref_key_conversation_msg_read_icon_colour", 0xFF440044),
                string("pref_key_bubble_incoming_style", "1"), integer("pref_key_creative_theme_bubble_in_colour", 0xFF112233),
                string("pref_key_bubble_outgoing_style", "1"), integer("pref_key_creative_theme_bubble_out_colour", 0xFF332211));
        // The null filters show that the checkbox, not the saved colour, switches tinting on.
        for (String tick : TICKS) {
            assertNull(tick, whatsAppDrawable(tick).getColorFilter());
        }
        assertNull(whatsAppDrawable("balloon_incoming_normal").getColorFilter());
        assertNull(whatsAppDrawable("balloon_outgoing_normal").getColorFilter());
    }
}
