/*
 * Replaces drawables and the app name string inside the com.whatsapp package while its resources
 * are initialised, colouring them with theme colours from the module's preferences.
 * handleInitPackageResources returns early for other packages or when the theme engine switch is
 * off. Otherwise it reads the primary and accent colours once and derives a darker accent. With
 * extra mods off, it registers plain oval loaders and tinted outgoing bubble loaders. With them
 * on, the loaders pick a shape from string preferences each time a drawable is built, bubble
 * theming is handed to PrimaryBubblesTheme, and the app name is replaced.
 */
package in.jallario.uwte.trial.primarycolourtheme;

import android.content.res.XModuleResources;
import android.content.res.XResources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;

import in.jallario.uwte.trial.R;
import in.jallario.uwte.trial.ThemeEngine;

public class PrimaryExtraMods {

    /**
     * Shape codes matched against the integer parsed from the shape preference strings: mStock 0,
     * mCircle 1, mSquare 2, mSquareRC 3.
     */
    private static final int
            mStock = 0,
            mCircle = 1,
            mSquare = 2,
            mSquareRC = 3
    ;
    
    public static void handleInitPackageResources(final XSharedPreferences pref, XC_InitPackageResources.InitPackageResourcesParam resparam) {

        if (!resparam.packageName.equals("com.whatsapp")) return;

        // Module resources are opened against the target's resources so this module's R.color and
        // R.drawable ids can be read; this happens before the activation check, so they are built
        // even when theming is off.
        final XModuleResources modRes = XModuleResources.createInstance(ThemeEngine.MODULE_PATH, resparam.res);

        if (!pref.getBoolean("pref_key_activate_theme_engine", false)) return;
        // Colours fall back to the module's own primary and accent when no preference is stored.
        // The dark accent scales each channel by 192/256 with integer division, so red 200 becomes
        // 200*192/256 = 150 and 255 becomes 191. Color.rgb makes the result fully opaque whatever
        // the accent's alpha.
        final int
                mPrimaryColour = pref.getInt("pref_key_theme_colour_primary", modRes.getColor(R.color.primary)),
                mAccentColour = pref.getInt("pref_key_theme_colour_accent", modRes.getColor(R.color.accent)),

                mAccentColourDark = Color.rgb(
                        Color.red(mAccentColour) * 192 / 256,
                        Color.green(mAccentColour) * 192 / 256,
                        Color.blue(mAccentColour) * 192 / 256)
                ;

        // Read here but used only in the extra mods branch, as the replacement for app_name.
        String string = pref.getString("pref_key_app_name","WhatsApp");

        // Without extra mods, the button circles and the indicator are always ovals, and outgoing
        // bubbles are tinted copies of the module's stock bubble images.
        if (!pref.getBoolean("pref_key_activate_extra_mods",false)){

            // The loader builds a new drawable each time the app requests this resource, and it
            // captures the final colour values, so a colour change needs this hook to run again.
            resparam.res.setReplacement("com.whatsapp", "drawable", "input_circle_normal", new XResources.DrawableLoader() {
                @Override
                public Drawable newDrawable(XResources res, int id) throws Throwable {

                    ShapeDrawable sdf = new ShapeDrawable(new OvalShape());
                    sdf.getPaint().setColor(mAccentColour);

                    return sdf;
                }
            });

            resparam.res.setReplacement("com.whatsapp", "drawable", "input_circle_large_normal", new XResources.DrawableLoader() {
                @Override
                public Drawable newDrawable(XResources res, int id) throws Throwable {
                    ShapeDrawable sdf = new ShapeDrawable(new OvalShape());
                    sdf.getPaint().setColor(mAccentColour);

                    return sdf;
                }
            });

            resparam.res.setReplacement("com.whatsapp", "drawable", "input_circle_pressed", new XResources.DrawableLoader() {
                @Override
                public Drawable newDrawable(XResources res, int id) throws Throwable {
                    ShapeDrawable sdf = new ShapeDrawable(new OvalShape());
                    // The pressed state uses the three-quarter brightness accent, which sets it
                    // apart from the normal accent circle.
                    sdf.getPaint().setColor(mAccentColourDark);

                    return sdf;
                }
            });

            resparam.res.setReplacement("com.whatsapp", "drawable", "new_messages_indicator", new XResources.DrawableLoader() {
                @Override
                public Drawable newDrawable(XResources res, int id) throws Throwable {
                    ShapeDrawable sdf = new ShapeDrawable(new OvalShape());
                    // The new message indicator takes the primary colour, not the accent.
                    sdf.getPaint().setColor(mPrimaryColour);

                    return sdf;
                }
            });

            resparam.res.setReplacement("com.whatsapp", "drawable", "balloon_outgoing_normal", new XResources.DrawableLoader() {
                @Override
                public Drawable newDrawable(XResources res, int id) throws Throwable {
                    // SRC_IN keeps the alpha of the module's bubble image but replaces the colour
                    // of every visible pixel with the accent, so the image supplies the outline
                    // and the preference supplies the colour.
                    Drawable drawable = modRes.getDrawable(R.drawable.bubble_out_stock);
                    drawable.setColorFilter(mAccentColour, PorterDuff.Mode.SRC_IN);
                    return drawable;
                }
            });

            resparam.res.setReplacement("com.whatsapp", "drawable", "balloon_outgoing_normal_ext", new XResources.DrawableLoader() {
                @Override
                public Drawable newDrawable(XResources res, int id) throws Throwable {
                    Drawable drawable = modRes.getDrawable(R.drawable.bubble_out_stock_ext);
                    drawable.setColorFilter(mAccentColour, PorterDuff.Mode.SRC_IN);
                    return drawable;
                }
            });

        } else {

            // The shape preference is read when the drawable is built, not when the hook runs,
            // unlike the colours above.
            resparam.res.setReplacement("com.whatsapp", "drawable", "input_circle_normal", new XResources.DrawableLoader() {
                @Override
                public Drawable newDrawable(XResources res, int id) throws Throwable {
                ShapeDrawable sdf = null;

                    // When the preference is absent, the default "0" selects mStock, the oval with
                    // a fixed colour.
                    switch (Integer.parseInt(pref.getString("pref_key_action_button_shape", "0"))) {
                        case mStock:
                            sdf = new ShapeDrawable(new OvalShape());
                            sdf.getPaint().setColor(Color.parseColor("#00897B"));
                            break;
                        case mCircle:
                            sdf = new ShapeDrawable(new OvalShape());
                            sdf.getPaint().setColor(mAccentColour);
                            break;
                        case mSquare:
                            sdf = new ShapeDrawable(new RectShape());
                            sdf.getPaint().setColor(mAccentColour);
                            break;
                        case mSquareRC:
                            // The eight radii are x and y pairs for the four corners, all 12 px;
                            // the null inset and inner radii give a solid rounded rectangle.
                            sdf = new ShapeDrawable(new RoundRectShape(new float[]{12, 12, 12, 12, 12, 12, 12, 12}, null, null));
                            sdf.getPaint().setColor(mAccentColour);
                            break;
                    }

                return sdf;
                }
            });

            resparam.res.setReplacement("com.whatsapp","drawable", "input_circle_large_normal", new XResources.DrawableLoader() {
                @Override
                public Drawable newDrawable(XResources res, int id) throws Throwable {
                    // This oval has no colour set; it is returned as-is only when the setting lies
                    // outside 0 to 3, because every case replaces it.
                    ShapeDrawable sdf = new ShapeDrawable(new OvalShape());

                    switch (Integer.parseInt(pref.getString("pref_key_action_button_shape", "0"))) {
                        case mStock:
                            sdf = new ShapeDrawable(new OvalShape());
                            sdf.getPaint().setColor(Color.parseColor("#00897B"));
                            break;
                        case mCircle:
                            sdf = new ShapeDrawable(new OvalShape());
                            sdf.getPaint().setColor(mAccentColour);
                            break;
                        case mSquare:
                            sdf = new ShapeDrawable(new RectShape());
                            sdf.getPaint().setColor(mAccentColour);
                            break;
                        case mSquareRC:
                            sdf = new ShapeDrawable(new RoundRectShape(new float[]{12, 12, 12, 12, 12, 12, 12, 12}, null, null));
                            sdf.getPaint().setColor(mAccentColour);
                            break;
                    }

                    return sdf;
                }
            });

            resparam.res.setReplacement("com.whatsapp","drawable", "input_circle_pressed", new XResources.DrawableLoader() {
                @Override
                public Drawable newDrawable(XResources res, int id) throws Throwable {
                    ShapeDrawable sdf = new ShapeDrawable(new OvalShape());

                    // The stock pressed state uses a second fixed colour, while the other shapes
                    // use the dark accent.
                    switch (Integer.parseInt(pref.getString("pref_key_action_button_shape", "0"))) {
                        case mStock:
                            sdf = new ShapeDrawable(new OvalShape());
                            sdf.getPaint().setColor(Color.parseColor("#57B1A8"));
                            break;
                        case mCircle:
                            sdf = new ShapeDrawable(new OvalShape());
                            sdf.getPaint().setColor(mAccentColourDark);
                            break;
                        case mSquare:
                            sdf = new ShapeDrawable(new RectShape());
                            sdf.getPaint().setColor(mAccentColourDark);
                            break;
                        case mSquareRC:
                            sdf = new ShapeDrawable(new RoundRectShape(new float[]{12, 12, 12, 12, 12, 12, 12, 12}, null, null));
                            sdf.getPaint().setColor(mAccentColourDark);
                            break;
                    }

                    return sdf;
                }
            });

            resparam.res.setReplacement("com.whatsapp","drawable", "new_messages_indicator", new XResources.DrawableLoader() {
                @Override
                public Drawable newDrawable(XResources res, int id) throws Throwable {
                    ShapeDrawable sdf = null;

                    // This uses its own preference, separate from the button shape.
                    switch (Integer.parseInt(pref.getString("pref_key_new_message_indicator_shape", "0"))) {
                        case mCircle:
                            sdf = new ShapeDrawable(new OvalShape());
                            // Padding is left, top, right, bottom in pixels and is reported to the
                            // view that hosts the drawable; the oval gets 5 and 15, the square
                            // shapes 2 and 5.
                            sdf.setPadding(5,15,5,15);
                            sdf.getPaint().setColor(mPrimaryColour);
                            break;
                        case mSquare:
                            sdf = new ShapeDrawable(new RectShape());
                            sdf.getPaint().setColor(mPrimaryColour);
                            sdf.setPadding(2,5,2,5);
                            break;
                        case mSquareRC:
                            sdf = new ShapeDrawable(new RoundRectShape(new float[]{12, 12, 12, 12, 12, 12, 12, 12}, null, null));
                            sdf.getPaint().setColor(mPrimaryColour);
                            sdf.setPadding(2,5,2,5);
                            break;
                    }

                    return sdf;
                }
            });

            // Bubble replacements for this mode come from PrimaryBubblesTheme, which receives the
            // same pref and resparam after the indicator loader is registered.
            PrimaryBubblesTheme.handleInitPackageResources(pref, resparam);

            // Any throwable from replacing app_name is caught, so the hook finishes normally with
            // the drawable replacements already registered.
            try {
                resparam.res.setReplacement("com.whatsapp","string","app_name", string);
            } catch (Throwable e) {}
            
        }
    }
}
