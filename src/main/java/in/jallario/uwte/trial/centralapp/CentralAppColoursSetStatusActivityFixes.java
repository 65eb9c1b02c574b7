package in.jallario.uwte.trial.centralapp;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LayoutInflated;

public class CentralAppColoursSetStatusActivityFixes {
    public static void handleInitPackageResources(final XSharedPreferences pref, final XC_InitPackageResources.InitPackageResourcesParam param) {
        if (param.packageName.equals("com.whatsapp")) {
            if (pref.getBoolean("pref_key_activate_theme_engine", false)) {
                String appBgStyle = pref.getString("pref_key_app_bg_style", "0");
                //  only where CentralAppColours paints the app background on this screen
                if (appBgStyle.equals("1") || (appBgStyle.equals("0") && pref.getBoolean("pref_key_creative_theme_app_bg_colour_checkbox", false))) {
                    //  create status
                    param.res.hookLayout("com.whatsapp", "layout", "setstatus", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                            CentralAppColoursContactInfoActivityFixes.makeListsTransparent(liparam.view);
                        }
                    });
                }
            }
        }
    }
}
