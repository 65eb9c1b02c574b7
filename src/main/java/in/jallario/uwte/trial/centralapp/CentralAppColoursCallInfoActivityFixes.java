/*
 * Hooks WhatsApp's contact_call_log layout so its lists turn transparent, reusing the checks and
 * the view walk of the contact info fixes.
 */
package in.jallario.uwte.trial.centralapp;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;

public class CentralAppColoursCallInfoActivityFixes {
    public static void handleInitPackageResources(final XSharedPreferences pref, final XC_InitPackageResources.InitPackageResourcesParam param) {
        //  contact call log
        CentralAppColoursContactInfoActivityFixes.hookListsTransparent(pref, param, "contact_call_log");
    }
}
