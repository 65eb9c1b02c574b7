/*
 * Swaps the outgoing message bubble drawables of WhatsApp for drawables shipped in this module,
 * chosen by user preferences. handleInitPackageResources returns at once for any other package;
 * otherwise it opens the module's resources over WhatsApp's resources. If the theme engine
 * preference is on, it registers two drawable loaders: one for the normal bubble and one for its
 * extended variant. Each loader reads the chosen style index every time it builds a drawable, maps
 * it to a module drawable and, for the colour variants, may tint it. The tint colour is read only
 * once, when the loaders are registered, and both loaders share it.
 */
package in.jallario.uwte.trial.conversationscreen;

import android.content.res.XModuleResources;
import android.content.res.XResources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;

import in.jallario.uwte.trial.R;
import in.jallario.uwte.trial.ThemeEngine;

/**
 * Holds no state of its own; the style constants and the one static method are all it offers, so
 * nothing needs to be created before calling it.
 */
public class ConversationScreenBubbleOutThemes {

    /**
     * Style indices as stored, in text form, under pref_key_bubble_outgoing_style. They come in
     * pairs: each even index is a plain style, and the odd index after it is the same drawable
     * with an optional tint. For example, the string "5" parses to 5, which is mLG1WithColour, so
     * the loaders return bubble_out_01 (or bubble_out_01_ext) and tint it if the colour checkbox
     * is set. Renumbering these constants changes which bubble existing saved preferences select.
     */
    private static final int mStock = 0;
    private static final int mStockWithColour = 1;
    private static final int mStockOld = 2;
    private static final int mStockOldWithColour = 3;
    private static final int mLG1 = 4;
    private static final int mLG1WithColour = 5;
    private static final int mLG2 = 6;
    private static final int mLG2WithColour = 7;
    private static final int mHangouts = 8;
    private static final int mHangoutsWithColour = 9;
    private static final int mStockOutline = 10;
    private static final int mStockOutlineWithColour = 11;
    private static final int mWaMod = 12;
    private static final int mWaModWithColour = 13;
    private static final int mCrayon = 14;
    private static final int mCrayonWithColour= 15;
    private static final int mFbMBalloon = 16;
    private static final int mFbMBalloonWithColour = 17;

    /**
     * Must be given the resource-init parameters of the package being loaded, together with the
     * module's preferences. Each call with the WhatsApp package registers fresh replacements for
     * both bubble drawables on resparam.res.
     */
    public static void handleInitPackageResources(final XSharedPreferences pref, XC_InitPackageResources.InitPackageResourcesParam resparam) {

        // Every package that loads resources reaches this method, so the package name check stops
        // replacements from being set on any other app's resources.
        if (!resparam.packageName.equals("com.whatsapp")){
            return;
        }

        // Module resources built on top of WhatsApp's resources, so that R.drawable and R.color
        // ids from this module resolve to this module's files. Both loaders capture this object.
        final XModuleResources modRes = XModuleResources.createInstance(ThemeEngine.MODULE_PATH, resparam.res);

        // Modify normal state of outgoing messages bubbles
        if(pref.getBoolean("pref_key_activate_theme_engine", false)){

            // The default is the module's own bubble_out colour, used when the user never picked
            // one. Because this value is read here and held in a final local, both loaders keep
            // using the colour that was set at registration time, even if the preference changes
            // later.
            final int mBubbleOutColour = pref.getInt("pref_key_creative_theme_bubble_out_colour", modRes.getColor(R.color.bubble_out));

            // Outgoing messages bubbles normal state
            resparam.res.setReplacement("com.whatsapp", "drawable", "balloon_outgoing_normal", new XResources.DrawableLoader() {

                // Called when WhatsApp loads balloon_outgoing_normal. It rebuilds the drawable
                // from the current style preference on each call, so a changed style is read again
                // here, unlike the colour.
                @Override
                public Drawable newDrawable(XResources res, int id) throws Throwable {
                    // Stays null when the parsed index matches none of the 18 cases, for example a
                    // negative value or 18 and above. A null is then returned as the drawable.
                    Drawable mDrawable = null;

                    // The preference holds the index as a string, with "0" (plain stock) as the
                    // default. A value that is not numeric makes parseInt throw
                    // NumberFormatException, which leaves newDrawable through its throws clause.
                    int mBubble_out_style = Integer.parseInt(pref.getString("pref_key_bubble_outgoing_style", "0"));
                    switch (mBubble_out_style) {
                        case mStock: {
                            mDrawable = modRes.getDrawable(R.drawable.bubble_out_stock);
                            break;
                        }
                        case mStockWithColour: {
                            mDrawable = modRes.getDrawable(R.drawable.bubble_out_stock);
                            // Colour variants tint only when the checkbox preference is also on.
                            // With the checkbox off, index 1 gives the same untinted drawable as
                            // index 0. SRC_IN keeps the drawable's alpha shape and fills every
                            // visible pixel with mBubbleOutColour.
                            if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                                mDrawable.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                            break;
                        }
                        case mStockOld: {
                            mDrawable = modRes.getDrawable(R.drawable.bubble_out_stock_old);
                            break;
                        }
                        case mStockOldWithColour: {
                            mDrawable = modRes.getDrawable(R.drawable.bubble_out_stock_old);
                            if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                                mDrawable.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                            break;
                        }
                        case mLG1: {
                            mDrawable = modRes.getDrawable(R.drawable.bubble_out_01);
                            break;
                        }
                        case mLG1WithColour: {
                            mDrawable = modRes.getDrawable(R.drawable.bubble_out_01);
                            if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                                mDrawable.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                            break;
                        }
                        case mLG2: {
                            mDrawable = modRes.getDrawable(R.drawable.bubble_out_02);
                            break;
                        }
                        case mLG2WithColour: {
                            mDrawable = modRes.getDrawable(R.drawable.bubble_out_02);
                            if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                                mDrawable.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                            break;
                        }
                        case mHangouts: {
                            mDrawable = modRes.getDrawable(R.drawable.bubble_out_hangouts);
                            break;
                        }
                        case mHangoutsWithColour: {
                            mDrawable = modRes.getDrawable(R.drawable.bubble_out_hangouts);
                            if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                                mDrawable.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                            break;
                        }
                        // The outline style uses the _trans drawable, and its colour variant at
                        // index 11 tints that drawable the same way as the filled styles.
                        case mStockOutline: {
                            mDrawable = modRes.getDrawable(R.drawable.bubble_out_stock_trans);
                            break;
                        }
                        case mStockOutlineWithColour: {
                            mDrawable = modRes.getDrawable(R.drawable.bubble_out_stock_trans);
                            if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                                mDrawable.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                            break;
                        }
                        case mWaMod: {
                            mDrawable = modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_outgoing_normal);
                            break;
                        }
                        case mWaModWithColour: {
                            mDrawable = modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_outgoing_normal);
                            if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                                mDrawable.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                            break;
                        }
                        case mCrayon: {
                            mDrawable = modRes.getDrawable(R.drawable.altcr_balloon_outgoing_normal);
                            break;
                        }
                        case mCrayonWithColour: {
                            mDrawable = modRes.getDrawable(R.drawable.altcr_balloon_outgoing_normal);
                            if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                                mDrawable.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                            break;
                        }
                        case mFbMBalloon: {
                            mDrawable = modRes.getDrawable(R.drawable.fbm_balloon_outgoing_normal);
                            break;
                        }
                        case mFbMBalloonWithColour: {
                            mDrawable = modRes.getDrawable(R.drawable.fbm_balloon_outgoing_normal);
                            if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                                mDrawable.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                            break;
                        }
                    }
                    // Returns the chosen module drawable, possibly tinted, or null when the index
                    // was not recognised.
                    return mDrawable;
                }
            });

            // Extended variant of the outgoing bubble, using the same style selection
            resparam.res.setReplacement("com.whatsapp", "drawable", "balloon_outgoing_normal_ext", new XResources.DrawableLoader() {

                // Loader for balloon_outgoing_normal_ext. It follows the same index-to-style
                // mapping and checkbox rule as the normal loader, but it picks the _ext
                // counterpart of each drawable where one exists.
                @Override
                public Drawable newDrawable(XResources res, int id) throws Throwable {
                    Drawable mDrawable = null;

                    // Reads the style again on its own instead of sharing a result with the normal
                    // loader, so the two drawables are resolved each time they are built.
                    int mBubble_out_style = Integer.parseInt(pref.getString("pref_key_bubble_outgoing_style", "0"));
                    switch (mBubble_out_style) {
                        // Index 0 or 1 selects bubble_out_stock_ext, the extended form of the
                        // stock bubble used by the normal loader.
                        case mStock: {
                            mDrawable = modRes.getDrawable(R.drawable.bubble_out_stock_ext);
                            break;
                        }
                        case mStockWithColour: {
                            mDrawable = modRes.getDrawable(R.drawable.bubble_out_stock_ext);
                            if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                                mDrawable.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                            break;
                        }
                        // The old stock style has no _ext counterpart in this mapping. Indices 2
                        // and 3 return the same bubble_out_stock_old drawable as the normal
                        // loader.
                        case mStockOld: {
                            mDrawable = modRes.getDrawable(R.drawable.bubble_out_stock_old);
                            break;
                        }
                        case mStockOldWithColour: {
                            mDrawable = modRes.getDrawable(R.drawable.bubble_out_stock_old);
                            if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                                mDrawable.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                            break;
                        }
                        case mLG1: {
                            mDrawable = modRes.getDrawable(R.drawable.bubble_out_01_ext);
                            break;
                        }
                        case mLG1WithColour: {
                            mDrawable = modRes.getDrawable(R.drawable.bubble_out_01_ext);
                            if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                                mDrawable.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                            break;
                        }
                        case mLG2: {
                            mDrawable = modRes.getDrawable(R.drawable.bubble_out_02_ext);
                            break;
                        }
                        case mLG2WithColour: {
                            mDrawable = modRes.getDrawable(R.drawable.bubble_out_02_ext);
                            if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                                mDrawable.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                            break;
                        }
                        // The Hangouts style also reuses its normal drawable for the extended
                        // slot. Index 8 gives bubble_out_hangouts untinted, and index 9 gives it
                        // with the optional tint.
                        case mHangouts: {
                            mDrawable = modRes.getDrawable(R.drawable.bubble_out_hangouts);
                            break;
                        }
                        case mHangoutsWithColour: {
                            mDrawable = modRes.getDrawable(R.drawable.bubble_out_hangouts);
                            if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                                mDrawable.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                            break;
                        }
                        // The outline style maps to bubble_out_stock_ext_trans, the transparent
                        // extended stock drawable.
                        case mStockOutline: {
                            mDrawable = modRes.getDrawable(R.drawable.bubble_out_stock_ext_trans);
                            break;
                        }
                        case mStockOutlineWithColour: {
                            mDrawable = modRes.getDrawable(R.drawable.bubble_out_stock_ext_trans);
                            if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                                mDrawable.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                            break;
                        }
                        // Indices 12 and 13 select the _ext form of the rounded balloon drawable.
                        // The same pattern holds for 14 and 15 and for 16 and 17 below.
                        case mWaMod: {
                            mDrawable = modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_outgoing_normal_ext);
                            break;
                        }
                        case mWaModWithColour: {
                            mDrawable = modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_outgoing_normal_ext);
                            if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                                mDrawable.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                            break;
                        }
                        case mCrayon: {
                            mDrawable = modRes.getDrawable(R.drawable.altcr_balloon_outgoing_normal_ext);
                            break;
                        }
                        case mCrayonWithColour: {
                            mDrawable = modRes.getDrawable(R.drawable.altcr_balloon_outgoing_normal_ext);
                            if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                                mDrawable.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                            break;
                        }
                        case mFbMBalloon: {
                            mDrawable = modRes.getDrawable(R.drawable.fbm_balloon_outgoing_normal_ext);
                            break;
                        }
                        case mFbMBalloonWithColour: {
                            mDrawable = modRes.getDrawable(R.drawable.fbm_balloon_outgoing_normal_ext);
                            if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                                mDrawable.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                            break;
                        }
                    }
                    // As in the normal loader, an index from 0 to 17 yields a drawable, and
                    // anything else yields null.
                    return mDrawable;
                }
            });
        }
    }
}
