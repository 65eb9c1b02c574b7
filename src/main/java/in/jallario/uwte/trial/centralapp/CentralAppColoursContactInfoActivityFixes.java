/*
 * Makes the ListViews on some WhatsApp screens transparent when the chosen app background settings
 * apply. hookListsTransparent checks the package and preferences once, at resource-init time, and
 * registers a layout hook only if they match. Each later inflation of that layout then runs
 * makeListsTransparent over the new view tree.
 */
package in.jallario.uwte.trial.centralapp;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LayoutInflated;

public class CentralAppColoursContactInfoActivityFixes {
    public static void handleInitPackageResources(final XSharedPreferences pref, final XC_InitPackageResources.InitPackageResourcesParam param) {
        //  contact info
        hookListsTransparent(pref, param, "contact_info");
    }

    /**
     * With style "1" the hook is always registered. With style "0" it is registered only if the
     * checkbox is true. Any other value, such as "2", registers nothing.
     */
    static void hookListsTransparent(XSharedPreferences pref, XC_InitPackageResources.InitPackageResourcesParam param, String layout) {
        if (param.packageName.equals("com.whatsapp")) {
            if (pref.getBoolean("pref_key_activate_theme_engine", false)) {
                String appBgStyle = pref.getString("pref_key_app_bg_style", "0");
                //  only where CentralAppColours paints the app background on this screen
                if (appBgStyle.equals("1") || (appBgStyle.equals("0") && pref.getBoolean("pref_key_creative_theme_app_bg_colour_checkbox", false))) {
                    // Each call adds one more hook, so calling twice for the same layout makes the
                    // walk run twice per inflation.
                    param.res.hookLayout("com.whatsapp", "layout", layout, new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                            makeListsTransparent(liparam.view);
                        }
                    });
                }
            }
        }
    }

    //  lists draw their own background over the painted one: make each list in the view transparent
    static void makeListsTransparent(View view) {
        if (view instanceof ListView) {
            // A transparent cache colour hint stops the list from filling with an opaque hint
            // colour while it scrolls.
            view.setBackgroundColor(Color.TRANSPARENT);
            ((ListView) view).setCacheColorHint(Color.TRANSPARENT);
        }
        // A ListView is also a ViewGroup, so its children are walked too. Only views present when
        // the hook runs are reached.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                makeListsTransparent(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
