/*
 * Changes how message state indicators look in com.whatsapp's conversation list. A layout hook on
 * conversations_row can move the status_indicator view within its row; it is registered on every
 * call, and its preference is checked at each inflation. A style number, parsed from a string
 * preference, then picks which replacements to install for the four state drawables: waiting,
 * server receive, client received and client read. Plain styles forward each name straight to a
 * module drawable. Coloured styles install loaders that load a module drawable and tint it with
 * that state's colour when the state's checkbox is on. The colours are fixed at init, while the
 * checkboxes are read each time a loader runs.
 */
package in.jallario.uwte.trial.homeui;

import android.content.res.XModuleResources;
import android.content.res.XResources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LayoutInflated;

import in.jallario.uwte.trial.R;
import in.jallario.uwte.trial.ThemeEngine;

/**
 * Handles Message State Indicators and their colours
 */

public class HomeUIMessageStateIndicatorsThemes {

    /**
     * Style codes matched against the parsed list preference value. Value 0 has no case below, so
     * no replacement is set and the app's own drawables stay; any number above 9 has the same
     * result.
     */
    private static final int mStock = 0;
    /**
     * Style 1 uses module copies of the stock drawables, each optionally tinted per state.
     */
    private static final int mStockWithColour = 1;

    /**
     * Style 2 forwards the four states to the lollipop_switch drawables without any tint.
     */
    private static final int mLollipopSwitch = 2;
    /**
     * Style 3 uses the lollipop switch unsent drawable plus the custom_lolli_switch variants for
     * the other three states, each optionally tinted.
     */
    private static final int mLollipopSwitchWithColour = 3;

    /**
     * Styles 4 and 5 forward to fixed module drawables with no tint option.
     */
    private static final int mCircle = 4;
    private static final int mLoadingDots = 5;

    /**
     * Styles 6, 7 and 8 forward to fixed module drawables; style 9 uses the style 8 letter
     * drawables but adds per-state tinting.
     */
    private static final int miOS = 6;
    private static final int mCircle2 = 7;
    private static final int mLetter = 8;
    private static final int mLetterWithCustomColour = 9;


    /**
     * Does nothing for packages other than com.whatsapp.
     */
    public static void handleInitPackageResources(final XSharedPreferences pref, XC_InitPackageResources.InitPackageResourcesParam resparam) {

        if (!resparam.packageName.equals("com.whatsapp")) {
            return;
        }

        // Created once per call; both fwd and every DrawableLoader below use this instance.
        final XModuleResources modRes = XModuleResources.createInstance(ThemeEngine.MODULE_PATH, resparam.res);

        // The four colours are read here, once, and captured as final ints by the loaders, so the
        // loaders tint with the values held at init. Unsent, sent and delivered default to
        // list_item_sub_title, and read defaults to link_color_incoming.
        final int mMsgUnsentIconColour = pref.getInt("pref_key_creative_msg_unsent_icon_colour", modRes.getColor(R.color.list_item_sub_title));
        final int mMsgSentIconColour = pref.getInt("pref_key_creative_msg_sent_icon_colour", modRes.getColor(R.color.list_item_sub_title));
        final int mMsgDeliveredIconColour = pref.getInt("pref_key_creative_msg_delivered_icon_colour", modRes.getColor(R.color.list_item_sub_title));
        final int mMsgReadIconColour = pref.getInt("pref_key_creative_msg_read_icon_colour", modRes.getColor(R.color.link_color_incoming));

        // move msg state indicator to the right
        resparam.res.hookLayout("com.whatsapp", "layout", "conversations_row", new XC_LayoutInflated() {
            @Override
            public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {

                // Read at every inflation of a row, so the move follows the preference's value at
                // that moment.
                if (pref.getBoolean("pref_key_move_msg_state_indicator_to_right", false)) {

                    // Looked up by name because the module has no compile-time id for the app's
                    // view.
                    ImageView mMsgState = (ImageView) liparam.view.findViewById(liparam.res.getIdentifier("status_indicator", "id", "com.whatsapp"));

                    // The parent is assumed to be a LinearLayout; the move works on its child
                    // indexes.
                    final LinearLayout mMsgStateParent = (LinearLayout) mMsgState.getParent();
                    // Removing index 0 detaches the indicator only if it is the parent's first
                    // child. If it is not, the addView below throws IllegalStateException, because
                    // the view still has a parent.
                    mMsgStateParent.removeViewAt(0);
                    // Index 6 needs at least six children left after the removal, or
                    // ViewGroup.addView throws. For example, a row with 7 children keeps 6 after
                    // the removal, and the indicator goes back in as the last of 7.
                    mMsgStateParent.addView(mMsgState, 6);
                }

            }
        });

        // The default "0" selects the stock style when the key was never set.
        String msgStateIndicatorStylePref = pref.getString("pref_key_home_msg_states_indicator_styles_list_pref", "0");
        // Integer.parseInt throws NumberFormatException on a non-numeric value; nothing here
        // catches it, so the stored value must be a decimal string.
        switch (Integer.parseInt(msgStateIndicatorStylePref)) {

            // Style 1 pairs each state with its module stock drawable and its own checkbox and
            // colour.
            case mStockWithColour:

                // msg_status_gray_waiting
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_gray_waiting", new XResources.DrawableLoader() {
                    // The loader runs when the app loads this drawable name. The resource id
                    // argument i is ignored, since the module drawable is chosen by its own R id.
                    @Override
                    public Drawable newDrawable(XResources xResources, int i) throws Throwable {
                        Drawable mIcon = modRes.getDrawable(R.drawable.msg_status_gray_waiting);
                        // The tint checkbox is read at load time, but the colour comes from the
                        // value captured at init.
                        if (pref.getBoolean("pref_key_creative_msg_unsent_icon_colour_checkbox", false)) {
                            // SRC_IN recolours the opaque pixels and leaves transparency as it is.
                            mIcon.setColorFilter(mMsgUnsentIconColour, PorterDuff.Mode.SRC_IN);
                        }
                        // With the checkbox off, the module drawable is returned untinted.
                        return mIcon;
                    }
                });

                // msg_status_server_receive
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_server_receive", new XResources.DrawableLoader() {
                    @Override
                    public Drawable newDrawable(XResources xResources, int i) throws Throwable {
                        Drawable mIcon = modRes.getDrawable(R.drawable.msg_status_server_receive);
                        // The sent state uses the sent checkbox and colour, not the unsent ones.
                        if (pref.getBoolean("pref_key_creative_msg_sent_icon_colour_checkbox", false)) {
                            mIcon.setColorFilter(mMsgSentIconColour, PorterDuff.Mode.SRC_IN);
                        }
                        return mIcon;
                    }
                });

                // msg_status_client_received
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_client_received", new XResources.DrawableLoader() {
                    @Override
                    public Drawable newDrawable(XResources xResources, int i) throws Throwable {
                        Drawable mIcon = modRes.getDrawable(R.drawable.msg_status_client_received);
                        // Delivered pairs with client_received.
                        if (pref.getBoolean("pref_key_creative_msg_delivered_icon_colour_checkbox", false)) {
                            mIcon.setColorFilter(mMsgDeliveredIconColour, PorterDuff.Mode.SRC_IN);
                        }
                        return mIcon;
                    }
                });

                // msg_status_client_read
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_client_read", new XResources.DrawableLoader() {
                    @Override
                    public Drawable newDrawable(XResources xResources, int i) throws Throwable {
                        Drawable mIcon = modRes.getDrawable(R.drawable.msg_status_client_read);
                        // Read pairs with client_read; its default colour differs from the other
                        // three states.
                        if (pref.getBoolean("pref_key_creative_msg_read_icon_colour_checkbox", false)) {
                            mIcon.setColorFilter(mMsgReadIconColour, PorterDuff.Mode.SRC_IN);
                        }
                        return mIcon;
                    }
                });

                // Without this break, the lollipop switch forwards below would override the
                // loaders just installed.
                break;

            // fwd maps the app's drawable name directly to the module resource, so no loader code
            // runs and no tint preference is consulted.
            case mLollipopSwitch:

                // msg_status_gray_waiting
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_gray_waiting", modRes.fwd(R.drawable.message_unsent_lolli_switch));
                // msg_status_server_receive
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_server_receive", modRes.fwd(R.drawable.message_got_receipt_from_server_lollipop_switch));
                // msg_status_client_received
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_client_received", modRes.fwd(R.drawable.message_got_receipt_from_target_lollipop_switch));
                // msg_status_client_read
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_client_read", modRes.fwd(R.drawable.message_got_read_receipt_from_target_lollipop_switch));

                // Ends style 2, so the tinted variants of style 3 are not installed on top of
                // these forwards.
                break;

            // Style 3 uses loaders so each state can be tinted; its drawable set differs from
            // style 2, as noted at the constants.
            case mLollipopSwitchWithColour:

                // msg_status_gray_waiting
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_gray_waiting", new XResources.DrawableLoader() {
                    @Override
                    public Drawable newDrawable(XResources xResources, int i) throws Throwable {
                        // Unsent reuses the style 2 drawable, while the other three states load
                        // custom variants.
                        Drawable mIcon = modRes.getDrawable(R.drawable.message_unsent_lolli_switch);
                        if (pref.getBoolean("pref_key_creative_msg_unsent_icon_colour_checkbox", false)) {
                            mIcon.setColorFilter(mMsgUnsentIconColour, PorterDuff.Mode.SRC_IN);
                        }
                        return mIcon;
                    }
                });

                // msg_status_server_receive
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_server_receive", new XResources.DrawableLoader() {
                    @Override
                    public Drawable newDrawable(XResources xResources, int i) throws Throwable {
                        // custom_lolli_switch variant for sent, tinted with the sent colour when
                        // its checkbox is on.
                        Drawable mIcon = modRes.getDrawable(R.drawable.message_got_receipt_from_server_custom_lolli_switch);
                        if (pref.getBoolean("pref_key_creative_msg_sent_icon_colour_checkbox", false)) {
                            mIcon.setColorFilter(mMsgSentIconColour, PorterDuff.Mode.SRC_IN);
                        }
                        return mIcon;
                    }
                });

                // msg_status_client_received
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_client_received", new XResources.DrawableLoader() {
                    @Override
                    public Drawable newDrawable(XResources xResources, int i) throws Throwable {
                        // Delivered variant, gated by the delivered checkbox.
                        Drawable mIcon = modRes.getDrawable(R.drawable.message_got_receipt_from_target_custom_lolli_switch);
                        if (pref.getBoolean("pref_key_creative_msg_delivered_icon_colour_checkbox", false)) {
                            mIcon.setColorFilter(mMsgDeliveredIconColour, PorterDuff.Mode.SRC_IN);
                        }
                        return mIcon;
                    }
                });

                // msg_status_client_read
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_client_read", new XResources.DrawableLoader() {
                    @Override
                    public Drawable newDrawable(XResources xResources, int i) throws Throwable {
                        // Read variant, gated by the read checkbox and tinted with the read
                        // colour.
                        Drawable mIcon = modRes.getDrawable(R.drawable.message_got_read_receipt_from_target_custom_lolli_switch);
                        if (pref.getBoolean("pref_key_creative_msg_read_icon_colour_checkbox", false)) {
                            mIcon.setColorFilter(mMsgReadIconColour, PorterDuff.Mode.SRC_IN);
                        }
                        return mIcon;
                    }
                });

                // Keeps style 3 from falling into the circle forwards.
                break;

            // Style 4 forwards all four states to the circle drawables, untinted.
            case mCircle:

                // msg_status_gray_waiting
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_gray_waiting", modRes.fwd(R.drawable.msg_status_gray_waiting_circle));
                // msg_status_server_receive
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_server_receive", modRes.fwd(R.drawable.msg_status_server_received_circle));
                // msg_status_client_received
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_client_received", modRes.fwd(R.drawable.msg_status_client_received_circle));
                // msg_status_client_read
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_client_read", modRes.fwd(R.drawable.msg_status_client_read_circle));

                break;

            // Style 5 forwards all four states to the wamod_style_tick_newwaca drawables,
            // untinted.
            case mLoadingDots:

                // msg_status_gray_waiting
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_gray_waiting", modRes.fwd(R.drawable.wamod_style_tick_newwaca_message_unsent));
                // msg_status_server_receive
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_server_receive", modRes.fwd(R.drawable.wamod_style_tick_newwaca_message_got_receipt_from_server));
                // msg_status_client_received
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_client_received",  modRes.fwd(R.drawable.wamod_style_tick_newwaca_message_got_receipt_from_target));
                // msg_status_client_read
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_client_read",  modRes.fwd(R.drawable.wamod_style_tick_newwaca_message_got_read_receipt_from_target));

                break;

            // Style 6 forwards all four states to the ios_ drawables.
            case miOS:

                // msg_status_gray_waiting
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_gray_waiting", modRes.fwd(R.drawable.ios_message_unsent));
                // msg_status_server_receive
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_server_receive", modRes.fwd(R.drawable.ios_message_got_receipt_from_server));
                // msg_status_client_received
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_client_received",  modRes.fwd(R.drawable.ios_message_got_receipt_from_target));
                // msg_status_client_read
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_client_read",  modRes.fwd(R.drawable.ios_message_got_read_receipt_from_target));

                break;

            // Style 7 forwards to the circle_ drawables, a set separate from the one used by style
            // 4.
            case mCircle2:

                // msg_status_gray_waiting
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_gray_waiting", modRes.fwd(R.drawable.circle_message_unsent));
                // msg_status_server_receive
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_server_receive", modRes.fwd(R.drawable.circle_message_got_receipt_from_server));
                // msg_status_client_received
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_client_received",  modRes.fwd(R.drawable.circle_message_got_receipt_from_target));
                // msg_status_client_read
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_client_read",  modRes.fwd(R.drawable.circle_message_got_read_receipt_from_target));

                break;

            // Style 8 forwards to the letter_ drawables with no tint.
            case mLetter:

                // msg_status_gray_waiting
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_gray_waiting", modRes.fwd(R.drawable.letter_message_unsent));
                // msg_status_server_receive
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_server_receive", modRes.fwd(R.drawable.letter_message_got_receipt_from_server));
                // msg_status_client_received
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_client_received",  modRes.fwd(R.drawable.letter_message_got_receipt_from_target));
                // msg_status_client_read
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_client_read",  modRes.fwd(R.drawable.letter_message_got_read_receipt_from_target));

                // Prevents style 8 from falling into the tinted letter loaders.
                break;

            // Style 9 loads the same letter_ drawables as style 8, but through loaders, so each
            // state can be tinted by its own checkbox and colour.
            case mLetterWithCustomColour:

                // msg_status_gray_waiting
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_gray_waiting", new XResources.DrawableLoader() {
                    @Override
                    public Drawable newDrawable(XResources xResources, int i) throws Throwable {
                        // Letter unsent drawable, tinted with the unsent colour when that checkbox
                        // is on.
                        Drawable mIcon = modRes.getDrawable(R.drawable.letter_message_unsent);
                        if (pref.getBoolean("pref_key_creative_msg_unsent_icon_colour_checkbox", false)) {
                            mIcon.setColorFilter(mMsgUnsentIconColour, PorterDuff.Mode.SRC_IN);
                        }
                        return mIcon;
                    }
                });

                // msg_status_server_receive
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_server_receive", new XResources.DrawableLoader() {
                    @Override
                    public Drawable newDrawable(XResources xResources, int i) throws Throwable {
                        // Sent state, gated by the sent checkbox.
                        Drawable mIcon = modRes.getDrawable(R.drawable.letter_message_got_receipt_from_server);
                        if (pref.getBoolean("pref_key_creative_msg_sent_icon_colour_checkbox", false)) {
                            mIcon.setColorFilter(mMsgSentIconColour, PorterDuff.Mode.SRC_IN);
                        }
                        return mIcon;
                    }
                });

                // msg_status_client_received
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_client_received", new XResources.DrawableLoader() {
                    @Override
                    public Drawable newDrawable(XResources xResources, int i) throws Throwable {
                        // Delivered state, gated by the delivered checkbox.
                        Drawable mIcon = modRes.getDrawable(R.drawable.letter_message_got_receipt_from_target);
                        if (pref.getBoolean("pref_key_creative_msg_delivered_icon_colour_checkbox", false)) {
                            mIcon.setColorFilter(mMsgDeliveredIconColour, PorterDuff.Mode.SRC_IN);
                        }
                        return mIcon;
                    }
                });

                // msg_status_client_read
                resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_client_read", new XResources.DrawableLoader() {
                    @Override
                    public Drawable newDrawable(XResources xResources, int i) throws Throwable {
                        // Read state, gated by the read checkbox and tinted with the read colour.
                        Drawable mIcon = modRes.getDrawable(R.drawable.letter_message_got_read_receipt_from_target);
                        if (pref.getBoolean("pref_key_creative_msg_read_icon_colour_checkbox", false)) {
                            mIcon.setColorFilter(mMsgReadIconColour, PorterDuff.Mode.SRC_IN);
                        }
                        return mIcon;
                    }
                });

                // Last case; the switch then ends with the chosen set of replacements registered.
                break;

        }

    }
}
