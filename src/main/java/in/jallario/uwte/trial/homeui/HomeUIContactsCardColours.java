/*
 * Recolours the quick contact card of the com.whatsapp package, but only when the theme engine
 * preference is on at resource-init time. A layout hook on "quick_contact" runs after each
 * inflation of that layout. It can paint the "buttons" LinearLayout background, and it can swap
 * the message, call and info button images for module drawables tinted with one chosen colour.
 * Each of these two changes has its own checkbox and colour preference, read at inflation time.
 */
package in.jallario.uwte.trial.homeui;

import android.content.res.XModuleResources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LayoutInflated;

import in.jallario.uwte.trial.R;
import in.jallario.uwte.trial.ThemeEngine;

/**
 * Handles the colours of the icons and background for the elements
 * of the quick contacts card
 */

public class HomeUIContactsCardColours {

    /**
     * Returns at once for any package other than com.whatsapp, so none of the later steps touch
     * other apps.
     */
    public static void handleInitPackageResources(final XSharedPreferences pref, XC_InitPackageResources.InitPackageResourcesParam resparam) {

        if (!resparam.packageName.equals("com.whatsapp")) {
            return;
        }

        // Binds this module's resources to the app's resources so that the module's R.color and
        // R.drawable ids resolve; the hook captures this instance.
        final XModuleResources modRes = XModuleResources.createInstance(ThemeEngine.MODULE_PATH, resparam.res);


        // if activated
        if (pref.getBoolean("pref_key_activate_theme_engine", false)) {

            // The hook is registered only if the activation key is true now; when it is false, the
            // quick_contact layout keeps its stock look.
            resparam.res.hookLayout("com.whatsapp", "layout", "quick_contact", new XC_LayoutInflated() {
                @Override
                public void handleLayoutInflated(final LayoutInflatedParam layoutInflatedParam) throws Throwable {

                    // changing the background colour of the quick contacts card
                    if (pref.getBoolean("pref_key_creative_quick_contact_card_bg_colour_checkbox", false)) {
                        // When the key is absent, the module's list_item_title colour is used.
                        int mQuickContactsCardBgColour = pref.getInt("pref_key_creative_quick_contact_card_bg_colour", modRes.getColor(R.color.list_item_title));
                        // Target views are found by resource name in com.whatsapp at runtime,
                        // since the module's own R class holds no ids for that app.
                        LinearLayout mQuickContactsCardBg = (LinearLayout) layoutInflatedParam.view.findViewById(layoutInflatedParam.res.getIdentifier("buttons", "id", "com.whatsapp"));
                        mQuickContactsCardBg.setBackgroundColor(mQuickContactsCardBgColour);
                    }

                    // changing the colours for the icons
                    if (pref.getBoolean("pref_key_creative_quick_contact_card_icon_colour_checkbox", false)) {
                        int mQuickContactIconColour = pref.getInt("pref_key_creative_quick_contact_card_icon_colour", modRes.getColor(R.color.list_item_title));

                        Drawable mMessageIcon = modRes.getDrawable(R.drawable.ic_action_message_dark);
                        Drawable mCallIcon = modRes.getDrawable(R.drawable.ic_action_call_dark);
                        Drawable mInfoIcon = modRes.getDrawable(R.drawable.ic_action_info_dark);

                        // SRC_IN keeps each icon's alpha shape and fills it with the chosen
                        // colour: opaque pixels take exactly that colour, and transparent pixels
                        // stay transparent.
                        mMessageIcon.setColorFilter(mQuickContactIconColour, PorterDuff.Mode.SRC_IN);
                        mCallIcon.setColorFilter(mQuickContactIconColour, PorterDuff.Mode.SRC_IN);
                        mInfoIcon.setColorFilter(mQuickContactIconColour, PorterDuff.Mode.SRC_IN);

                        ImageButton mMessageIconView = (ImageButton) layoutInflatedParam.view.findViewById(layoutInflatedParam.res.getIdentifier("message_btn", "id", "com.whatsapp"));
                        ImageButton mCallIconView = (ImageButton) layoutInflatedParam.view.findViewById(layoutInflatedParam.res.getIdentifier("call_btn", "id", "com.whatsapp"));
                        ImageButton mInfoIconView = (ImageButton) layoutInflatedParam.view.findViewById(layoutInflatedParam.res.getIdentifier("info_btn", "id", "com.whatsapp"));

                        // Replaces the image the inflated layout gave each button with the tinted
                        // module drawable.
                        mMessageIconView.setImageDrawable(mMessageIcon);
                        mCallIconView.setImageDrawable(mCallIcon);
                        mInfoIconView.setImageDrawable(mInfoIcon);
                    }
                }
            });

        }

    }
}
