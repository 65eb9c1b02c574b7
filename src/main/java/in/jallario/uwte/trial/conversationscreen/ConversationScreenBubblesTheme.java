/*
 * Replaces the four chat-bubble background drawables of the com.whatsapp package with drawables
 * shipped in this module, chosen by user preferences. A single static entry point receives the
 * preferences and the resource-init parameter of a package being loaded. It ignores every other
 * package and does nothing unless the theme engine preference is on. Otherwise it registers one
 * lazy drawable loader per bubble resource name. Each loader maps a stored style number to a
 * module drawable and, for the odd-numbered "with colour" styles, tints it when the matching
 * checkbox preference is set.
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
 * Has no instance state; the style numbers below are compile-time constants so that the anonymous
 * loaders can use them as switch case labels.
 */
public class ConversationScreenBubblesTheme {
    /**
     * Style numbers, stored in string form under the incoming and outgoing style preference keys,
     * come in pairs. An even number selects a bubble shape as drawn, and the next odd number
     * selects the same shape with optional tinting, so both 0 and 1 load the stock drawable.
     * Renumbering these changes what an already saved preference selects.
     */
    private static final int mStock = 0;
    /**
     * Like every odd number here, this tints only when that direction's colour checkbox is set;
     * otherwise it renders exactly like the even number before it.
     */
    private static final int mStockWithColour = 1;
    /**
     * Maps to the stock_old drawables, which the normal and extended resources share in both
     * directions.
     */
    private static final int mStockOld = 2;
    private static final int mStockOldWithColour = 3;
    /**
     * Maps to the 01 drawables, with an _ext form for the extended resources.
     */
    private static final int mLG1 = 4;
    private static final int mLG1WithColour = 5;
    /**
     * Maps to the 02 drawables, with an _ext form for the extended resources.
     */
    private static final int mLG2 = 6;
    private static final int mLG2WithColour = 7;
    /**
     * Maps to the hangouts drawables, which the normal and extended resources share in both
     * directions.
     */
    private static final int mHangouts = 8;
    private static final int mHangoutsWithColour = 9;
    /**
     * Maps to the drawables with the trans suffix instead of the plain stock ones.
     */
    private static final int mStockOutline = 10;
    private static final int mStockOutlineWithColour = 11;
    /**
     * Maps to the wamod_style rounded balloon drawables, with an _ext form for the extended
     * resources.
     */
    private static final int mWaMod = 12;
    private static final int mWaModWithColour = 13;
    /**
     * Maps to the altcr balloon drawables, with an _ext form for the extended resources.
     */
    private static final int mCrayon = 14;
    private static final int mCrayonWithColour = 15;
    private static final int mFbMBalloon = 16;
    /**
     * Highest style number. A stored value above 17 or below 0 matches no case in any loader, and
     * that loader then returns null.
     */
    private static final int mFbMBalloonWithColour = 17;

    /**
     * pref and modRes are captured by the anonymous loaders below, which is why both are declared
     * final. The loaders read pref later, each time the target asks for a bubble drawable, and not
     * only during this call.
     */
    public static void handleInitPackageResources(final XSharedPreferences pref, XC_InitPackageResources.InitPackageResourcesParam initPackageResourcesParam) {
        // Resource init is reported for packages being loaded, so this check limits every
        // replacement to one package. Any other package returns without its resources being
        // touched.
        if (initPackageResourcesParam.packageName.equals("com.whatsapp")) {
            // Builds a Resources view of this module's own APK, located by ThemeEngine.MODULE_PATH
            // and bound to the target's resources. With it, this module's R ids resolve to the
            // module's drawables and colours while running inside the target process.
            final XModuleResources modRes = XModuleResources.createInstance(ThemeEngine.MODULE_PATH, initPackageResourcesParam.res);
            // Master switch, off by default. When it is false no replacement is registered and the
            // target keeps its own bubble drawables, whatever the style preferences hold.
            if (pref.getBoolean("pref_key_activate_theme_engine", false)) {
                // The tint colours are read once here, at registration, and captured by the
                // loaders. The style and checkbox preferences, by contrast, are read again each
                // time a loader runs. When no colour was saved, the module's own bubble_in colour
                // is the default.
                final int mBubbleInColour = pref.getInt("pref_key_creative_theme_bubble_in_colour", modRes.getColor(R.color.bubble_in));
                // Read the same way for outgoing bubbles, falling back to the module's bubble_out
                // colour; only the two outgoing loaders use this value.
                final int mBubbleOutColour = pref.getInt("pref_key_creative_theme_bubble_out_colour", modRes.getColor(R.color.bubble_out));

                // Replaces the target's incoming bubble drawable by resource name. The loader
                // given here runs when that drawable is requested, not at this point.
                initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "balloon_incoming_normal", new XResources.DrawableLoader() {
                    // Parses the stored incoming style string as an int and returns the matching
                    // module drawable. A missing key falls back to "0", the plain stock shape. A
                    // non-numeric stored value makes parseInt throw NumberFormatException out of
                    // this method.
                    @Override
                    public Drawable newDrawable(XResources res, int id) throws Throwable {
                        // Stays null when the parsed number matches no case, and that null is what
                        // the method returns.
                        Drawable mBackgroundIn = null;
                        // Example: a stored "9" parses to 9, which is mHangoutsWithColour. The
                        // loader then loads bubble_in_hangouts and tints it if the incoming
                        // checkbox is set.
                        switch (Integer.parseInt(pref.getString("pref_key_bubble_incoming_style", "0"))) {
                            // Plain styles return the module drawable exactly as loaded, without a
                            // colour filter.
                            case mStock:
                                mBackgroundIn = modRes.getDrawable(R.drawable.bubble_in_stock);
                                break;
                            // Loads the same drawable as mStock; the only difference is the
                            // conditional tint below.
                            case mStockWithColour:
                                mBackgroundIn = modRes.getDrawable(R.drawable.bubble_in_stock);
                                // This checkbox is independent of the style choice. With it unset,
                                // a "with colour" style shows the drawable's own colours.
                                if (pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)) {
                                    // SRC_IN keeps the drawable's alpha and replaces its colour
                                    // with mBubbleInColour. The bubble's shape and transparent
                                    // areas survive while every visible pixel takes the single
                                    // tint colour.
                                    mBackgroundIn.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            // The old stock shape has no separate extended drawable; the extended
                            // incoming loader below loads this same bubble_in_stock_old.
                            case mStockOld:
                                mBackgroundIn = modRes.getDrawable(R.drawable.bubble_in_stock_old);
                                break;
                            case mStockOldWithColour:
                                mBackgroundIn = modRes.getDrawable(R.drawable.bubble_in_stock_old);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)) {
                                    mBackgroundIn.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            // Example: "4" loads bubble_in_01 untinted, while "5" loads the same
                            // drawable and tints it only if the incoming checkbox is on.
                            case mLG1:
                                mBackgroundIn = modRes.getDrawable(R.drawable.bubble_in_01);
                                break;
                            case mLG1WithColour:
                                mBackgroundIn = modRes.getDrawable(R.drawable.bubble_in_01);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)) {
                                    mBackgroundIn.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            case mLG2:
                                mBackgroundIn = modRes.getDrawable(R.drawable.bubble_in_02);
                                break;
                            case mLG2WithColour:
                                mBackgroundIn = modRes.getDrawable(R.drawable.bubble_in_02);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)) {
                                    mBackgroundIn.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            // bubble_in_hangouts is also what the extended incoming loader returns
                            // for this style.
                            case mHangouts:
                                mBackgroundIn = modRes.getDrawable(R.drawable.bubble_in_hangouts);
                                break;
                            case mHangoutsWithColour:
                                mBackgroundIn = modRes.getDrawable(R.drawable.bubble_in_hangouts);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)) {
                                    mBackgroundIn.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            // The outline pair loads the trans variant of the stock incoming
                            // drawable, not bubble_in_stock.
                            case mStockOutline:
                                mBackgroundIn = modRes.getDrawable(R.drawable.bubble_in_stock_trans);
                                break;
                            case mStockOutlineWithColour:
                                mBackgroundIn = modRes.getDrawable(R.drawable.bubble_in_stock_trans);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)) {
                                    mBackgroundIn.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            // Example: "12" loads the wamod_style rounded incoming balloon without
                            // a tint, and "13" loads the same balloon with the optional tint.
                            case mWaMod:
                                mBackgroundIn = modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_incoming_normal);
                                break;
                            case mWaModWithColour:
                                mBackgroundIn = modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_incoming_normal);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)) {
                                    mBackgroundIn.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            case mCrayon:
                                mBackgroundIn = modRes.getDrawable(R.drawable.altcr_balloon_incoming_normal);
                                break;
                            case mCrayonWithColour:
                                mBackgroundIn = modRes.getDrawable(R.drawable.altcr_balloon_incoming_normal);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)) {
                                    mBackgroundIn.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            // The last pair, 16 and 17, loads the fbm incoming balloon; any number
                            // past 17 falls out of the switch with the drawable still null.
                            case mFbMBalloon:
                                mBackgroundIn = modRes.getDrawable(R.drawable.fbm_balloon_incoming_normal);
                                break;
                            case mFbMBalloonWithColour:
                                mBackgroundIn = modRes.getDrawable(R.drawable.fbm_balloon_incoming_normal);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)) {
                                    mBackgroundIn.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                        }
                        // Returns the drawable set by the matching case, with any tint already
                        // applied, or null when no case matched.
                        return mBackgroundIn;
                    }
                });

                // Registers the extended incoming bubble. It reads the same style key as the
                // normal incoming loader, so both resources always follow one style number.
                initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "balloon_incoming_normal_ext", new XResources.DrawableLoader() {
                    // Maps style numbers the way the normal incoming loader does, except that most
                    // styles load a drawable with the _ext suffix. The stock-old and Hangouts
                    // styles reuse the exact drawables of the normal resource.
                    @Override
                    public Drawable newDrawable(XResources res, int id) throws Throwable {
                        Drawable mBackgroundIn = null;
                        // Example: "7" is mLG2WithColour, which here loads bubble_in_02_ext
                        // instead of bubble_in_02, then tints it if the incoming checkbox is set.
                        switch (Integer.parseInt(pref.getString("pref_key_bubble_incoming_style", "0"))) {
                            case mStock:
                                mBackgroundIn = modRes.getDrawable(R.drawable.bubble_in_stock_ext);
                                break;
                            case mStockWithColour:
                                mBackgroundIn = modRes.getDrawable(R.drawable.bubble_in_stock_ext);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)) {
                                    mBackgroundIn.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            // No _ext drawable exists for this style, so both incoming resources
                            // get bubble_in_stock_old.
                            case mStockOld:
                                mBackgroundIn = modRes.getDrawable(R.drawable.bubble_in_stock_old);
                                break;
                            case mStockOldWithColour:
                                mBackgroundIn = modRes.getDrawable(R.drawable.bubble_in_stock_old);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)) {
                                    mBackgroundIn.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            case mLG1:
                                mBackgroundIn = modRes.getDrawable(R.drawable.bubble_in_01_ext);
                                break;
                            case mLG1WithColour:
                                mBackgroundIn = modRes.getDrawable(R.drawable.bubble_in_01_ext);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)) {
                                    mBackgroundIn.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            case mLG2:
                                mBackgroundIn = modRes.getDrawable(R.drawable.bubble_in_02_ext);
                                break;
                            case mLG2WithColour:
                                mBackgroundIn = modRes.getDrawable(R.drawable.bubble_in_02_ext);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)) {
                                    mBackgroundIn.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            // bubble_in_hangouts is shared with the normal incoming loader as
                            // well.
                            case mHangouts:
                                mBackgroundIn = modRes.getDrawable(R.drawable.bubble_in_hangouts);
                                break;
                            case mHangoutsWithColour:
                                mBackgroundIn = modRes.getDrawable(R.drawable.bubble_in_hangouts);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)) {
                                    mBackgroundIn.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            // The outline style uses bubble_in_stock_ext_trans, the extended
                            // counterpart of bubble_in_stock_trans.
                            case mStockOutline:
                                mBackgroundIn = modRes.getDrawable(R.drawable.bubble_in_stock_ext_trans);
                                break;
                            case mStockOutlineWithColour:
                                mBackgroundIn = modRes.getDrawable(R.drawable.bubble_in_stock_ext_trans);
                                // The tint uses the same colour captured at registration and the
                                // same checkbox as the normal incoming loader, so both incoming
                                // resources are coloured alike.
                                if (pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)) {
                                    mBackgroundIn.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            case mWaMod:
                                mBackgroundIn = modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_incoming_normal_ext);
                                break;
                            case mWaModWithColour:
                                mBackgroundIn = modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_incoming_normal_ext);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)) {
                                    mBackgroundIn.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            case mCrayon:
                                mBackgroundIn = modRes.getDrawable(R.drawable.altcr_balloon_incoming_normal_ext);
                                break;
                            case mCrayonWithColour:
                                mBackgroundIn = modRes.getDrawable(R.drawable.altcr_balloon_incoming_normal_ext);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)) {
                                    mBackgroundIn.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            // Example: "16" loads fbm_balloon_incoming_normal_ext untinted, and
                            // "17" loads it with the optional tint.
                            case mFbMBalloon:
                                mBackgroundIn = modRes.getDrawable(R.drawable.fbm_balloon_incoming_normal_ext);
                                break;
                            case mFbMBalloonWithColour:
                                mBackgroundIn = modRes.getDrawable(R.drawable.fbm_balloon_incoming_normal_ext);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)) {
                                    mBackgroundIn.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                        }
                        // Returns the chosen extended incoming drawable, or null for a style
                        // number outside 0 to 17.
                        return mBackgroundIn;
                    }
                });

                // Registers the normal outgoing bubble. It follows the incoming pattern but reads
                // the outgoing style key, the outgoing checkbox and mBubbleOutColour, so incoming
                // and outgoing bubbles can use different styles and tints.
                initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "balloon_outgoing_normal", new XResources.DrawableLoader() {
                    // Parses the stored outgoing style string, falling back to "0" when it is
                    // missing. A non-numeric value throws out of this method, as in the incoming
                    // loaders.
                    @Override
                    public Drawable newDrawable(XResources res, int id) throws Throwable {
                        Drawable mBackgroundOut = null;
                        // Example: a missing key gives "0", so bubble_out_stock is loaded
                        // untinted. A stored "1" loads the same drawable and tints it with
                        // mBubbleOutColour only when the outgoing checkbox is set.
                        switch (Integer.parseInt(pref.getString("pref_key_bubble_outgoing_style", "0"))) {
                            case mStock:
                                mBackgroundOut = modRes.getDrawable(R.drawable.bubble_out_stock);
                                break;
                            case mStockWithColour:
                                mBackgroundOut = modRes.getDrawable(R.drawable.bubble_out_stock);
                                // Only the outgoing checkbox gates this tint; the incoming
                                // checkbox has no effect on outgoing bubbles.
                                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false)) {
                                    // SRC_IN keeps the drawable's alpha, so the bubble shape is
                                    // preserved while its visible pixels take mBubbleOutColour.
                                    mBackgroundOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            // Loads bubble_out_stock_old, the same drawable the extended outgoing
                            // loader uses for this style.
                            case mStockOld:
                                mBackgroundOut = modRes.getDrawable(R.drawable.bubble_out_stock_old);
                                break;
                            case mStockOldWithColour:
                                mBackgroundOut = modRes.getDrawable(R.drawable.bubble_out_stock_old);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false)) {
                                    mBackgroundOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            case mLG1:
                                mBackgroundOut = modRes.getDrawable(R.drawable.bubble_out_01);
                                break;
                            case mLG1WithColour:
                                mBackgroundOut = modRes.getDrawable(R.drawable.bubble_out_01);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false)) {
                                    mBackgroundOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            case mLG2:
                                mBackgroundOut = modRes.getDrawable(R.drawable.bubble_out_02);
                                break;
                            case mLG2WithColour:
                                mBackgroundOut = modRes.getDrawable(R.drawable.bubble_out_02);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false)) {
                                    mBackgroundOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            case mHangouts:
                                mBackgroundOut = modRes.getDrawable(R.drawable.bubble_out_hangouts);
                                break;
                            case mHangoutsWithColour:
                                mBackgroundOut = modRes.getDrawable(R.drawable.bubble_out_hangouts);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false)) {
                                    mBackgroundOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            // The outline pair loads the trans variant of the stock outgoing
                            // drawable.
                            case mStockOutline:
                                mBackgroundOut = modRes.getDrawable(R.drawable.bubble_out_stock_trans);
                                break;
                            case mStockOutlineWithColour:
                                mBackgroundOut = modRes.getDrawable(R.drawable.bubble_out_stock_trans);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false)) {
                                    mBackgroundOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            case mWaMod:
                                mBackgroundOut = modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_outgoing_normal);
                                break;
                            case mWaModWithColour:
                                mBackgroundOut = modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_outgoing_normal);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false)) {
                                    mBackgroundOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            case mCrayon:
                                mBackgroundOut = modRes.getDrawable(R.drawable.altcr_balloon_outgoing_normal);
                                break;
                            case mCrayonWithColour:
                                mBackgroundOut = modRes.getDrawable(R.drawable.altcr_balloon_outgoing_normal);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false)) {
                                    mBackgroundOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            // 16 and 17 load the fbm outgoing balloon; numbers outside 0 to 17
                            // leave the result null.
                            case mFbMBalloon:
                                mBackgroundOut = modRes.getDrawable(R.drawable.fbm_balloon_outgoing_normal);
                                break;
                            case mFbMBalloonWithColour:
                                mBackgroundOut = modRes.getDrawable(R.drawable.fbm_balloon_outgoing_normal);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false)) {
                                    mBackgroundOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                        }
                        // Returns the chosen outgoing drawable, tinted if the case applied the
                        // filter, or null when no case matched.
                        return mBackgroundOut;
                    }
                });

                // Registers the extended outgoing bubble. It shares the outgoing style key with
                // the loader above, so both outgoing resources switch styles together.
                initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "balloon_outgoing_normal_ext", new XResources.DrawableLoader() {
                    // Same mapping as the normal outgoing loader, but most styles load the _ext
                    // drawables. The stock-old and Hangouts styles keep the drawables used for the
                    // normal resource.
                    @Override
                    public Drawable newDrawable(XResources res, int id) throws Throwable {
                        Drawable mBackgroundOut = null;
                        // Example: "13" is mWaModWithColour, which here loads
                        // wamod_style_bubble_rounded_balloon_outgoing_normal_ext and tints it when
                        // the outgoing checkbox is on.
                        switch (Integer.parseInt(pref.getString("pref_key_bubble_outgoing_style", "0"))) {
                            case mStock:
                                mBackgroundOut = modRes.getDrawable(R.drawable.bubble_out_stock_ext);
                                break;
                            case mStockWithColour:
                                mBackgroundOut = modRes.getDrawable(R.drawable.bubble_out_stock_ext);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false)) {
                                    mBackgroundOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            // No extended drawable exists for the old stock shape, so both
                            // outgoing resources get bubble_out_stock_old.
                            case mStockOld:
                                mBackgroundOut = modRes.getDrawable(R.drawable.bubble_out_stock_old);
                                break;
                            case mStockOldWithColour:
                                mBackgroundOut = modRes.getDrawable(R.drawable.bubble_out_stock_old);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false)) {
                                    mBackgroundOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            case mLG1:
                                mBackgroundOut = modRes.getDrawable(R.drawable.bubble_out_01_ext);
                                break;
                            case mLG1WithColour:
                                mBackgroundOut = modRes.getDrawable(R.drawable.bubble_out_01_ext);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false)) {
                                    mBackgroundOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            case mLG2:
                                mBackgroundOut = modRes.getDrawable(R.drawable.bubble_out_02_ext);
                                break;
                            case mLG2WithColour:
                                mBackgroundOut = modRes.getDrawable(R.drawable.bubble_out_02_ext);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false)) {
                                    mBackgroundOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            // bubble_out_hangouts is shared with the normal outgoing loader.
                            case mHangouts:
                                mBackgroundOut = modRes.getDrawable(R.drawable.bubble_out_hangouts);
                                break;
                            case mHangoutsWithColour:
                                mBackgroundOut = modRes.getDrawable(R.drawable.bubble_out_hangouts);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false)) {
                                    mBackgroundOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            // The outline style uses bubble_out_stock_ext_trans, the extended
                            // counterpart of the trans drawable.
                            case mStockOutline:
                                mBackgroundOut = modRes.getDrawable(R.drawable.bubble_out_stock_ext_trans);
                                break;
                            case mStockOutlineWithColour:
                                mBackgroundOut = modRes.getDrawable(R.drawable.bubble_out_stock_ext_trans);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false)) {
                                    mBackgroundOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            case mWaMod:
                                mBackgroundOut = modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_outgoing_normal_ext);
                                break;
                            case mWaModWithColour:
                                mBackgroundOut = modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_outgoing_normal_ext);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false)) {
                                    mBackgroundOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            case mCrayon:
                                mBackgroundOut = modRes.getDrawable(R.drawable.altcr_balloon_outgoing_normal_ext);
                                break;
                            case mCrayonWithColour:
                                mBackgroundOut = modRes.getDrawable(R.drawable.altcr_balloon_outgoing_normal_ext);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false)) {
                                    mBackgroundOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                            case mFbMBalloon:
                                mBackgroundOut = modRes.getDrawable(R.drawable.fbm_balloon_outgoing_normal_ext);
                                break;
                            case mFbMBalloonWithColour:
                                mBackgroundOut = modRes.getDrawable(R.drawable.fbm_balloon_outgoing_normal_ext);
                                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false)) {
                                    mBackgroundOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                                }
                                break;
                        }
                        // Returns the chosen extended outgoing drawable, or null for an
                        // out-of-range style number.
                        return mBackgroundOut;
                    }
                });
            }
        }
    }
}
