/*
 * Hooks WhatsApp's resource setup and, when the theme engine preference is on, reads the
 * conversation action bar's contact name, status text and avatar 200 ms after each inflation. The
 * results go into public static fields that other code can read. Each inflation overwrites them,
 * so they hold the most recently inflated action bar's values.
 */
package in.jallario.uwte.trial.conversationscreen;

import android.content.res.XModuleResources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LayoutInflated;

import in.jallario.uwte.trial.ThemeEngine;

public class ConversationScreenStaticData {
    /**
     * Shared with other code with no synchronization. These fields stay null until the first
     * delayed read runs.
     */
    public static String convStatus;
    public static String contactName;
    public static Drawable contactAvatar;
    public static XModuleResources modRes;

    public static void handleInitPackageResources(final XSharedPreferences preferences, final XC_InitPackageResources.InitPackageResourcesParam initPackageResourcesParam) {
        if (initPackageResourcesParam.packageName.equals("com.whatsapp")) {
            // The module resources are created before the preference check, so modRes is set even
            // when the theme engine is off.
            modRes = XModuleResources.createInstance(ThemeEngine.MODULE_PATH, initPackageResourcesParam.res);
            // A missing preference defaults to false, so no layout hook is installed.
            if (preferences.getBoolean("pref_key_activate_theme_engine", false)) {
                //----------------------------------------------|  ActionBar  |----------------------------------------------
                initPackageResourcesParam.res.hookLayout("com.whatsapp", "layout", "conversation_actionbar", new XC_LayoutInflated() {
                    @Override
                    public void handleLayoutInflated(final LayoutInflatedParam liparam) throws Throwable {
                        // Read the action bar once WhatsApp has filled it in
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final ImageView mContactAvatar = (ImageView) liparam.view.findViewById(liparam.res.getIdentifier("conversation_contact_photo", "id", "com.whatsapp"));
                                final TextView mConvTitle = (TextView) liparam.view.findViewById(liparam.res.getIdentifier("conversation_contact_name", "id", "com.whatsapp"));
                                final TextView mConvStatus = (TextView) liparam.view.findViewById(liparam.res.getIdentifier("conversation_contact_status", "id", "com.whatsapp"));
                                contactName = mConvTitle.getText().toString();
                                convStatus = mConvStatus.getText().toString();
                                // The check is case-sensitive. A status like "You, Alice" sets the
                                // avatar to null, so readers of contactAvatar must handle null.
                                if (convStatus.contains("group") || convStatus.contains("You")) {
                                    contactAvatar = null;
                                } else {
                                    contactAvatar = mContactAvatar.getDrawable();
                                }
                            }
                        }, 200L);
                    }
                });
            }
        }
    }
}
