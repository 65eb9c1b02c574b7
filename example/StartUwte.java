/*
 * Runs the module two ways under Robolectric, as two tests that run in name order. The first test
 * builds HomeActivity from a launcher intent and prints the visible texts of its window. The
 * second drives ThemeEngine as Xposed would: initZygote, then handleInitPackageResources for
 * com.whatsapp. It then prints the colour and drawable replacements that the theme classes
 * registered. describe and printTexts turn drawables and view trees into text.
 */
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XResources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;

import in.jallario.uwte.trial.HomeActivity;
import in.jallario.uwte.trial.ThemeEngine;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Starts the program under Robolectric: the module's app as the launcher opens it, then the module
// as Xposed loads it into WhatsApp. Run: mvn -B -q test -Dtest=StartUwte -Dsurefire.failIfNoSpecifiedTests=false
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartUwte {
    @Test
    public void a_launcherOpensHomeActivity() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("in.jallario.uwte.trial", HomeActivity.class.getName());
        // setup() drives the activity through create, start, resume and visible, so
        // HomeActivity.onCreate has written default preferences, set the theme and attached
        // SettingsFragment before the texts are read.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        System.out.println("== Launcher screen: " + activity.getTitle());
        // Walks the whole window from the decor view, so the action bar title and the preference
        // texts are both included.
        printTexts(activity.getWindow().getDecorView());
    }

    // Xposed's part and no more: the module reads its preferences file where Xposed reads it
    // (/data/data/in.jallario.uwte.trial/shared_prefs/in.jallario.uwte.trial_preferences.xml).
    @Test
    public void b_xposedLoadsModuleIntoWhatsApp() throws Throwable {
        ThemeEngine engine = new ThemeEngine();
        // initZygote must come first: it stores the module path and creates the preferences object
        // that handleInitPackageResources hands to every theme class.
        IXposedHookZygoteInit.StartupParam startupParam = new IXposedHookZygoteInit.StartupParam();
        startupParam.modulePath = "/data/app/in.jallario.uwte.trial-1/base.apk";
        engine.initZygote(startupParam);
        XC_InitPackageResources.InitPackageResourcesParam param = new XC_InitPackageResources.InitPackageResourcesParam();
        // Any other package name makes handleInitPackageResources return without registering
        // anything.
        param.packageName = "com.whatsapp";
        param.res = new XResources(RuntimeEnvironment.getApplication().getResources(), "com.whatsapp");
        engine.handleInitPackageResources(param);

        System.out.println("== What WhatsApp now gets");
        for (String name : new String[]{"primary", "primary_dark", "accent", "link_color_outgoing", "divider_gray"}) {
            try {
                // getIdentifier hands out an id for any name, even one never replaced. getColor
                // throws for an id with no colour replacement. %08X prints the full ARGB value, so
                // opaque red shows as #FFFF0000.
                System.out.printf("color/%s: #%08X%n", name, param.res.getColor(param.res.getIdentifier(name, "color", "com.whatsapp")));
            } catch (Resources.NotFoundException e) {
                System.out.println("color/" + name + ": WhatsApp's own (not replaced)");
            }
        }
        for (String name : new String[]{"balloon_outgoing_normal", "input_circle_normal", "message_got_read_receipt_from_target", "attach_gallery"}) {
            try {
                // getDrawable throws when there is no replacement, and also when a loader gives
                // null, so both cases print as WhatsApp's own.
                System.out.println("drawable/" + name + ": " + describe(param.res.getDrawable(param.res.getIdentifier(name, "drawable", "com.whatsapp"))));
            } catch (Resources.NotFoundException e) {
                System.out.println("drawable/" + name + ": WhatsApp's own (not replaced)");
            }
        }
    }

    /**
     * Reports a ShapeDrawable by its shape's class and paint colour, and a ColorDrawable by its
     * colour. Any other drawable is named by its class, with "tinted" added when a colour filter
     * is set.
     */
    private static String describe(Drawable drawable) {
        if (drawable instanceof ShapeDrawable) {
            return "shape " + ((ShapeDrawable) drawable).getShape().getClass().getSimpleName()
                    + String.format(" #%08X", ((ShapeDrawable) drawable).getPaint().getColor());
        }
        if (drawable instanceof ColorDrawable) {
            return String.format("colour #%08X", ((ColorDrawable) drawable).getColor());
        }
        return "module " + drawable.getClass().getSimpleName() + (drawable.getColorFilter() != null ? " tinted" : "");
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so hidden preferences
        // and empty labels print nothing.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Depth-first, with children in index order, so lines print in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
