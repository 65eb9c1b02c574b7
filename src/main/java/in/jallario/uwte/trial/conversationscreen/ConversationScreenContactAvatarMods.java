/*
 * Rewrites the incoming-message rows of the target app's conversation screen through Xposed
 * resource hooks. It adds a round contact avatar beside text, image and video bubbles, and paints
 * a chosen bubble background on those rows and on the audio, voice note, contact, document and
 * location rows. handleInitPackageResources is the only entry point: it reads the on/off switches
 * and the bubble colour once, registers one layout hook per row type, and maps the target's
 * incoming balloon drawables to transparent. The avatar rows rebuild their view tree at inflation.
 * 300 ms later they read ConversationScreenStaticData.contactAvatar, which picks between
 * themeMsgView on the content (avatar shown) and themeBaseLayout on the outer container (avatar
 * hidden).
 */
package in.jallario.uwte.trial.conversationscreen;

import android.content.Context;
import android.content.res.XModuleResources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LayoutInflated;

import in.jallario.uwte.trial.R;

/**
 * Holds only static helpers and constants, so it is never instantiated; all state a hook needs is
 * passed in or captured from handleInitPackageResources, apart from the two fields read from
 * ConversationScreenStaticData.
 */
public class ConversationScreenContactAvatarMods {
    /**
     * Style codes matched against the integer parsed from the "pref_key_bubble_incoming_style"
     * string. Codes come in pairs: each even code sets a drawable as is, and the odd code after it
     * uses the same drawable but may tint it. For example, a stored "5" selects mLG1WithColour,
     * which loads the same drawable as code 4.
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
    private static final int mCrayonWithColour = 15;
    private static final int mFbMBalloon = 16;
    private static final int mFbMBalloonWithColour = 17;

    /**
     * Sets the incoming bubble background on the outer FrameLayout of an image or video row when
     * no avatar is shown. The three themeBaseLayout overloads and the two themeMsgView overloads
     * share the same case-to-drawable mapping; overload resolution picks one by the static type of
     * the layout argument.
     */
    private static void themeBaseLayout(XSharedPreferences pref, XModuleResources modRes, FrameLayout baseLayout, int mBubbleInColour) {
        // The style is read on every call, and a missing key gives "0", which is mStock. A value
        // outside 0 to 17 matches no case, so the background is left as inflated. A non-numeric
        // string makes Integer.parseInt throw NumberFormatException out of this method and out of
        // the hook that called it.
        switch (Integer.parseInt(pref.getString("pref_key_bubble_incoming_style", "0"))) {
            // Plain cases set the module drawable untinted, whatever the colour checkbox says.
            case mStock:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_stock));
                break;
            case mStockWithColour:
                // A fresh Drawable is fetched from the module resources so the filter below can be
                // applied before it becomes the background.
                Drawable mStockWithColour = modRes.getDrawable(R.drawable.bubble_in_stock);
                // Tinting also needs the separate colour checkbox; with it off, a WithColour code
                // looks the same as its plain partner.
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    // SRC_IN keeps the drawable's alpha, which is its bubble shape, and replaces
                    // every visible pixel's colour with mBubbleInColour. The bubble keeps its
                    // outline but becomes one flat colour.
                    mStockWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mStockWithColour);
                break;
            case mStockOld:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_stock_old));
                break;
            case mStockOldWithColour:
                Drawable mStockOldWithColour = modRes.getDrawable(R.drawable.bubble_in_stock_old);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mStockOldWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mStockOldWithColour);
                break;
            case mLG1:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_01));
                break;
            case mLG1WithColour:
                Drawable mLG1WithColour = modRes.getDrawable(R.drawable.bubble_in_01);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mLG1WithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mLG1WithColour);
                break;
            case mLG2:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_02));
                break;
            case mLG2WithColour:
                Drawable mLG2WithColour = modRes.getDrawable(R.drawable.bubble_in_02);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mLG2WithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mLG2WithColour);
                break;
            case mHangouts:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_hangouts));
                break;
            case mHangoutsWithColour:
                Drawable mHangoutsWithColour = modRes.getDrawable(R.drawable.bubble_in_hangouts);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mHangoutsWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mHangoutsWithColour);
                break;
            case mStockOutline:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_stock_trans));
                break;
            case mStockOutlineWithColour:
                Drawable mStockOutlineWithColour = modRes.getDrawable(R.drawable.bubble_in_stock_trans);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mStockOutlineWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mStockOutlineWithColour);
                break;
            case mWaMod:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_incoming_normal));
                break;
            case mWaModWithColour:
                Drawable mWaModWithColour = modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_incoming_normal);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mWaModWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mWaModWithColour);
                break;
            case mCrayon:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.altcr_balloon_incoming_normal));
                break;
            case mCrayonWithColour:
                Drawable mCrayonWithColour = modRes.getDrawable(R.drawable.altcr_balloon_incoming_normal);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mCrayonWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mCrayonWithColour);
                break;
            case mFbMBalloon:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.fbm_balloon_incoming_normal));
                break;
            case mFbMBalloonWithColour:
                Drawable mFbMBalloonWithColour = modRes.getDrawable(R.drawable.fbm_balloon_incoming_normal);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mFbMBalloonWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mFbMBalloonWithColour);
                break;
        }
    }

    /**
     * LinearLayout overload. It is used for the text row's main layout when no avatar is shown,
     * and for the audio, voice note, document and both location rows. Its mapping matches the
     * FrameLayout version case for case.
     */
    private static void themeBaseLayout(XSharedPreferences pref, XModuleResources modRes, LinearLayout baseLayout, int mBubbleInColour) {
        // Same parsing rule: default "0", codes outside 0 to 17 leave the background untouched,
        // and a non-numeric value throws from Integer.parseInt.
        switch (Integer.parseInt(pref.getString("pref_key_bubble_incoming_style", "0"))) {
            case mStock:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_stock));
                break;
            case mStockWithColour:
                Drawable mStockWithColour = modRes.getDrawable(R.drawable.bubble_in_stock);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mStockWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mStockWithColour);
                break;
            case mStockOld:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_stock_old));
                break;
            case mStockOldWithColour:
                Drawable mStockOldWithColour = modRes.getDrawable(R.drawable.bubble_in_stock_old);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mStockOldWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mStockOldWithColour);
                break;
            case mLG1:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_01));
                break;
            case mLG1WithColour:
                Drawable mLG1WithColour = modRes.getDrawable(R.drawable.bubble_in_01);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mLG1WithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mLG1WithColour);
                break;
            case mLG2:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_02));
                break;
            case mLG2WithColour:
                Drawable mLG2WithColour = modRes.getDrawable(R.drawable.bubble_in_02);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mLG2WithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mLG2WithColour);
                break;
            case mHangouts:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_hangouts));
                break;
            case mHangoutsWithColour:
                Drawable mHangoutsWithColour = modRes.getDrawable(R.drawable.bubble_in_hangouts);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mHangoutsWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mHangoutsWithColour);
                break;
            case mStockOutline:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_stock_trans));
                break;
            case mStockOutlineWithColour:
                Drawable mStockOutlineWithColour = modRes.getDrawable(R.drawable.bubble_in_stock_trans);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mStockOutlineWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mStockOutlineWithColour);
                break;
            case mWaMod:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_incoming_normal));
                break;
            case mWaModWithColour:
                Drawable mWaModWithColour = modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_incoming_normal);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mWaModWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mWaModWithColour);
                break;
            case mCrayon:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.altcr_balloon_incoming_normal));
                break;
            case mCrayonWithColour:
                Drawable mCrayonWithColour = modRes.getDrawable(R.drawable.altcr_balloon_incoming_normal);
                if (pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)) {
                    mCrayonWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mCrayonWithColour);
                break;
            case mFbMBalloon:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.fbm_balloon_incoming_normal));
                break;
            case mFbMBalloonWithColour:
                Drawable mFbMBalloonWithColour = modRes.getDrawable(R.drawable.fbm_balloon_incoming_normal);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mFbMBalloonWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mFbMBalloonWithColour);
                break;
        }
    }

    /**
     * RelativeLayout overload. Only the contact-card hook calls it, because that row's parent of
     * "name_in_group" is a RelativeLayout.
     */
    private static void themeBaseLayout(XSharedPreferences pref, XModuleResources modRes, RelativeLayout baseLayout, int mBubbleInColour) {
        // Identical style lookup. A stored "13" selects mWaModWithColour, which tints the drawable
        // only if the colour checkbox is set.
        switch (Integer.parseInt(pref.getString("pref_key_bubble_incoming_style", "0"))) {
            case mStock:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_stock));
                break;
            case mStockWithColour:
                Drawable mStockWithColour = modRes.getDrawable(R.drawable.bubble_in_stock);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mStockWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mStockWithColour);
                break;
            case mStockOld:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_stock_old));
                break;
            case mStockOldWithColour:
                Drawable mStockOldWithColour = modRes.getDrawable(R.drawable.bubble_in_stock_old);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mStockOldWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mStockOldWithColour);
                break;
            case mLG1:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_01));
                break;
            case mLG1WithColour:
                Drawable mLG1WithColour = modRes.getDrawable(R.drawable.bubble_in_01);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mLG1WithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mLG1WithColour);
                break;
            case mLG2:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_02));
                break;
            case mLG2WithColour:
                Drawable mLG2WithColour = modRes.getDrawable(R.drawable.bubble_in_02);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mLG2WithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mLG2WithColour);
                break;
            case mHangouts:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_hangouts));
                break;
            case mHangoutsWithColour:
                Drawable mHangoutsWithColour = modRes.getDrawable(R.drawable.bubble_in_hangouts);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mHangoutsWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mHangoutsWithColour);
                break;
            case mStockOutline:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_stock_trans));
                break;
            case mStockOutlineWithColour:
                Drawable mStockOutlineWithColour = modRes.getDrawable(R.drawable.bubble_in_stock_trans);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mStockOutlineWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mStockOutlineWithColour);
                break;
            case mWaMod:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_incoming_normal));
                break;
            case mWaModWithColour:
                Drawable mWaModWithColour = modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_incoming_normal);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mWaModWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mWaModWithColour);
                break;
            case mCrayon:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.altcr_balloon_incoming_normal));
                break;
            case mCrayonWithColour:
                Drawable mCrayonWithColour = modRes.getDrawable(R.drawable.altcr_balloon_incoming_normal);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mCrayonWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mCrayonWithColour);
                break;
            case mFbMBalloon:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.fbm_balloon_incoming_normal));
                break;
            case mFbMBalloonWithColour:
                Drawable mFbMBalloonWithColour = modRes.getDrawable(R.drawable.fbm_balloon_incoming_normal);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mFbMBalloonWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mFbMBalloonWithColour);
                break;
        }
    }

    /**
     * Applies the bubble to the inner FrameLayout that holds an image or video row's original
     * content once an avatar drawable exists. The bubble then wraps only the content and not the
     * avatar beside it. The mapping is the same as in themeBaseLayout.
     */
    private static void themeMsgView(XSharedPreferences pref, XModuleResources modRes, FrameLayout baseLayout, int mBubbleInColour) {
        // Parsing and fallback match themeBaseLayout: default "0", unmatched codes leave the view
        // untouched.
        switch (Integer.parseInt(pref.getString("pref_key_bubble_incoming_style", "0"))) {
            case mStock:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_stock));
                break;
            case mStockWithColour:
                Drawable mStockWithColour = modRes.getDrawable(R.drawable.bubble_in_stock);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mStockWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mStockWithColour);
                break;
            case mStockOld:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_stock_old));
                break;
            case mStockOldWithColour:
                Drawable mStockOldWithColour = modRes.getDrawable(R.drawable.bubble_in_stock_old);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mStockOldWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mStockOldWithColour);
                break;
            case mLG1:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_01));
                break;
            case mLG1WithColour:
                Drawable mLG1WithColour = modRes.getDrawable(R.drawable.bubble_in_01);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mLG1WithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mLG1WithColour);
                break;
            case mLG2:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_02));
                break;
            case mLG2WithColour:
                Drawable mLG2WithColour = modRes.getDrawable(R.drawable.bubble_in_02);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mLG2WithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mLG2WithColour);
                break;
            case mHangouts:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_hangouts));
                break;
            case mHangoutsWithColour:
                Drawable mHangoutsWithColour = modRes.getDrawable(R.drawable.bubble_in_hangouts);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mHangoutsWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mHangoutsWithColour);
                break;
            case mStockOutline:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_stock_trans));
                break;
            case mStockOutlineWithColour:
                Drawable mStockOutlineWithColour = modRes.getDrawable(R.drawable.bubble_in_stock_trans);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mStockOutlineWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mStockOutlineWithColour);
                break;
            case mWaMod:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_incoming_normal));
                break;
            case mWaModWithColour:
                Drawable mWaModWithColour = modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_incoming_normal);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mWaModWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mWaModWithColour);
                break;
            case mCrayon:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.altcr_balloon_incoming_normal));
                break;
            case mCrayonWithColour:
                Drawable mCrayonWithColour = modRes.getDrawable(R.drawable.altcr_balloon_incoming_normal);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mCrayonWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mCrayonWithColour);
                break;
            case mFbMBalloon:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.fbm_balloon_incoming_normal));
                break;
            case mFbMBalloonWithColour:
                Drawable mFbMBalloonWithColour = modRes.getDrawable(R.drawable.fbm_balloon_incoming_normal);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mFbMBalloonWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mFbMBalloonWithColour);
                break;
        }
    }

    /**
     * LinearLayout overload of themeMsgView, used by the text row for its vertical content column
     * when an avatar drawable is present.
     */
    private static void themeMsgView(XSharedPreferences pref, XModuleResources modRes, LinearLayout baseLayout, int mBubbleInColour) {
        // Same lookup as the other four methods. A stored "16" selects mFbMBalloon and sets its
        // drawable untinted.
        switch (Integer.parseInt(pref.getString("pref_key_bubble_incoming_style", "0"))) {
            case mStock:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_stock));
                break;
            case mStockWithColour:
                Drawable mStockWithColour = modRes.getDrawable(R.drawable.bubble_in_stock);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mStockWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mStockWithColour);
                break;
            case mStockOld:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_stock_old));
                break;
            case mStockOldWithColour:
                Drawable mStockOldWithColour = modRes.getDrawable(R.drawable.bubble_in_stock_old);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mStockOldWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mStockOldWithColour);
                break;
            case mLG1:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_01));
                break;
            case mLG1WithColour:
                Drawable mLG1WithColour = modRes.getDrawable(R.drawable.bubble_in_01);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mLG1WithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mLG1WithColour);
                break;
            case mLG2:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_02));
                break;
            case mLG2WithColour:
                Drawable mLG2WithColour = modRes.getDrawable(R.drawable.bubble_in_02);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mLG2WithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mLG2WithColour);
                break;
            case mHangouts:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_hangouts));
                break;
            case mHangoutsWithColour:
                Drawable mHangoutsWithColour = modRes.getDrawable(R.drawable.bubble_in_hangouts);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mHangoutsWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mHangoutsWithColour);
                break;
            case mStockOutline:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.bubble_in_stock_trans));
                break;
            case mStockOutlineWithColour:
                Drawable mStockOutlineWithColour = modRes.getDrawable(R.drawable.bubble_in_stock_trans);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mStockOutlineWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mStockOutlineWithColour);
                break;
            case mWaMod:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_incoming_normal));
                break;
            case mWaModWithColour:
                Drawable mWaModWithColour = modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_incoming_normal);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mWaModWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mWaModWithColour);
                break;
            case mCrayon:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.altcr_balloon_incoming_normal));
                break;
            case mCrayonWithColour:
                Drawable mCrayonWithColour = modRes.getDrawable(R.drawable.altcr_balloon_incoming_normal);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mCrayonWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mCrayonWithColour);
                break;
            case mFbMBalloon:
                baseLayout.setBackground(modRes.getDrawable(R.drawable.fbm_balloon_incoming_normal));
                break;
            case mFbMBalloonWithColour:
                Drawable mFbMBalloonWithColour = modRes.getDrawable(R.drawable.fbm_balloon_incoming_normal);
                if(pref.getBoolean("pref_key_creative_theme_bubble_in_colour_checkbox", false)){
                    mFbMBalloonWithColour.setColorFilter(mBubbleInColour, PorterDuff.Mode.SRC_IN);
                }
                baseLayout.setBackground(mFbMBalloonWithColour);
                break;
        }
    }

    /* Only for Images and Videos */
    private static void addAvatarToImgVidBubble(XC_LayoutInflated.LayoutInflatedParam liparam, XSharedPreferences pref, XModuleResources modRes, int mBubbleInColour, String typeCheck) {
        // Getting layouts on screen from XML
        LinearLayout mContactNameLayout = liparam.view.findViewById(liparam.res.getIdentifier("name_in_group", "id", "com.whatsapp"));

        // The parent of "name_in_group" is taken as the row's existing header-and-content
        // LinearLayout. A different tree, or a missing id, throws here (ClassCastException or
        // NullPointerException) and aborts the hook.
        final LinearLayout mExistingBaseLayout = (LinearLayout) mContactNameLayout.getParent();
        // One level further up is the FrameLayout that holds the media and, for images, the
        // caption. It stays attached to the row and receives the rebuilt subtree.
        FrameLayout mImageAndCaptionLayout = (FrameLayout) mExistingBaseLayout.getParent();

        Context mContext = liparam.view.getContext();

        // Only image bubbles carry a caption layout
        final LinearLayout mCaptionLayout;
        // typeCheck must be non-null, since equals is called on it. The shown callers pass only
        // "image" or "video".
        if (typeCheck.equals("image")) {
            // Child index 1 of the media FrameLayout is taken to be the caption LinearLayout. A
            // different child type there throws ClassCastException.
            mCaptionLayout = (LinearLayout) mImageAndCaptionLayout.getChildAt(1);
        } else {
            mCaptionLayout = null;
        }


        // Removing existing layouts from their parent
        mImageAndCaptionLayout.removeView(mExistingBaseLayout);
        // A view that still has a parent cannot be added to another; addView would throw
        // IllegalStateException. So both views are detached before they are moved into the new
        // content layout.
        if (typeCheck.equals("image")) {
            mImageAndCaptionLayout.removeView(mCaptionLayout);
        }


        // Creating the avatar and setting it for its layout
        LinearLayout mBaseLayout = new LinearLayout(mContext);
        // Horizontal order puts the avatar (index 0) to the left of the content (index 1).
        mBaseLayout.setOrientation(LinearLayout.HORIZONTAL);

        FrameLayout mContentLayout = new FrameLayout(mContext);

        final ImageView mAvatar = new ImageView(mContext);

        // The module's avatar_contact resource must decode to a BitmapDrawable; a vector or other
        // drawable type throws ClassCastException here.
        Bitmap mAvatarBitmap = ((BitmapDrawable) modRes.getDrawable(R.drawable.avatar_contact)).getBitmap();

        // The rounded module bitmap is a placeholder shown until the delayed check swaps in the
        // contact's drawable or hides the avatar.
        mAvatar.setImageDrawable(new BitmapDrawable(getRoundedShape(mAvatarBitmap, liparam)));

        LinearLayout.LayoutParams mBaseLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        FrameLayout.LayoutParams mContentLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // The avatar is a square of getSize pixels. At density 3.0 that is 96 × 96 px.
        LinearLayout.LayoutParams mAvatarParams = new LinearLayout.LayoutParams(getSize(liparam), getSize(liparam));

        mBaseLayout.setLayoutParams(mBaseLayoutParams);
        mContentLayout.setLayoutParams(mContentLayoutParams);
        mAvatar.setLayoutParams(mAvatarParams);

        // Re-adding at indices 0 and 1 keeps the original content below the caption. A FrameLayout
        // draws later children on top, so the caption is drawn over the media area unless its
        // layout params move it.
        mContentLayout.addView(mExistingBaseLayout, 0);
        if (typeCheck.equals("image")) {
            mContentLayout.addView(mCaptionLayout, 1);
        }
        mBaseLayout.addView(mAvatar, 0);
        mBaseLayout.addView(mContentLayout, 1);
        // The new horizontal layout becomes the last child of the media FrameLayout, which it
        // replaces as the row's visible content.
        mImageAndCaptionLayout.addView(mBaseLayout);

        // Every level gets the avatar size as its minimum height, so a short piece of media still
        // leaves room for the whole avatar circle.
        mContentLayout.setMinimumHeight(getSize(liparam));
        mBaseLayout.setMinimumHeight(getSize(liparam));
        mImageAndCaptionLayout.setMinimumHeight(getSize(liparam));

        // new Handler() binds to the looper of the thread running the hook, so run() executes
        // later on that same thread. The 300 ms delay means contactAvatar is read when the
        // runnable fires, not at inflation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checking if image is set
                Drawable mContactAvatarDrawable = ConversationScreenStaticData.contactAvatar;

                // A non-null drawable puts the bubble on the content only and shows the avatar
                // beside it. Null puts the bubble on the whole media container and removes the
                // avatar from layout.
                if (mContactAvatarDrawable != null) { //Image has been set
                    themeMsgView(pref, modRes, mContentLayout, mBubbleInColour);
                    // The drawable instance held in the static field at that moment is set
                    // directly on this ImageView, replacing the rounded placeholder.
                    mAvatar.setImageDrawable(mContactAvatarDrawable);

                } else { // Image has not been set
                    themeBaseLayout(pref, modRes, mImageAndCaptionLayout, mBubbleInColour);
                    // GONE instead of INVISIBLE, so the hidden avatar takes no horizontal space
                    // and the bubble reaches the row edge.
                    mAvatar.setVisibility(View.GONE);
                }
            }
        }, 300);
    }


    // Function to get rounded shape cropped to a square bitmap
    private static Bitmap getRoundedShape(Bitmap mBitmap, XC_LayoutInflated.LayoutInflatedParam liparam) {
        // Width and height both come from getSize, so the output is always square; the circle
        // below fills it exactly.
        int mOutputWidth = getSize(liparam);
        int mOutputHeight = getSize(liparam);

        // ARGB_8888 has an alpha channel, so pixels outside the clip circle stay fully transparent
        // instead of black.
        Bitmap mOutputBitmap = Bitmap.createBitmap(mOutputWidth, mOutputHeight, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mOutputBitmap);

        Path mPath = new Path();
        // The centre is offset by half a pixel toward the origin and the radius is half the side.
        // For an 80 px side this gives centre (39.5, 39.5) and radius 40.
        mPath.addCircle(((float) mOutputWidth - 1) / 2,
                ((float) mOutputHeight - 1) / 2,
                (Math.min(((float) mOutputWidth),
                        ((float) mOutputHeight)) / 2),
                Path.Direction.CCW);

        // The clip must be set before drawBitmap; drawing first would fill the whole square and
        // the circle would have no effect.
        mCanvas.clipPath(mPath);

        // The whole source bitmap is scaled into the square destination with no aspect correction.
        // A 200 × 100 source drawn into 80 × 80 would be squashed horizontally.
        Rect mSrcRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        Rect mDestRect = new Rect(0, 0, mOutputWidth, mOutputHeight);
        // A null Paint draws with default settings, so the scaled bitmap gets no filtering.
        mCanvas.drawBitmap(mBitmap, mSrcRect, mDestRect, null);

        return mOutputBitmap;
    }


    /**
     * Maps display density to an avatar side in raw pixels, which the callers use directly as
     * layout params and minimum heights.
     */
    private static int getSize(XC_LayoutInflated.LayoutInflatedParam liparam) {
        // 64 is the fallback for any density not listed below.
        int mParamSize = 64;
        // The float density is turned into a String to match exact decimal text.
        // String.valueOf(2.0f) gives "2.0", which matches; a density of 2.625 gives "2.625", which
        // matches no case and falls back to 64 px.
        switch (String.valueOf(liparam.view.getContext().getResources().getDisplayMetrics().density)) {
            case "0.75":
                // 0.75X - Old LDPI
                mParamSize = 32;
                break;
            case "1.0":
                // 1X - Old MDPI
                mParamSize = 48;
                break;
            case "1.5":
                // 1.5X - HDPI
                mParamSize = 64;
                break;
            // Example: 80 px at density 2.0 is 40 dp, while 96 px at 3.0 is 32 dp, so the
            // on-screen size varies between buckets.
            case "2.0":
                // 2X - XHDPI
                mParamSize = 80;
                break;
            case "3.0":
                // 3X - XXHDPI
                mParamSize = 96;
                break;
            case "4.0":
                // 4X - XXXHDPI
                mParamSize = 112;
                break;
        }
        return mParamSize;
    }


    /**
     * Registers every hook for the target package; for any other package name it does nothing.
     * Layout hooks take effect only for layouts inflated after this registration.
     */
    public static void handleInitPackageResources(XSharedPreferences pref, XC_InitPackageResources.InitPackageResourcesParam resparam) {
        if (resparam.packageName.equals("com.whatsapp")) {
            // The module resources come from shared static data and must already be set; a null
            // here throws at the first modRes call below.
            XModuleResources modRes = ConversationScreenStaticData.modRes;

            // Master switch: with it off, no hook is registered and no drawable is replaced.
            if (pref.getBoolean("pref_key_activate_theme_engine", false)) {
                // The incoming colour is read once and captured by every hook below. The default
                // is the module's bubble_in colour when the key is absent.
                final int mBubbleInColour = pref.getInt("pref_key_creative_theme_bubble_in_colour", modRes.getColor(R.color.bubble_in));
                // The contact avatar switch gates all hooks here, including the rows that get only
                // a background and no avatar.
                if (pref.getBoolean("pref_key_creative_theme_bubble_show_contact_dp", false)) {

                    // Chat text messages
                    resparam.res.hookLayout("com.whatsapp", "layout", "conversation_row_text_left", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                            // Text row: the hook starts from "main_layout" rather than
                            // "name_in_group". That layout is expected to hold the header at index
                            // 0 and the text-and-timestamp FrameLayout at index 1.
                            LinearLayout mMainLayout = liparam.view.findViewById(liparam.res.getIdentifier("main_layout", "id", "com.whatsapp"));

                            Context mContext = liparam.view.getContext();

                            // Casting child 0 and child 1 relies on the inflated order; other
                            // child types throw ClassCastException.
                            final LinearLayout mExistingBaseLayout = (LinearLayout) mMainLayout.getChildAt(0);
                            final FrameLayout mTextViewAndTimeStampBaseLayout = (FrameLayout) mMainLayout.getChildAt(1);
                            // The delivery status view is found by id anywhere in the row. It must
                            // also be a direct child of mMainLayout: removeView below is the only
                            // step that detaches it, and addView into the content column would
                            // throw IllegalStateException if it still had a parent.
                            final View mDeliveryStatus = liparam.view.findViewById(liparam.res.getIdentifier("text_content_layout", "id", "com.whatsapp"));

                            // Removing existing layouts from their parent layout
                            mMainLayout.removeView(mExistingBaseLayout);
                            // All three views are detached before they are added back inside the
                            // new column, for the same single-parent reason as the media rows.
                            mMainLayout.removeView(mTextViewAndTimeStampBaseLayout);
                            mMainLayout.removeView(mDeliveryStatus);

                            // Creating the avatar and setting it for its layout
                            LinearLayout mBaseLayout = new LinearLayout(mContext);
                            mBaseLayout.setOrientation(LinearLayout.HORIZONTAL);

                            // A vertical column restacks header, text and status in their original
                            // top-to-bottom order beside the avatar.
                            LinearLayout mContentLayout = new LinearLayout(mContext);
                            mContentLayout.setOrientation(LinearLayout.VERTICAL);

                            final ImageView mAvatar = new ImageView(mContext);

                            Bitmap mAvatarBitmap = ((BitmapDrawable) modRes.getDrawable(R.drawable.avatar_contact)).getBitmap();

                            mAvatar.setImageDrawable(new BitmapDrawable(getRoundedShape(mAvatarBitmap, liparam)));

                            LinearLayout.LayoutParams mBaseLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                            LinearLayout.LayoutParams mContentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                            LinearLayout.LayoutParams mAvatarParams = new LinearLayout.LayoutParams(getSize(liparam), getSize(liparam));

                            mBaseLayout.setLayoutParams(mBaseLayoutParams);
                            mContentLayout.setLayoutParams(mContentLayoutParams);
                            mAvatar.setLayoutParams(mAvatarParams);

                            // Fixed indices 0, 1, 2 rebuild that order inside the column.
                            mContentLayout.addView(mExistingBaseLayout, 0);
                            mContentLayout.addView(mTextViewAndTimeStampBaseLayout, 1);
                            mContentLayout.addView(mDeliveryStatus, 2);
                            mBaseLayout.addView(mAvatar, 0);
                            mBaseLayout.addView(mContentLayout, 1);
                            // The horizontal avatar-plus-column layout is appended to mMainLayout,
                            // which now holds only this one rebuilt child.
                            mMainLayout.addView(mBaseLayout);

                            // Minimum heights at each level keep a one-line message at least as
                            // tall as the avatar.
                            mContentLayout.setMinimumHeight(getSize(liparam));
                            mBaseLayout.setMinimumHeight(getSize(liparam));
                            mMainLayout.setMinimumHeight(getSize(liparam));

                            // Same delayed decision as the media rows: the static contactAvatar
                            // field is read 300 ms after inflation, on the inflating thread's
                            // looper.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Checking if image is set
                                    Drawable mContactAvatarDrawable = ConversationScreenStaticData.contactAvatar;

                                    // With a drawable, only the text column becomes the bubble;
                                    // without one, the whole main layout does and the avatar is
                                    // removed from layout.
                                    if (mContactAvatarDrawable != null) { //Image has been set
                                        themeMsgView(pref, modRes, mContentLayout, mBubbleInColour);
                                        mAvatar.setImageDrawable(mContactAvatarDrawable);

                                    } else { // Image has not been set
                                        themeBaseLayout(pref, modRes, mMainLayout, mBubbleInColour);
                                        mAvatar.setVisibility(View.GONE);
                                    }
                                }
                            }, 300);
                        }
                    });


                    // Chat images
                    resparam.res.hookLayout("com.whatsapp", "layout", "conversation_row_image_left", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                            // Image rows share the helper; "image" makes it move the caption as
                            // well as the header.
                            addAvatarToImgVidBubble(liparam, pref, modRes, mBubbleInColour, "image");
                        }
                    });

                    // Audio rows get only the themed background and no avatar; the container is
                    // two levels above "name_in_group".
                    resparam.res.hookLayout("com.whatsapp", "layout", "conversation_row_audio_left", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                            // Getting layouts on screen from XML
                            LinearLayout mContactNameLayout = liparam.view.findViewById(liparam.res.getIdentifier("name_in_group", "id", "com.whatsapp"));

                            // The parent is cast to FrameLayout and its parent to LinearLayout, so
                            // the LinearLayout overload of themeBaseLayout is chosen.
                            FrameLayout mAudioAndResetTranscribeViewLayout = (FrameLayout) mContactNameLayout.getParent();
                            final LinearLayout mBaseLayout = (LinearLayout) mAudioAndResetTranscribeViewLayout.getParent();

                            themeBaseLayout(pref, modRes, mBaseLayout, mBubbleInColour);
                        }
                    });


                    // Voice-note rows use the same two-level walk and background-only treatment as
                    // audio rows.
                    resparam.res.hookLayout("com.whatsapp", "layout", "conversation_row_voice_note_left", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                            // Getting layouts on screen from XML
                            LinearLayout mContactNameLayout = liparam.view.findViewById(liparam.res.getIdentifier("name_in_group", "id", "com.whatsapp"));

                            FrameLayout mAudioAndResetTranscribeViewLayout = (FrameLayout) mContactNameLayout.getParent();
                            final LinearLayout mBaseLayout = (LinearLayout) mAudioAndResetTranscribeViewLayout.getParent();

                            themeBaseLayout(pref, modRes, mBaseLayout, mBubbleInColour);
                        }
                    });


                    // Contacts given at chat
                    resparam.res.hookLayout("com.whatsapp", "layout", "conversation_row_contact_left", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                            // Getting layouts on screen from XML
                            LinearLayout mContactNameLayout = liparam.view.findViewById(liparam.res.getIdentifier("name_in_group", "id", "com.whatsapp"));

                            // In the contact-card row the direct parent is a RelativeLayout, which
                            // selects the RelativeLayout overload of themeBaseLayout.
                            RelativeLayout mBaseLayout = (RelativeLayout) mContactNameLayout.getParent();

                            themeBaseLayout(pref, modRes, mBaseLayout, mBubbleInColour);
                        }
                    });


                    // Documents received at chat
                    resparam.res.hookLayout("com.whatsapp", "layout", "conversation_row_document_left", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                            // Getting layouts on screen from XML
                            LinearLayout mContactNameLayout = liparam.view.findViewById(liparam.res.getIdentifier("name_in_group", "id", "com.whatsapp"));

                            // Document rows take the direct parent of "name_in_group" as the
                            // bubble container.
                            LinearLayout mBaseLayout = (LinearLayout) mContactNameLayout.getParent();

                            themeBaseLayout(pref, modRes, mBaseLayout, mBubbleInColour);
                        }
                    });


                    // Location sent as map preview
                    resparam.res.hookLayout("com.whatsapp", "layout", "conversation_row_location_left", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                            // Getting layouts on screen from XML
                            LinearLayout mContactNameLayout = liparam.view.findViewById(liparam.res.getIdentifier("name_in_group", "id", "com.whatsapp"));

                            // The small location preview is nested deeper, so the walk climbs
                            // three parents and each level is cast to LinearLayout.
                            LinearLayout mLimitWidthLayout = (LinearLayout) mContactNameLayout.getParent();
                            LinearLayout mLocationNotCropableLayout = (LinearLayout) mLimitWidthLayout.getParent();
                            LinearLayout mBaseLayout = (LinearLayout) mLocationNotCropableLayout.getParent();

                            // The bubble goes on the outermost of those three levels, so it covers
                            // the whole preview block.
                            themeBaseLayout(pref, modRes, mBaseLayout, mBubbleInColour);
                        }
                    });


                    // Location sent as large map preview
                    resparam.res.hookLayout("com.whatsapp", "layout", "conversation_row_location_left_large", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                            // Getting layouts on screen from XML
                            LinearLayout mContactNameLayout = liparam.view.findViewById(liparam.res.getIdentifier("name_in_group", "id", "com.whatsapp"));

                            // The large location layout needs only one step up, unlike the small
                            // preview.
                            LinearLayout mBaseLayout = (LinearLayout) mContactNameLayout.getParent();

                            themeBaseLayout(pref, modRes, mBaseLayout, mBubbleInColour);
                        }
                    });

                    // Chat videos
                    resparam.res.hookLayout("com.whatsapp", "layout", "conversation_row_video_left", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                            // Video rows pass "video", so the helper skips the caption lookup at
                            // child index 1 and moves only the header block.
                            addAvatarToImgVidBubble(liparam, pref, modRes, mBubbleInColour, "video");
                        }
                    });

                    // The target's incoming balloon drawable is resolved from the framework's
                    // transparent colour. Wherever its layouts use this name, nothing is drawn,
                    // and the backgrounds set by the hooks are the visible bubble. The replacement
                    // applies to every layout using the name, hooked or not.
                    resparam.res.setReplacement("com.whatsapp", "drawable", "balloon_incoming_normal", modRes.fwd(android.R.color.transparent));
                    // The extended incoming balloon drawable gets the same transparent
                    // replacement.
                    resparam.res.setReplacement("com.whatsapp", "drawable", "balloon_incoming_normal_ext", modRes.fwd(android.R.color.transparent));

                }
            }
        }
    }
}
