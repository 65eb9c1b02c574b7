/*
 * Replaces the eight message-state indicator drawables of one target package with drawables
 * bundled in this module, picking a style by a number read from the preferences. The one entry
 * point runs during resource initialisation: it builds module resources from
 * ThemeEngine.MODULE_PATH, reads four tint colours once, then a single switch case registers a
 * replacement for each of the eight drawable names. Plain styles register forward references with
 * fwd, so the module's drawable is used as it is. The three colour styles register DrawableLoader
 * callbacks instead; each one loads a module drawable when asked and tints it with the captured
 * colour if its checkbox preference is on.
 */
package in.jallario.uwte.trial.conversationscreen;

import android.content.res.XModuleResources;
import android.content.res.XResources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;

import in.jallario.uwte.trial.R;
import in.jallario.uwte.trial.ThemeEngine;

public class ConversationScreenMessageStateIndicatorsThemes {
    /**
     * Style codes matched against the integer parsed from the style list preference; each value
     * from 0 to 9 selects exactly one case of the switch below.
     */
    private static final int mStock = 0;
    /**
     * Odd-numbered codes 1, 3 and 9 are the tintable variants of codes 0, 2 and 8; they wrap their
     * drawables in loaders rather than forwarding them.
     */
    private static final int mStockWithColour = 1;
    private static final int mLollipopSwitch = 2;
    private static final int mLollipopSwitchWithColour = 3;
    private static final int mCircle = 4;
    private static final int mLoadingDots = 5;
    /**
     * Codes 6 and 7 appear in the switch in the reverse order of their values, which has no effect
     * because switch cases are matched by value, not position.
     */
    private static final int miOS = 6;
    private static final int mCircle2 = 7;
    private static final int mLetter = 8;
    /**
     * There is no code 10 or above; a stored value outside 0 to 9 reaches no case, so nothing is
     * replaced and the target keeps its own indicator drawables.
     */
    private static final int mLetterWithCustomColour = 9;
    
    /**
     * Called with the module preferences and the resource-init parameter for a package being
     * loaded. All work is done by registering replacements on param.res, so the result shows up
     * only when the target later looks up one of the eight drawable names. The pref and the four
     * colour locals are captured by the anonymous loaders, which is why they must be final.
     */
    public static void handleInitPackageResources(final XSharedPreferences pref, final XC_InitPackageResources.InitPackageResourcesParam param) {
        // Every other package leaves the method at once, with nothing read from the preferences
        // and nothing registered.
        if (param.packageName.equals("com.whatsapp")) {
            // Module resources are created against param.res, so modRes.fwd can build references
            // that the target's resource table resolves to this module's files. modRes.getColor
            // and modRes.getDrawable read from the module package, not from the target.
            final XModuleResources modRes = XModuleResources.createInstance(ThemeEngine.MODULE_PATH, param.res);
            
            // Retrieve the custom icon colours from the preferences
            final int mMsgUnsentIconColour = pref.getInt("pref_key_conversation_msg_unsent_icon_colour", modRes.getColor(R.color.list_item_sub_title));
            // The colours are read once, here, and captured by value in the loaders; a later
            // change to a colour preference is only seen the next time this method runs. The
            // matching checkbox, by contrast, is read inside each loader at the moment it builds a
            // drawable.
            final int mMsgSentIconColour = pref.getInt("pref_key_conversation_msg_sent_icon_colour", modRes.getColor(R.color.list_item_sub_title));
            // Unsent, sent and delivered fall back to the same module colour list_item_sub_title
            // when no colour is stored, so untouched icons in those three states tint alike.
            final int mMsgDeliveredIconColour = pref.getInt("pref_key_conversation_msg_delivered_icon_colour", modRes.getColor(R.color.list_item_sub_title));
            // Only the read state falls back to a different module colour, link_color_incoming,
            // which keeps a read icon distinguishable from the other three when just the checkbox
            // is enabled.
            final int mMsgReadIconColour = pref.getInt("pref_key_conversation_msg_read_icon_colour", modRes.getColor(R.color.link_color_incoming));
			
            // The list preference stores its choice as a string, so it is parsed here; the default
            // "0" selects mStock. A stored string that is not a decimal integer makes
            // Integer.parseInt throw NumberFormatException, which leaves the method after the
            // colour reads and before any replacement is registered.
            switch(Integer.parseInt(pref.getString("pref_key_conversation_msg_states_indicator_styles_list_pref", "0"))) {
                // Style 0 forwards the module's own copies under the same names, so the target
                // draws the module's versions of its default indicators with no tint.
                case mStock: {
                    // The eight names form four states, each with a plain and an _onmedia variant:
                    // unsent, receipt from server, receipt from target, and read receipt from
                    // target. Every case below replaces the same eight names.
                    param.res.setReplacement("com.whatsapp", "drawable", "message_unsent", modRes.fwd(R.drawable.message_unsent));
                    // The _onmedia variant is registered separately from its plain counterpart;
                    // each case must list both, or one of the pair would keep the target's own
                    // drawable.
                    param.res.setReplacement("com.whatsapp", "drawable", "message_unsent_onmedia", modRes.fwd(R.drawable.message_unsent_onmedia));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_server", modRes.fwd(R.drawable.message_got_receipt_from_server));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_target", modRes.fwd(R.drawable.message_got_receipt_from_target));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_read_receipt_from_target", modRes.fwd(R.drawable.message_got_read_receipt_from_target));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_server_onmedia", modRes.fwd(R.drawable.message_got_receipt_from_server_onmedia));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_target_onmedia", modRes.fwd(R.drawable.message_got_receipt_from_target_onmedia));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_read_receipt_from_target_onmedia", modRes.fwd(R.drawable.message_got_read_receipt_from_target_onmedia));
                    // Each case ends with break; without it control would fall into the next case
                    // and its replacements would overwrite these.
                    break;
                }
                // Style 1 uses the same eight module drawables as style 0, but wraps each in a
                // loader so it can be tinted. With every checkbox off, the result looks the same
                // as style 0.
                case mStockWithColour: {
                    // The target calls newDrawable whenever it needs this drawable. The res and id
                    // arguments are ignored, and the loader always loads the same fixed module id.
                    param.res.setReplacement("com.whatsapp", "drawable", "message_unsent", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            // A tint applied in a loader affects only that drawable; the other
                            // seven names are tinted, or not, by their own loaders and checkboxes.
                            Drawable messageUnsent = modRes.getDrawable(R.drawable.message_unsent);
                            // If support for custom colour has been enabled
                            if (pref.getBoolean("pref_key_conversation_msg_unsent_icon_colour_checkbox", false)) {
                                // Alter the message unsent icon to the given colour
                                messageUnsent.setColorFilter(mMsgUnsentIconColour, PorterDuff.Mode.SRC_IN);
                            }
                            // When the checkbox is off, the drawable is returned as loaded, so the
                            // icon looks like the plain module version.
                            return messageUnsent;
                        }
                    });
                    // The _onmedia unsent variant shares the unsent checkbox and colour with the
                    // plain one, so both change together.
                    param.res.setReplacement("com.whatsapp", "drawable", "message_unsent_onmedia", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            Drawable messageUnsentOnMedia = modRes.getDrawable(R.drawable.message_unsent_onmedia);
                            // If support for custom colour has been enabled
                            if (pref.getBoolean("pref_key_conversation_msg_unsent_icon_colour_checkbox", false)) {
                                // Alter the message unsent icon to the given colour
                                messageUnsentOnMedia.setColorFilter(mMsgUnsentIconColour, PorterDuff.Mode.SRC_IN);
                            }
                            return messageUnsentOnMedia;
                        }
                    });
                    // The server-receipt drawable is tied to the sent checkbox and
                    // mMsgSentIconColour; that pairing is the same in all three colour styles.
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_server", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            // With the sent checkbox on and no sent colour stored, this icon is
                            // tinted with the list_item_sub_title fallback read at the start.
                            Drawable messageSent = modRes.getDrawable(R.drawable.message_got_receipt_from_server);
                            // If support for custom colour has been enabled
                            if (pref.getBoolean("pref_key_conversation_msg_sent_icon_colour_checkbox", false)) {
                                // Alter the message sent icon to the give colour
                                messageSent.setColorFilter(mMsgSentIconColour, PorterDuff.Mode.SRC_IN);
                            }
                            return messageSent;
                        }
                    });
                    // The target-receipt drawable is tied to the delivered checkbox and
                    // mMsgDeliveredIconColour.
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_target", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            Drawable messageDelivered = modRes.getDrawable(R.drawable.message_got_receipt_from_target);
                            // If support for custom colour has been enabled
                            if (pref.getBoolean("pref_key_conversation_msg_delivered_icon_colour_checkbox", false)) {
                                // Alter the message delivered icon to the given colour
                                messageDelivered.setColorFilter(mMsgDeliveredIconColour, PorterDuff.Mode.SRC_IN);
                            }
                            return messageDelivered;
                        }
                    });
                    // The read-receipt drawable is tied to the read checkbox and
                    // mMsgReadIconColour, whose fallback differs from the other three.
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_read_receipt_from_target", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            Drawable messageRead = modRes.getDrawable(R.drawable.message_got_read_receipt_from_target);
                            // If support for custom colour has been enabled
                            if (pref.getBoolean("pref_key_conversation_msg_read_icon_colour_checkbox", false)) {
                                // Alter the message read icon to the given colour
                                messageRead.setColorFilter(mMsgReadIconColour, PorterDuff.Mode.SRC_IN);
                            }
                            return messageRead;
                        }
                    });
                    // The _onmedia server receipt reuses the sent checkbox and colour, like its
                    // plain counterpart.
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_server_onmedia", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            Drawable messageSentOnMedia = modRes.getDrawable(R.drawable.message_got_receipt_from_server_onmedia);
                            // If support for custom colour has been enabled
                            if (pref.getBoolean("pref_key_conversation_msg_sent_icon_colour_checkbox", false)) {
                                // Alter the message sent icon to the give colour
                                messageSentOnMedia.setColorFilter(mMsgSentIconColour, PorterDuff.Mode.SRC_IN);
                            }
                            return messageSentOnMedia;
                        }
                    });
                    // The _onmedia target receipt reuses the delivered checkbox and colour.
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_target_onmedia", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            Drawable messageDeliveredOnMedia = modRes.getDrawable(R.drawable.message_got_receipt_from_target_onmedia);
                            // If support for custom colour has been enabled
                            if (pref.getBoolean("pref_key_conversation_msg_delivered_icon_colour_checkbox", false)) {
                                // Alter the message delivered icon to the given colour
                                messageDeliveredOnMedia.setColorFilter(mMsgDeliveredIconColour, PorterDuff.Mode.SRC_IN);
                            }
                            return messageDeliveredOnMedia;
                        }
                    });
                    // The _onmedia read receipt reuses the read checkbox and colour, completing
                    // the four plain/_onmedia pairs for this style.
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_read_receipt_from_target_onmedia", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            Drawable messageReadOnMedia = modRes.getDrawable(R.drawable.message_got_read_receipt_from_target_onmedia);
                            // If support for custom colour has been enabled
                            if (pref.getBoolean("pref_key_conversation_msg_read_icon_colour_checkbox", false)) {
                                // Alter the message read icon to the given colour
                                messageReadOnMedia.setColorFilter(mMsgReadIconColour, PorterDuff.Mode.SRC_IN);
                            }
                            return messageReadOnMedia;
                        }
                    });
                    // Ends style 1; all eight names are now backed by loaders rather than forward
                    // references.
                    break;
                }
                // Style 2 forwards a separate set of module drawables with no tint; the target
                // name on the left stays the same, and only the module id changes.
                case mLollipopSwitch: {
                    // The two unsent ids here end in _lolli_switch while the six receipt ids end
                    // in _lollipop_switch; they are distinct resource names and must be matched
                    // exactly.
                    param.res.setReplacement("com.whatsapp", "drawable", "message_unsent", modRes.fwd(R.drawable.message_unsent_lolli_switch));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_unsent_onmedia", modRes.fwd(R.drawable.message_unsent_onmedia_lolli_switch));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_server", modRes.fwd(R.drawable.message_got_receipt_from_server_lollipop_switch));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_target", modRes.fwd(R.drawable.message_got_receipt_from_target_lollipop_switch));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_read_receipt_from_target", modRes.fwd(R.drawable.message_got_read_receipt_from_target_lollipop_switch));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_server_onmedia", modRes.fwd(R.drawable.message_got_receipt_from_server_onmedia_lollipop_switch));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_target_onmedia", modRes.fwd(R.drawable.message_got_receipt_from_target_onmedia_lollipop_switch));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_read_receipt_from_target_onmedia", modRes.fwd(R.drawable.message_got_read_receipt_from_target_onmedia_lollipop_switch));
                    break;
                }
                // Style 3 is the tintable form of style 2. Its two unsent loaders load the same
                // drawables as style 2, but its six receipt loaders load the _custom_lolli_switch
                // ids, which are different resources from the ones style 2 forwards.
                case mLollipopSwitchWithColour: {
                    // Like the other loaders, this one ignores res and id and rebuilds from the
                    // module on each call, checking the unsent checkbox each time.
                    param.res.setReplacement("com.whatsapp", "drawable", "message_unsent", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            Drawable messageUnsent = modRes.getDrawable(R.drawable.message_unsent_lolli_switch);
                            // If support for custom colour has been enabled
                            if (pref.getBoolean("pref_key_conversation_msg_unsent_icon_colour_checkbox", false)) {
                                // Alter the message unsent icon to the given colour
                                messageUnsent.setColorFilter(mMsgUnsentIconColour, PorterDuff.Mode.SRC_IN);
                            }
                            return messageUnsent;
                        }
                    });
                    param.res.setReplacement("com.whatsapp", "drawable", "message_unsent_onmedia", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            Drawable messageUnsentOnMedia = modRes.getDrawable(R.drawable.message_unsent_onmedia_lolli_switch);
                            // If support for custom colour has been enabled
                            if (pref.getBoolean("pref_key_conversation_msg_unsent_icon_colour_checkbox", false)) {
                                // Alter the message unsent icon to the given colour
                                messageUnsentOnMedia.setColorFilter(mMsgUnsentIconColour, PorterDuff.Mode.SRC_IN);
                            }
                            return messageUnsentOnMedia;
                        }
                    });
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_server", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            // This id differs from the one forwarded for the same name in style 2;
                            // changing one does not change the other.
                            Drawable messageSent = modRes.getDrawable(R.drawable.message_got_receipt_from_server_custom_lolli_switch);
                            // If support for custom colour has been enabled
                            if (pref.getBoolean("pref_key_conversation_msg_sent_icon_colour_checkbox", false)) {
                                // Alter the message sent icon to the give colour
                                messageSent.setColorFilter(mMsgSentIconColour, PorterDuff.Mode.SRC_IN);
                            }
                            return messageSent;
                        }
                    });
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_target", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            // The delivered icon for this style loads its own _custom_ resource,
                            // not the one style 2 forwards.
                            Drawable messageDelivered = modRes.getDrawable(R.drawable.message_got_receipt_from_target_custom_lolli_switch);
                            // If support for custom colour has been enabled
                            if (pref.getBoolean("pref_key_conversation_msg_delivered_icon_colour_checkbox", false)) {
                                // Alter the message delivered icon to the given colour
                                messageDelivered.setColorFilter(mMsgDeliveredIconColour, PorterDuff.Mode.SRC_IN);
                            }
                            return messageDelivered;
                        }
                    });
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_read_receipt_from_target", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            // The read icon for this style also loads its own _custom_ resource,
                            // separate from the one style 2 forwards.
                            Drawable messageRead = modRes.getDrawable(R.drawable.message_got_read_receipt_from_target_custom_lolli_switch);
                            // If support for custom colour has been enabled
                            if (pref.getBoolean("pref_key_conversation_msg_read_icon_colour_checkbox", false)) {
                                // Alter the message read icon to the given colour
                                messageRead.setColorFilter(mMsgReadIconColour, PorterDuff.Mode.SRC_IN);
                            }
                            return messageRead;
                        }
                    });
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_server_onmedia", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            // The _onmedia receipts follow the same rule: each loads its _custom_
                            // id and is tinted by the checkbox of its plain counterpart.
                            Drawable messageSentOnMedia = modRes.getDrawable(R.drawable.message_got_receipt_from_server_onmedia_custom_lolli_switch);
                            // If support for custom colour has been enabled
                            if (pref.getBoolean("pref_key_conversation_msg_sent_icon_colour_checkbox", false)) {
                                // Alter the message sent icon to the give colour
                                messageSentOnMedia.setColorFilter(mMsgSentIconColour, PorterDuff.Mode.SRC_IN);
                            }
                            return messageSentOnMedia;
                        }
                    });
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_target_onmedia", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            Drawable messageDeliveredOnMedia = modRes.getDrawable(R.drawable.message_got_receipt_from_target_onmedia_custom_lolli_switch);
                            // If support for custom colour has been enabled
                            if (pref.getBoolean("pref_key_conversation_msg_delivered_icon_colour_checkbox", false)) {
                                // Alter the message delivered icon to the given colour
                                messageDeliveredOnMedia.setColorFilter(mMsgDeliveredIconColour, PorterDuff.Mode.SRC_IN);
                            }
                            return messageDeliveredOnMedia;
                        }
                    });
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_read_receipt_from_target_onmedia", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            Drawable messageReadOnMedia = modRes.getDrawable(R.drawable.message_got_read_receipt_from_target_onmedia_custom_lolli_switch);
                            // If support for custom colour has been enabled
                            if (pref.getBoolean("pref_key_conversation_msg_read_icon_colour_checkbox", false)) {
                                // Alter the message read icon to the given colour
                                messageReadOnMedia.setColorFilter(mMsgReadIconColour, PorterDuff.Mode.SRC_IN);
                            }
                            return messageReadOnMedia;
                        }
                    });
                    // Ends style 3; the unsent pair and the six receipt names come from two
                    // different sets of module ids.
                    break;
                }
                // Style 4 forwards the module's msg_status_*_circle set with no tint. The unsent
                // names map to the gray_waiting ids, and the three receipt states map to
                // server_received, client_received and client_read.
                case mCircle: {
                    param.res.setReplacement("com.whatsapp", "drawable", "message_unsent", modRes.fwd(R.drawable.msg_status_gray_waiting_circle));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_unsent_onmedia", modRes.fwd(R.drawable.msg_status_gray_waiting_onmedia_circle));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_server", modRes.fwd(R.drawable.msg_status_server_received_circle));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_target", modRes.fwd(R.drawable.msg_status_client_received_circle));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_read_receipt_from_target", modRes.fwd(R.drawable.msg_status_client_read_circle));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_server_onmedia", modRes.fwd(R.drawable.msg_status_server_received_onmedia_circle));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_target_onmedia", modRes.fwd(R.drawable.msg_status_client_received_onmedia_circle));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_read_receipt_from_target_onmedia", modRes.fwd(R.drawable.msg_status_client_read_onmedia_circle));
                    break;
                }
                // Style 7 forwards a different circle set, the circle_-prefixed ids, whose names
                // mirror the target's own drawable names; it has no tintable variant.
                case mCircle2: {
                    param.res.setReplacement("com.whatsapp", "drawable", "message_unsent", modRes.fwd(R.drawable.circle_message_unsent));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_unsent_onmedia", modRes.fwd(R.drawable.circle_message_unsent_onmedia));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_server", modRes.fwd(R.drawable.circle_message_got_receipt_from_server));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_target", modRes.fwd(R.drawable.circle_message_got_receipt_from_target));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_read_receipt_from_target", modRes.fwd(R.drawable.circle_message_got_read_receipt_from_target));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_server_onmedia", modRes.fwd(R.drawable.circle_message_got_receipt_from_server_onmedia));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_target_onmedia", modRes.fwd(R.drawable.circle_message_got_receipt_from_target_onmedia));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_read_receipt_from_target_onmedia", modRes.fwd(R.drawable.circle_message_got_read_receipt_from_target_onmedia));
                    break;
                }
                // Style 8 forwards the letter_-prefixed ids with no tint. Style 9 below loads
                // these same eight ids through loaders.
                case mLetter: {
                    param.res.setReplacement("com.whatsapp", "drawable", "message_unsent", modRes.fwd(R.drawable.letter_message_unsent));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_unsent_onmedia", modRes.fwd(R.drawable.letter_message_unsent_onmedia));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_server", modRes.fwd(R.drawable.letter_message_got_receipt_from_server));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_target", modRes.fwd(R.drawable.letter_message_got_receipt_from_target));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_read_receipt_from_target", modRes.fwd(R.drawable.letter_message_got_read_receipt_from_target));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_server_onmedia", modRes.fwd(R.drawable.letter_message_got_receipt_from_server_onmedia));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_target_onmedia", modRes.fwd(R.drawable.letter_message_got_receipt_from_target_onmedia));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_read_receipt_from_target_onmedia", modRes.fwd(R.drawable.letter_message_got_read_receipt_from_target_onmedia));
                    break;
                }
                // Style 9 is the tintable form of style 8: the ids are identical, so with all four
                // checkboxes off, the result looks the same as style 8.
                case mLetterWithCustomColour: {
                    // As in the other colour styles, the unsent checkbox and colour govern both
                    // this loader and the _onmedia one below.
                    param.res.setReplacement("com.whatsapp", "drawable", "message_unsent", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            Drawable messageUnsent = modRes.getDrawable(R.drawable.letter_message_unsent);
                            // If support for custom colour has been enabled
                            if (pref.getBoolean("pref_key_conversation_msg_unsent_icon_colour_checkbox", false)) {
                                // Alter the message unsent icon to the given colour
                                messageUnsent.setColorFilter(mMsgUnsentIconColour, PorterDuff.Mode.SRC_IN);
                            }
                            return messageUnsent;
                        }
                    });
                    param.res.setReplacement("com.whatsapp", "drawable", "message_unsent_onmedia", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            Drawable messageUnsentOnMedia = modRes.getDrawable(R.drawable.letter_message_unsent_onmedia);
                            // If support for custom colour has been enabled
                            if (pref.getBoolean("pref_key_conversation_msg_unsent_icon_colour_checkbox", false)) {
                                // Alter the message unsent icon to the given colour
                                messageUnsentOnMedia.setColorFilter(mMsgUnsentIconColour, PorterDuff.Mode.SRC_IN);
                            }
                            return messageUnsentOnMedia;
                        }
                    });
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_server", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            // The sent tint applies here and to the _onmedia server receipt; the
                            // delivered and read letters are governed by their own checkboxes.
                            Drawable messageSent = modRes.getDrawable(R.drawable.letter_message_got_receipt_from_server);
                            // If support for custom colour has been enabled
                            if (pref.getBoolean("pref_key_conversation_msg_sent_icon_colour_checkbox", false)) {
                                // Alter the message sent icon to the give colour
                                messageSent.setColorFilter(mMsgSentIconColour, PorterDuff.Mode.SRC_IN);
                            }
                            return messageSent;
                        }
                    });
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_target", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            // The delivered letter uses the delivered checkbox and colour, like
                            // the target-receipt names in styles 1 and 3.
                            Drawable messageDelivered = modRes.getDrawable(R.drawable.letter_message_got_receipt_from_target);
                            // If support for custom colour has been enabled
                            if (pref.getBoolean("pref_key_conversation_msg_delivered_icon_colour_checkbox", false)) {
                                // Alter the message delivered icon to the given colour
                                messageDelivered.setColorFilter(mMsgDeliveredIconColour, PorterDuff.Mode.SRC_IN);
                            }
                            return messageDelivered;
                        }
                    });
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_read_receipt_from_target", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            // The read letter uses the read checkbox and colour; its default tint
                            // comes from link_color_incoming, not list_item_sub_title.
                            Drawable messageRead = modRes.getDrawable(R.drawable.letter_message_got_read_receipt_from_target);
                            // If support for custom colour has been enabled
                            if (pref.getBoolean("pref_key_conversation_msg_read_icon_colour_checkbox", false)) {
                                // Alter the message read icon to the given colour
                                messageRead.setColorFilter(mMsgReadIconColour, PorterDuff.Mode.SRC_IN);
                            }
                            return messageRead;
                        }
                    });
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_server_onmedia", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            Drawable messageSentOnMedia = modRes.getDrawable(R.drawable.letter_message_got_receipt_from_server_onmedia);
                            // If support for custom colour has been enabled
                            if (pref.getBoolean("pref_key_conversation_msg_sent_icon_colour_checkbox", false)) {
                                // Alter the message sent icon to the give colour
                                messageSentOnMedia.setColorFilter(mMsgSentIconColour, PorterDuff.Mode.SRC_IN);
                            }
                            return messageSentOnMedia;
                        }
                    });
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_target_onmedia", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            Drawable messageDeliveredOnMedia = modRes.getDrawable(R.drawable.letter_message_got_receipt_from_target_onmedia);
                            // If support for custom colour has been enabled
                            if (pref.getBoolean("pref_key_conversation_msg_delivered_icon_colour_checkbox", false)) {
                                // Alter the message delivered icon to the given colour
                                messageDeliveredOnMedia.setColorFilter(mMsgDeliveredIconColour, PorterDuff.Mode.SRC_IN);
                            }
                            return messageDeliveredOnMedia;
                        }
                    });
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_read_receipt_from_target_onmedia", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            Drawable messageReadOnMedia = modRes.getDrawable(R.drawable.letter_message_got_read_receipt_from_target_onmedia);
                            // If support for custom colour has been enabled
                            if (pref.getBoolean("pref_key_conversation_msg_read_icon_colour_checkbox", false)) {
                                // Alter the message read icon to the given colour
                                messageReadOnMedia.setColorFilter(mMsgReadIconColour, PorterDuff.Mode.SRC_IN);
                            }
                            return messageReadOnMedia;
                        }
                    });
                    // Ends style 9; the remaining two cases forward untinted drawables only.
                    break;
                }
                // Style 5 forwards the wamod_style_tick_newwaca_-prefixed ids with no tint; the
                // suffix of each id matches the target name it replaces.
                case mLoadingDots: {
                    param.res.setReplacement("com.whatsapp", "drawable", "message_unsent", modRes.fwd(R.drawable.wamod_style_tick_newwaca_message_unsent));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_unsent_onmedia", modRes.fwd(R.drawable.wamod_style_tick_newwaca_message_unsent_onmedia));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_server", modRes.fwd(R.drawable.wamod_style_tick_newwaca_message_got_receipt_from_server));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_target", modRes.fwd(R.drawable.wamod_style_tick_newwaca_message_got_receipt_from_target));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_read_receipt_from_target", modRes.fwd(R.drawable.wamod_style_tick_newwaca_message_got_read_receipt_from_target));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_server_onmedia", modRes.fwd(R.drawable.wamod_style_tick_newwaca_message_got_receipt_from_server_onmedia));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_target_onmedia", modRes.fwd(R.drawable.wamod_style_tick_newwaca_message_got_receipt_from_target_onmedia));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_read_receipt_from_target_onmedia", modRes.fwd(R.drawable.wamod_style_tick_newwaca_message_got_read_receipt_from_target_onmedia));
                    break;
                }
                // Style 6 forwards the ios_-prefixed ids with no tint; like style 5, each suffix
                // matches the target name it replaces.
                case miOS: {
                    param.res.setReplacement("com.whatsapp", "drawable", "message_unsent", modRes.fwd(R.drawable.ios_message_unsent));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_unsent_onmedia", modRes.fwd(R.drawable.ios_message_unsent_onmedia));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_server", modRes.fwd(R.drawable.ios_message_got_receipt_from_server));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_target", modRes.fwd(R.drawable.ios_message_got_receipt_from_target));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_read_receipt_from_target", modRes.fwd(R.drawable.ios_message_got_read_receipt_from_target));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_server_onmedia", modRes.fwd(R.drawable.ios_message_got_receipt_from_server_onmedia));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_receipt_from_target_onmedia", modRes.fwd(R.drawable.ios_message_got_receipt_from_target_onmedia));
                    param.res.setReplacement("com.whatsapp", "drawable", "message_got_read_receipt_from_target_onmedia", modRes.fwd(R.drawable.ios_message_got_read_receipt_from_target_onmedia));
                    // This is the last case and the switch has no default branch, so a value that
                    // matches no case leaves the method with nothing registered.
                    break;
                }
            }
        }
    }
}
