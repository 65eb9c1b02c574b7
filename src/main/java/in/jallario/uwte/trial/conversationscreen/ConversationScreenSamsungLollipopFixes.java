/*
 * Recolours the date view in eight conversation row layouts: the outgoing and incoming text,
 * image, video and location rows. This happens only when both the theme engine and the
 * timestamp-colour checkbox are on. The two layout-name strings are reassigned between
 * registrations. Because hookLayout takes the name at call time, each pair of calls targets new
 * layouts while earlier hooks keep theirs. All eight callbacks share one colour, read before any
 * hook is registered.
 */
package in.jallario.uwte.trial.conversationscreen;

import android.content.res.XModuleResources;
import android.widget.TextView;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LayoutInflated;

import in.jallario.uwte.trial.R;
import in.jallario.uwte.trial.ThemeEngine;

public class ConversationScreenSamsungLollipopFixes {

    /**
     * Returns without hooking unless the package name and the engine switch both match.
     */
    public static void handleInitPackageResources(final XSharedPreferences preferences, final XC_InitPackageResources.InitPackageResourcesParam initPackageResourcesParam) {
        if (initPackageResourcesParam.packageName.equals("com.whatsapp")) {
            if (preferences.getBoolean("pref_key_activate_theme_engine", false)) {
                //Timestamp Text Colour
                String rowOutgoing = "conversation_row_text_right";
                // The names start at the text rows and are moved to the image, video and location
                // rows below. The callbacks never read these variables, so they need not be final.
                String rowIncoming = "conversation_row_text_left";

                // Timestamp colouring is opt-in; with the checkbox off, no module resources are
                // created and nothing is hooked.
                if (preferences.getBoolean("pref_key_creative_msg_time_stamp_colour_checkbox", false)) {
                    final XModuleResources modRes = XModuleResources.createInstance(ThemeEngine.MODULE_PATH, initPackageResourcesParam.res);
                    // A saved colour wins; otherwise the module's list_item_sub_title colour
                    // resource is used.
                    final int mMsgTimeStampColour = preferences.getInt("pref_key_creative_msg_time_stamp_colour", modRes.getColor(R.color.list_item_sub_title));
                    // Registers with the value rowOutgoing holds now; reassigning it later does
                    // not move this hook.
                    initPackageResourcesParam.res.hookLayout("com.whatsapp", "layout", rowOutgoing, new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                            // Looks up the date view by id name at inflation. If a layout lacks
                            // it, findViewById returns null and setTextColor throws inside the
                            // callback.
                            TextView mTimeStamp = (TextView) liparam.view.findViewById(liparam.res.getIdentifier("date", "id", "com.whatsapp"));
                            mTimeStamp.setTextColor(mMsgTimeStampColour);
                        }
                    });

                    // Incoming counterpart using the same colour; there is no separate incoming
                    // timestamp colour.
                    initPackageResourcesParam.res.hookLayout("com.whatsapp", "layout", rowIncoming, new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                            TextView mTimeStamp = (TextView) liparam.view.findViewById(liparam.res.getIdentifier("date", "id", "com.whatsapp"));
                            mTimeStamp.setTextColor(mMsgTimeStampColour);
                        }
                    });

                    // Second pair: image rows.
                    rowOutgoing = "conversation_row_image_right";
                    rowIncoming = "conversation_row_image_left";
                    initPackageResourcesParam.res.hookLayout("com.whatsapp", "layout", rowOutgoing, new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                            TextView mTimeStamp = (TextView) liparam.view.findViewById(liparam.res.getIdentifier("date", "id", "com.whatsapp"));
                            mTimeStamp.setTextColor(mMsgTimeStampColour);
                        }
                    });

                    initPackageResourcesParam.res.hookLayout("com.whatsapp", "layout", rowIncoming, new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                            TextView mTimeStamp = (TextView) liparam.view.findViewById(liparam.res.getIdentifier("date", "id", "com.whatsapp"));
                            mTimeStamp.setTextColor(mMsgTimeStampColour);
                        }
                    });

                    // Third pair: video rows.
                    rowOutgoing = "conversation_row_video_right";
                    rowIncoming = "conversation_row_video_left";
                    initPackageResourcesParam.res.hookLayout("com.whatsapp", "layout", rowOutgoing, new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                            TextView mTimeStamp = (TextView) liparam.view.findViewById(liparam.res.getIdentifier("date", "id", "com.whatsapp"));
                            mTimeStamp.setTextColor(mMsgTimeStampColour);
                        }
                    });

                    initPackageResourcesParam.res.hookLayout("com.whatsapp", "layout", rowIncoming, new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                            TextView mTimeStamp = (TextView) liparam.view.findViewById(liparam.res.getIdentifier("date", "id", "com.whatsapp"));
                            mTimeStamp.setTextColor(mMsgTimeStampColour);
                        }
                    });

                    // Last pair: location rows, after which neither variable is read again.
                    rowOutgoing = "conversation_row_location_right";
                    rowIncoming = "conversation_row_location_left";
                    initPackageResourcesParam.res.hookLayout("com.whatsapp", "layout", rowOutgoing, new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                            TextView mTimeStamp = (TextView) liparam.view.findViewById(liparam.res.getIdentifier("date", "id", "com.whatsapp"));
                            mTimeStamp.setTextColor(mMsgTimeStampColour);
                        }
                    });

                    initPackageResourcesParam.res.hookLayout("com.whatsapp", "layout", rowIncoming, new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                            TextView mTimeStamp = (TextView) liparam.view.findViewById(liparam.res.getIdentifier("date", "id", "com.whatsapp"));
                            mTimeStamp.setTextColor(mMsgTimeStampColour);
                        }
                    });
                }
            }
        }
    }
}
