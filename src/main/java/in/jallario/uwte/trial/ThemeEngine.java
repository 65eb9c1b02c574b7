/*
 * Entry point that Xposed loads into each process. initZygote keeps the module path in MODULE_PATH
 * and opens the module's settings file in a static field. handleInitPackageResources then passes
 * those settings and the package's resources to each theming class in a fixed order, for
 * com.whatsapp only. The two calls share that static state, so initZygote has to run first. The
 * primary-colour step is either PrimaryColourThemeLP or PrimaryColourTheme, chosen by the API
 * level of the running process.
 */
package in.jallario.uwte.trial;

import de.robv.android.xposed.IXposedHookInitPackageResources;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;

import in.jallario.uwte.trial.centralapp.CentralAppColours;
import in.jallario.uwte.trial.conversationscreen.ConversationScreenActionButtonShape;
import in.jallario.uwte.trial.conversationscreen.ConversationScreenAttachPopupMods;
import in.jallario.uwte.trial.conversationscreen.ConversationScreenConvRowsMods;
import in.jallario.uwte.trial.conversationscreen.ConversationScreenFooterMods;
import in.jallario.uwte.trial.conversationscreen.ConversationScreenMessageStateIndicatorsThemes;
import in.jallario.uwte.trial.conversationscreen.ConversationScreenStaticData;
import in.jallario.uwte.trial.homeui.HomeUIColours;
import in.jallario.uwte.trial.primarycolourtheme.PrimaryColourTheme;
import in.jallario.uwte.trial.primarycolourtheme.PrimaryColourThemeLP;

public class ThemeEngine implements IXposedHookZygoteInit, IXposedHookInitPackageResources {
    public static String MODULE_PATH = null;
    /**
     * Null until initZygote runs; after that, one instance is shared by every later
     * handleInitPackageResources call.
     */
    private static XSharedPreferences preferences;

    @Override
    public void initZygote(StartupParam startupParam) throws Throwable {
        MODULE_PATH = startupParam.modulePath;
        // The settings are read once here; nothing in this class calls reload, so later changes
        // made in the settings app are not seen until initZygote runs again.
        preferences = new XSharedPreferences("in.jallario.uwte.trial");
    }

    @Override
    public void handleInitPackageResources(XC_InitPackageResources.InitPackageResourcesParam resparam) throws Throwable {
        if (!resparam.packageName.equals("com.whatsapp")) return;

        // ContactAvatarMods copies StaticData's modRes when it registers, so StaticData goes first
        ConversationScreenStaticData.handleInitPackageResources(preferences, resparam);
        // isLollipopDevice comes from HomeActivity's static initializer, which checks SDK_INT in
        // whichever process loads the class, here WhatsApp's.
        if (HomeActivity.isLollipopDevice) {
            PrimaryColourThemeLP.handleInitPackageResources(preferences, resparam);
        } else {
            PrimaryColourTheme.handleInitPackageResources(preferences, resparam);
        }
        CentralAppColours.handleInitPackageResources(preferences, resparam);
        HomeUIColours.handleInitPackageResources(preferences, resparam);
        ConversationScreenConvRowsMods.handleInitPackageResources(preferences, resparam);
        ConversationScreenMessageStateIndicatorsThemes.handleInitPackageResources(preferences, resparam);
        ConversationScreenActionButtonShape.handleInitPackageResources(preferences, resparam);
        ConversationScreenAttachPopupMods.handleInitPackageResources(preferences, resparam);
        ConversationScreenFooterMods.handleInitPackageResources(preferences, resparam);
    }
}
