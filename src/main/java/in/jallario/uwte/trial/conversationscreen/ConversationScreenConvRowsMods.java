/*
 * When the theme engine preference is on, registers layout-inflation hooks on the target app's
 * conversation row layouts. Outgoing (right) and incoming (left) text, image, video and location
 * rows get their message, caption or place-name text recoloured. Text rows can also get a
 * long-press handler that copies the message. Colours and switches are read once from the
 * preferences here and captured as finals by the callbacks, which run later on each inflation.
 * After its own hooks, it hands the same preferences and parameter to the avatar or bubble-theme
 * class for each side, and to the Samsung Lollipop fixes when that device check passes.
 */
package in.jallario.uwte.trial.conversationscreen;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.XModuleResources;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LayoutInflated;

import in.jallario.uwte.trial.Common;
import in.jallario.uwte.trial.HomeActivity;
import in.jallario.uwte.trial.R;
import in.jallario.uwte.trial.ThemeEngine;

/**
 * Holds no state; all work happens in the single static method.
 */
public class ConversationScreenConvRowsMods {
    /**
     * Entry point for the resource-init phase. It registers nothing unless the package name
     * matches and the engine switch is set, so calling it for any other package has no effect.
     */
    public static void handleInitPackageResources(final XSharedPreferences preferences, final XC_InitPackageResources.InitPackageResourcesParam initPackageResourcesParam) {

        if (initPackageResourcesParam.packageName.equals("com.whatsapp")) {

            // Master switch; a missing key reads as false, which skips every hook and delegation
            // below.
            if (preferences.getBoolean("pref_key_activate_theme_engine", false)) {

                //----------------------------------------------|  RowText  |----------------------------------------------

                //Message In / Out Text Colours
                final XModuleResources modRes = XModuleResources.createInstance(ThemeEngine.MODULE_PATH, initPackageResourcesParam.res);
                // Declared final and assigned exactly once below, so the anonymous layout
                // callbacks can capture them.
                final int mMsgOutTxtColour;
                final int mMsgInTxtColour;

                // Stored colour ints; when a key has never been saved, the module's own black
                // colour resource, resolved through modRes, is used instead.
                mMsgInTxtColour = preferences.getInt("pref_key_creative_theme_msg_in_text_colour", modRes.getColor(R.color.black));
                mMsgOutTxtColour = preferences.getInt("pref_key_creative_theme_msg_out_text_colour", modRes.getColor(R.color.black));

                //Message Out Text Colour
                if (preferences.getBoolean("pref_key_creative_theme_msg_out_text_colour_checkbox", false)) {
                    // Each callback runs when the named layout is inflated. View ids are looked up
                    // by name with getIdentifier because the target app's id values are only known
                    // at runtime. If the id is absent, getIdentifier gives 0, findViewById gives
                    // null and the setTextColor call throws inside the callback.
                    initPackageResourcesParam.res.hookLayout("com.whatsapp", "layout", "conversation_row_text_right", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                            TextView mMsg = (TextView) liparam.view.findViewById(liparam.res.getIdentifier("message_text", "id", "com.whatsapp"));
                            mMsg.setTextColor(mMsgOutTxtColour);
                        }
                    });
                    // Image and video rows share the id name caption, so the same lookup serves
                    // both layouts.
                    initPackageResourcesParam.res.hookLayout("com.whatsapp", "layout", "conversation_row_image_right", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                            TextView mImgCaption = (TextView) liparam.view.findViewById(liparam.res.getIdentifier("caption", "id", "com.whatsapp"));
                            mImgCaption.setTextColor(mMsgOutTxtColour);
                        }
                    });
                    initPackageResourcesParam.res.hookLayout("com.whatsapp", "layout", "conversation_row_image_right", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                            TextView mImgCaption = (TextView) liparam.view.findViewById(liparam.res.getIdentifier("caption", "id", "com.whatsapp"));
                            mImgCaption.setTextColor(mMsgOutTxtColour);
                        }
                    });
                    // Video captions take the same outgoing colour as image captions.
                    initPackageResourcesParam.res.hookLayout("com.whatsapp", "layout", "conversation_row_video_right", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                            TextView mVideoCap = (TextView) liparam.view.findViewById(liparam.res.getIdentifier("caption", "id", "com.whatsapp"));
                            mVideoCap.setTextColor(mMsgOutTxtColour);
                        }
                    });
                    // Location rows colour the place_name view instead of a caption.
                    initPackageResourcesParam.res.hookLayout("com.whatsapp", "layout", "conversation_row_location_right", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                            TextView mLoc = (TextView) liparam.view.findViewById(liparam.res.getIdentifier("place_name", "id", "com.whatsapp"));
                            mLoc.setTextColor(mMsgOutTxtColour);
                        }
                    });
                }

                //Message In Text Colour
                if (preferences.getBoolean("pref_key_creative_theme_msg_in_text_colour_checkbox", false)) {
                    // Mirrors the outgoing block for left-side layouts, using the incoming colour.
                    // Each side has its own checkbox, so either side can be themed alone.
                    initPackageResourcesParam.res.hookLayout("com.whatsapp", "layout", "conversation_row_text_left", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                            TextView mMsg = (TextView) liparam.view.findViewById(liparam.res.getIdentifier("message_text", "id", "com.whatsapp"));
                            mMsg.setTextColor(mMsgInTxtColour);
                        }
                    });
                    initPackageResourcesParam.res.hookLayout("com.whatsapp", "layout", "conversation_row_image_left", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                            TextView mImgCaption = (TextView) liparam.view.findViewById(liparam.res.getIdentifier("caption", "id", "com.whatsapp"));
                            mImgCaption.setTextColor(mMsgInTxtColour);
                        }
                    });
                    initPackageResourcesParam.res.hookLayout("com.whatsapp", "layout", "conversation_row_video_left", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                            TextView mVideoCap = (TextView) liparam.view.findViewById(liparam.res.getIdentifier("caption", "id", "com.whatsapp"));
                            mVideoCap.setTextColor(mMsgInTxtColour);
                        }
                    });
                    initPackageResourcesParam.res.hookLayout("com.whatsapp", "layout", "conversation_row_location_left", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                            TextView mLoc = (TextView) liparam.view.findViewById(liparam.res.getIdentifier("place_name", "id", "com.whatsapp"));
                            mLoc.setTextColor(mMsgInTxtColour);
                        }
                    });
                }

                //Enable Long Press to Copy Message
                if (preferences.getBoolean("pref_key_creative_theme_bubble_enable_long_press_to_copy_msg", false)) {
                    // For outgoing text rows, the listener goes on the text_content_layout
                    // container. The message and date TextViews are fetched at inflation and
                    // captured for use at press time.
                    initPackageResourcesParam.res.hookLayout("com.whatsapp", "layout", "conversation_row_text_right", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(final LayoutInflatedParam liparam) throws Throwable {
                            View rowText = liparam.view.findViewById(liparam.res.getIdentifier("text_content_layout", "id", "com.whatsapp"));
                            final TextView rowTextMsg = (TextView) liparam.view.findViewById(liparam.res.getIdentifier("message_text", "id", "com.whatsapp"));
                            final TextView rowTextTS = (TextView) liparam.view.findViewById(liparam.res.getIdentifier("date", "id", "com.whatsapp"));
                            // The texts are read inside onLongClick, so the clip holds what the
                            // row shows when it is pressed, not what it showed at inflation.
                            rowText.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    ClipboardManager clkBrdMgr = (ClipboardManager) liparam.view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                    // The clip label carries the sender and the row's date text: a
                                    // date view showing 12:30 gives the label You[on 12:30]:. The
                                    // clip body is the message text alone.
                                    clkBrdMgr.setPrimaryClip(ClipData.newPlainText("You[on " + rowTextTS.getText().toString() + "]:", rowTextMsg.getText().toString()));
                                    Toast.makeText(liparam.view.getContext(), "Message Copied", Toast.LENGTH_SHORT).show();
                                    // Returning false leaves the long click unconsumed after the
                                    // copy and the toast.
                                    return false;
                                }
                            });
                        }
                    });

                    initPackageResourcesParam.res.hookLayout("com.whatsapp", "layout", "conversation_row_text_left", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(final LayoutInflatedParam liparam) throws Throwable {
                            View rowText = liparam.view.findViewById(liparam.res.getIdentifier("text_content_layout", "id", "com.whatsapp"));
                            final TextView rowTextMsg = (TextView) liparam.view.findViewById(liparam.res.getIdentifier("message_text", "id", "com.whatsapp"));
                            final TextView rowTextTS = (TextView) liparam.view.findViewById(liparam.res.getIdentifier("date", "id", "com.whatsapp"));
                            rowText.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    ClipboardManager clkBrdMgr = (ClipboardManager) liparam.view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                    // Same handler for incoming rows, labelled Contact[on ...]:
                                    // instead of You.
                                    clkBrdMgr.setPrimaryClip(ClipData.newPlainText("Contact[on " + rowTextTS.getText().toString() + "]:", rowTextMsg.getText().toString()));
                                    Toast.makeText(liparam.view.getContext(), "Message Copied", Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                            });
                        }
                    });
                }

                //Contact And Own Avatars, otherwise bubble themes
                if (preferences.getBoolean("pref_key_creative_theme_bubble_show_contact_dp", false)) {
                    // Exactly one branch runs per side: showing the contact avatar replaces the
                    // incoming bubble theme. The own-avatar switch below does the same for
                    // outgoing bubbles.
                    ConversationScreenContactAvatarMods.handleInitPackageResources(preferences, initPackageResourcesParam);
                } else {
                    ConversationScreenBubbleInThemes.handleInitPackageResources(preferences, initPackageResourcesParam);
                }
                if (preferences.getBoolean("pref_key_creative_theme_bubble_show_own_dp", false)) {
                    ConversationScreenOwnAvatarMods.handleInitPackageResources(preferences, initPackageResourcesParam);
                } else {
                    ConversationScreenBubbleOutThemes.handleInitPackageResources(preferences, initPackageResourcesParam);
                }

                //----------------------------------------------|  Init Samsung Lollipop Specific  |----------------------------------------------
                if (HomeActivity.isLollipopDevice && Common.manufacturer.equals("samsung")) {
                    // Runs only when both the device flag and the manufacturer string match; the
                    // comparison with samsung is case-sensitive.
                    ConversationScreenSamsungLollipopFixes.handleInitPackageResources(preferences, initPackageResourcesParam);
                }

            }
        }
    }

}
