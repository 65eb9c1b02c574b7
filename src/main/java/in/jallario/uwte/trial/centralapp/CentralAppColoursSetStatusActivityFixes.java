/*
 * Hooks WhatsApp's setstatus layout so its lists turn transparent, through
 * CentralAppColoursContactInfoActivityFixes.hookListsTransparent.
 */
package in.jallario.uwte.trial.centralapp;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;

public class CentralAppColoursSetStatusActivityFixes {
    public static void handleInitPackageResources(final XSharedPreferences pref, final XC_InitPackageResources.InitPackageResourcesParam param) {
        //  create status
        CentralAppColoursContactInfoActivityFixes.hookListsTransparent(pref, param, "setstatus");
    }
}
