/*
 * Adds an optional avatar beside outgoing WhatsApp messages and themes the outgoing bubble, all
 * through Xposed resource and layout hooks. When WhatsApp's resources initialise with both the
 * theme-engine and show-own-avatar preferences on, it blanks WhatsApp's two outgoing balloon
 * drawables and hooks nine outgoing row layouts. The text-row hook decodes the chosen picture or a
 * bundled default and crops it to a density-sized circle. It stores the result in the static
 * myAvatar and rewraps the bubble beside an ImageView. The image-row hook reuses that myAvatar, so
 * image rows only gain an avatar after a text row has set one; the other rows only get a
 * background. Every background comes from a style switch that maps a preference to a module
 * drawable, optionally tinted with a colour read once at init.
 */
package in.jallario.uwte.trial.conversationscreen;

import android.content.Context;
import android.content.res.XModuleResources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LayoutInflated;

import in.jallario.uwte.trial.R;
import in.jallario.uwte.trial.ThemeEngine;

/**
 * Covers the deprecated calls used below, such as the single-argument XModuleResources.getDrawable
 * and the BitmapDrawable constructor that takes only a Bitmap.
 */
@SuppressWarnings("deprecation")
public class ConversationScreenOwnAvatarMods {

    /**
     * Rounded avatar written by the text-row hook on every inflation and read by
     * addAvatarToImgBubble. Being static, it is shared by all hooked rows and replaced each time a
     * text row inflates. Null means no avatar is shown, either because the chosen file failed to
     * decode or because no text row has been inflated yet in this process.
     */
    static Drawable myAvatar;
    /**
     * Values of the "pref_key_bubble_outgoing_style" preference once parsed as an integer. Each
     * even value picks a plain bubble drawable and the next odd value picks the same drawable with
     * the optional colour tint. A value outside 0 to 17 matches no case in the style switches, so
     * the background is left as inflated.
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
     * Picks the avatar edge length in pixels from the screen density by matching the density's
     * exact string form against six buckets. For density 2.0 the string "2.0" gives 80, and for
     * 3.0 it gives 96. A density not listed, such as 2.625, falls through and keeps the default
     * 64, the same as the 1.5 bucket. The value serves as the bitmap size, the ImageView size and
     * the minimum row height, so these always agree.
     */
    private static int getSize(final XC_LayoutInflated.LayoutInflatedParam liparam) {
        int size = 64;
        // Matching on String.valueOf of the float only hits densities whose decimal form is
        // exactly one of the case labels.
        switch (String.valueOf(liparam.view.getContext().getResources().getDisplayMetrics().density)) {
            case "0.75":
                size = 32;
                break;
            case "1.0":
                size = 48;
                break;
            case "1.5":
                size = 64;
                break;
            case "2.0":
                size = 80;
                break;
            case "3.0":
                size = 96;
                break;
            case "4.0":
                size = 112;
                break;
        }
        return size;
    }

    /**
     * Produces a round avatar on a transparent ARGB_8888 square of getSize pixels. The whole
     * source rectangle is stretched into the square, so a non-square photo is scaled unevenly
     * rather than cropped. Everything outside the inscribed circle is clipped away.
     */
    private static Bitmap getRoundedShape(Bitmap sourceBitmap, XC_LayoutInflated.LayoutInflatedParam liparam) {
        int targetWidth = getSize(liparam);
        int targetHeight = getSize(liparam);
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
                targetHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        // Example: with an 80-pixel target the centre is at (39.5, 39.5) and the radius is 40, so
        // the circle touches every edge of the square.
        path.addCircle(((float) targetWidth - 1) / 2,
                ((float) targetHeight - 1) / 2,
                (Math.min(((float) targetWidth),
                        ((float) targetHeight)) / 2),
                Path.Direction.CCW);

        // The clip has to be set before drawing; pixels outside the circle are never written and
        // stay fully transparent.
        canvas.clipPath(path);
        canvas.drawBitmap(sourceBitmap,
                new Rect(0, 0, sourceBitmap.getWidth(),
                        sourceBitmap.getHeight()),
                new Rect(0, 0, targetWidth,
                        targetHeight), null);
        return targetBitmap;
    }

    /**
     * Entry point for the resource-init callback. All hook closures capture pref, modRes and
     * mBubbleOutColour from this call, so the tint colour is fixed here and not re-read on each
     * inflation.
     */
    public static void handleInitPackageResources(final XSharedPreferences pref, final XC_InitPackageResources.InitPackageResourcesParam resparam) {
        // Every other package is ignored; the hooks below only ever target WhatsApp's resources.
        if (resparam.packageName.equals("com.whatsapp"))
        {
            // Module resources are created against WhatsApp's resources so that modRes.fwd can
            // produce replacements WhatsApp's resource table accepts.
            final XModuleResources modRes = XModuleResources.createInstance(ThemeEngine.MODULE_PATH, resparam.res);
            if(pref.getBoolean("pref_key_activate_theme_engine", false))
            {
                // When the user never picked a colour, the module's own bubble_out colour resource
                // is the fallback.
                final int mBubbleOutColour = pref.getInt("pref_key_creative_theme_bubble_out_colour", modRes.getColor(R.color.bubble_out));
                // Only with this preference on are the balloons blanked and the rows hooked; with
                // it off, nothing in this file changes WhatsApp.
                if(pref.getBoolean("pref_key_creative_theme_bubble_show_own_dp", false))
                {
                    // Both outgoing balloon drawables are forwarded to the system transparent
                    // colour so WhatsApp's own bubble no longer shows. The visible bubble is then
                    // the background each hook sets on its row.
                    resparam.res.setReplacement("com.whatsapp", "drawable", "balloon_outgoing_normal", modRes.fwd(android.R.color.transparent));
                    resparam.res.setReplacement("com.whatsapp", "drawable", "balloon_outgoing_normal_ext", modRes.fwd(android.R.color.transparent));

                    // Runs on every inflation of an outgoing text row, not once, so the avatar is
                    // decoded and rounded again for each row.
                    resparam.res.hookLayout("com.whatsapp", "layout", "conversation_row_text_right", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(XC_LayoutInflated.LayoutInflatedParam liparam) throws Throwable {

                            // The path is read at inflation time; the literal "default" selects
                            // the bundled avatar_contact drawable instead of a file.
                            String ownDPPath = pref.getString("pref_key_own_dp_path", "default");
                            Bitmap finalBitmap;
                            if(ownDPPath.equals("default"))
                            {
                                // The cast requires the bundled drawable to be a BitmapDrawable.
                                finalBitmap = ((BitmapDrawable) modRes.getDrawable(R.drawable.avatar_contact)).getBitmap();
                                myAvatar = new BitmapDrawable(getRoundedShape(finalBitmap, liparam));
                            }
                            else
                            {
                                // decodeFile returns null for a missing or undecodable file;
                                // myAvatar then becomes null and the row only gets a bubble
                                // background.
                                finalBitmap = BitmapFactory.decodeFile(ownDPPath);
                                myAvatar = finalBitmap != null ? new BitmapDrawable(getRoundedShape(finalBitmap, liparam)) : null;
                            }

                            LinearLayout avatarLayout;
                            LinearLayout textMsgLayout;
                            // main_layout is the row container; its first child is taken below as
                            // the bubble's FrameLayout.
                            avatarLayout = (LinearLayout) liparam.view.findViewById(liparam.res.getIdentifier("main_layout", "id", "com.whatsapp"));
                            if(myAvatar != null)
                            {
                                Context context = liparam.view.getContext();

                                FrameLayout mainBubbleLayout = (FrameLayout)avatarLayout.getChildAt(0);
                                // The text content is looked up by id rather than by index, so its
                                // position inside main_layout does not matter.
                                View textContentLayout = liparam.view.findViewById(liparam.res.getIdentifier("text_content_layout", "id", "com.whatsapp"));
                                // Both views are detached before being added to the new column,
                                // because Android throws IllegalStateException when a view that
                                // still has a parent is added elsewhere.
                                avatarLayout.removeView(mainBubbleLayout);
                                avatarLayout.removeView(textContentLayout);

                                // New horizontal row that will hold the avatar and the message
                                // column side by side inside main_layout.
                                LinearLayout avatarAdder = new LinearLayout(context);
                                avatarAdder.setOrientation(LinearLayout.HORIZONTAL);
                                // On API 17 and later, right-to-left direction makes the
                                // horizontal row place its first child at the right edge, so the
                                // avatar added at index 0 ends up rightmost.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    avatarAdder.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                                }
                                // Vertical column that keeps the bubble frame above the text
                                // content, as they were stacked before.
                                textMsgLayout = new LinearLayout(context);
                                textMsgLayout.setOrientation(LinearLayout.VERTICAL);
                                ImageView profPicImageView = new ImageView(context);
                                // The same Drawable instance is set on each text row's ImageView
                                // until the next inflation replaces myAvatar.
                                profPicImageView.setImageDrawable(myAvatar);
                                LinearLayout.LayoutParams llAddParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                LinearLayout.LayoutParams llTxtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                // A fixed square of getSize pixels, the same size as the rounded
                                // bitmap, so the picture is shown at its own size.
                                LinearLayout.LayoutParams llAvatarParams = new LinearLayout.LayoutParams(getSize(liparam), getSize(liparam));

                                avatarAdder.setLayoutParams(llAddParams);
                                textMsgLayout.setLayoutParams(llTxtParams);
                                profPicImageView.setLayoutParams(llAvatarParams);

                                // Indices 0 and 1 keep the original order: bubble frame first,
                                // then text content.
                                textMsgLayout.addView(mainBubbleLayout, 0);
                                textMsgLayout.addView(textContentLayout, 1);
                                // Both branches give the same visual result, message on the left
                                // and avatar on the right. The first relies on the RTL direction
                                // set above; the second lists the children left to right by hand.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    avatarAdder.addView(profPicImageView, 0);
                                    avatarAdder.addView(textMsgLayout, 1);
                                }
                                else
                                {
                                    avatarAdder.addView(textMsgLayout, 0);
                                    avatarAdder.addView(profPicImageView, 1);
                                }
                                // The new row is appended as main_layout's only remaining content,
                                // since both original children were moved out.
                                avatarLayout.addView(avatarAdder);

                                // Each level of the new hierarchy gets at least the avatar's
                                // height, so a one-line message does not cut off the picture.
                                textMsgLayout.setMinimumHeight(getSize(liparam));
                                avatarAdder.setMinimumHeight(getSize(liparam));
                                avatarLayout.setMinimumHeight(getSize(liparam));
                                // The bubble goes on the new column that wraps the message, not on
                                // main_layout, so the avatar sits outside the bubble; this is the
                                // LinearLayout overload of themeMsgView.
                                themeMsgView(pref, modRes, textMsgLayout, mBubbleOutColour);
                            }
                            else
                            {
                                // Without an avatar the original layout is left as it was and only
                                // main_layout receives the bubble background.
                                themeBaseLayout(pref, modRes, avatarLayout, mBubbleOutColour);
                            }
                        }
                    });

                    // Image rows delegate to addAvatarToImgBubble, which uses whatever myAvatar
                    // the latest text-row inflation left behind.
                    resparam.res.hookLayout("com.whatsapp", "layout", "conversation_row_image_right", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(XC_LayoutInflated.LayoutInflatedParam liparam) throws Throwable {
                            addAvatarToImgBubble(liparam, pref, modRes, mBubbleOutColour);
                        }
                    });

                    // Audio rows never get an avatar: the RelativeLayout parent of picture_frame
                    // is themed through the RelativeLayout overload.
                    resparam.res.hookLayout("com.whatsapp", "layout", "conversation_row_audio_right", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(final XC_LayoutInflated.LayoutInflatedParam liparam) throws Throwable {

                            FrameLayout frm = (FrameLayout) liparam.view.findViewById(liparam.res.getIdentifier("picture_frame", "id", "com.whatsapp"));
                            RelativeLayout rl = (RelativeLayout) frm.getParent();
                            themeBaseLayout(pref, modRes, rl, mBubbleOutColour);
                        }
                    });

                    // Same walk as the audio row: picture_frame's parent is cast to RelativeLayout
                    // and receives the bubble.
                    resparam.res.hookLayout("com.whatsapp", "layout", "conversation_row_voice_note_right", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(final XC_LayoutInflated.LayoutInflatedParam liparam) throws Throwable {

                            FrameLayout frm = (FrameLayout) liparam.view.findViewById(liparam.res.getIdentifier("picture_frame", "id", "com.whatsapp"));
                            RelativeLayout rl = (RelativeLayout) frm.getParent();
                            themeBaseLayout(pref, modRes, rl, mBubbleOutColour);
                        }
                    });

                    // contact_card is a LinearLayout whose RelativeLayout parent takes the bubble
                    // background.
                    resparam.res.hookLayout("com.whatsapp", "layout", "conversation_row_contact_right", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(final XC_LayoutInflated.LayoutInflatedParam liparam) throws Throwable {

                            LinearLayout ll = (LinearLayout) liparam.view.findViewById(liparam.res.getIdentifier("contact_card", "id", "com.whatsapp"));
                            RelativeLayout rl = (RelativeLayout) ll.getParent();
                            themeBaseLayout(pref, modRes, rl, mBubbleOutColour);
                        }
                    });

                    // For documents the bubble sits two levels up: message_info_holder, then its
                    // FrameLayout parent, then that frame's LinearLayout parent.
                    resparam.res.hookLayout("com.whatsapp", "layout", "conversation_row_document_right", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(final XC_LayoutInflated.LayoutInflatedParam liparam) throws Throwable {

                            LinearLayout ll = (LinearLayout) liparam.view.findViewById(liparam.res.getIdentifier("message_info_holder", "id", "com.whatsapp"));
                            FrameLayout rl = (FrameLayout) ll.getParent();
                            themeBaseLayout(pref, modRes, (LinearLayout) rl.getParent(), mBubbleOutColour);
                        }
                    });

                    // In the normal location row the view that gets the background is two
                    // LinearLayout levels above map_frame.
                    resparam.res.hookLayout("com.whatsapp", "layout", "conversation_row_location_right", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(final XC_LayoutInflated.LayoutInflatedParam liparam) throws Throwable {

                            FrameLayout fl = (FrameLayout) liparam.view.findViewById(liparam.res.getIdentifier("map_frame", "id", "com.whatsapp"));
                            themeBaseLayout(pref, modRes, (LinearLayout) ((LinearLayout) fl.getParent()).getParent(), mBubbleOutColour);

                        }
                    });

                    // In the large location row map_frame's direct LinearLayout parent gets the
                    // background, one level fewer than the normal row.
                    resparam.res.hookLayout("com.whatsapp", "layout", "conversation_row_location_right_large", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(final XC_LayoutInflated.LayoutInflatedParam liparam) throws Throwable {

                            FrameLayout fl = (FrameLayout) liparam.view.findViewById(liparam.res.getIdentifier("map_frame", "id", "com.whatsapp"));
                            themeBaseLayout(pref, modRes, (LinearLayout) fl.getParent(), mBubbleOutColour);

                        }
                    });

                    // The video thumb's FrameLayout parent is taken, and the bubble is set on that
                    // frame's LinearLayout parent.
                    resparam.res.hookLayout("com.whatsapp", "layout", "conversation_row_video_right", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(final XC_LayoutInflated.LayoutInflatedParam liparam) throws Throwable {

                            FrameLayout fl = (FrameLayout) liparam.view.findViewById(liparam.res.getIdentifier("thumb", "id", "com.whatsapp")).getParent();
                            themeBaseLayout(pref, modRes, (LinearLayout) fl.getParent(), mBubbleOutColour);

                        }
                    });
                }
            }
        }
    }

    /**
     * Sets the bubble background on a LinearLayout row container from the style preference. For
     * style 5 it loads bubble_out_01 and, only if the colour checkbox preference is also true,
     * tints it with SRC_IN. That mode keeps the drawable's alpha shape but paints every visible
     * pixel in mBubbleOutColour. A non-numeric style string makes Integer.parseInt throw
     * NumberFormatException.
     */
    private static void themeBaseLayout(XSharedPreferences pref, XModuleResources modRes, LinearLayout baseLayoutOut, int mBubbleOutColour) {
        // The style is parsed afresh on every call; the default "0" selects the plain stock
        // bubble.
        switch (Integer.parseInt(pref.getString("pref_key_bubble_outgoing_style", "0"))) {
            case mStock:
                baseLayoutOut.setBackground(modRes.getDrawable(R.drawable.bubble_out_stock));
                break;
            case mStockWithColour:
                // Declared in this case, and by Java's switch scoping reused through plain
                // assignment in the later colour cases.
                Drawable bubbleOut = modRes.getDrawable(R.drawable.bubble_out_stock);
                // With the checkbox off, each colour style looks the same as its plain
                // counterpart.
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                baseLayoutOut.setBackground(bubbleOut);
                break;
            case mStockOutline:
                baseLayoutOut.setBackground(modRes.getDrawable(R.drawable.bubble_out_stock_trans));
                break;
            case mStockOutlineWithColour:
                bubbleOut = modRes.getDrawable(R.drawable.bubble_out_stock_trans);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                baseLayoutOut.setBackground(bubbleOut);
                break;
            case mStockOld:
                baseLayoutOut.setBackground(modRes.getDrawable(R.drawable.bubble_out_stock_old));
                break;
            case mStockOldWithColour:
                bubbleOut = modRes.getDrawable(R.drawable.bubble_out_stock_old);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                baseLayoutOut.setBackground(bubbleOut);
                break;
            case mLG1:
                baseLayoutOut.setBackground(modRes.getDrawable(R.drawable.bubble_out_01));
                break;
            case mLG1WithColour:
                bubbleOut = modRes.getDrawable(R.drawable.bubble_out_01);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                baseLayoutOut.setBackground(bubbleOut);
                break;
            case mLG2:
                baseLayoutOut.setBackground(modRes.getDrawable(R.drawable.bubble_out_02));
                break;
            case mLG2WithColour:
                bubbleOut = modRes.getDrawable(R.drawable.bubble_out_02);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                baseLayoutOut.setBackground(bubbleOut);
                break;
            case mHangouts:
                baseLayoutOut.setBackground(modRes.getDrawable(R.drawable.bubble_out_hangouts));
                break;
            case mHangoutsWithColour:
                bubbleOut = modRes.getDrawable(R.drawable.bubble_out_hangouts);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                baseLayoutOut.setBackground(bubbleOut);
                break;
            case mWaMod:
                baseLayoutOut.setBackground(modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_outgoing_normal));
                break;
            case mWaModWithColour:
                bubbleOut = modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_outgoing_normal);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                baseLayoutOut.setBackground(bubbleOut);
                break;
            case mFbMBalloon:
                baseLayoutOut.setBackground(modRes.getDrawable(R.drawable.fbm_balloon_outgoing_normal));
                break;
            case mFbMBalloonWithColour:
                bubbleOut = modRes.getDrawable(R.drawable.fbm_balloon_outgoing_normal);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                baseLayoutOut.setBackground(bubbleOut);
                break;
            case mCrayon:
                baseLayoutOut.setBackground(modRes.getDrawable(R.drawable.altcr_balloon_outgoing_normal));
                break;
            case mCrayonWithColour:
                bubbleOut = modRes.getDrawable(R.drawable.altcr_balloon_outgoing_normal);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                baseLayoutOut.setBackground(bubbleOut);
                break;
        }
    }

    /**
     * Same mapping and tint rule as the LinearLayout version, for the audio, voice-note and
     * contact rows, whose bubble container is a RelativeLayout.
     */
    private static void themeBaseLayout(XSharedPreferences pref, XModuleResources modRes, RelativeLayout baseLayoutOut, int mBubbleOutColour) {
        switch (Integer.parseInt(pref.getString("pref_key_bubble_outgoing_style", "0"))) {
            case mStock:
                baseLayoutOut.setBackground(modRes.getDrawable(R.drawable.bubble_out_stock));
                break;
            case mStockWithColour:
                Drawable bubbleOut = modRes.getDrawable(R.drawable.bubble_out_stock);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                baseLayoutOut.setBackground(bubbleOut);
                break;
            case mStockOutline:
                baseLayoutOut.setBackground(modRes.getDrawable(R.drawable.bubble_out_stock_trans));
                break;
            case mStockOutlineWithColour:
                bubbleOut = modRes.getDrawable(R.drawable.bubble_out_stock_trans);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                baseLayoutOut.setBackground(bubbleOut);
                break;
            case mStockOld:
                baseLayoutOut.setBackground(modRes.getDrawable(R.drawable.bubble_out_stock_old));
                break;
            case mStockOldWithColour:
                bubbleOut = modRes.getDrawable(R.drawable.bubble_out_stock_old);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                baseLayoutOut.setBackground(bubbleOut);
                break;
            case mLG1:
                baseLayoutOut.setBackground(modRes.getDrawable(R.drawable.bubble_out_01));
                break;
            case mLG1WithColour:
                bubbleOut = modRes.getDrawable(R.drawable.bubble_out_01);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                baseLayoutOut.setBackground(bubbleOut);
                break;
            case mLG2:
                baseLayoutOut.setBackground(modRes.getDrawable(R.drawable.bubble_out_02));
                break;
            case mLG2WithColour:
                bubbleOut = modRes.getDrawable(R.drawable.bubble_out_02);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                baseLayoutOut.setBackground(bubbleOut);
                break;
            case mHangouts:
                baseLayoutOut.setBackground(modRes.getDrawable(R.drawable.bubble_out_hangouts));
                break;
            case mHangoutsWithColour:
                bubbleOut = modRes.getDrawable(R.drawable.bubble_out_hangouts);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                baseLayoutOut.setBackground(bubbleOut);
                break;
            case mWaMod:
                baseLayoutOut.setBackground(modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_outgoing_normal));
                break;
            case mWaModWithColour:
                bubbleOut = modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_outgoing_normal);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                baseLayoutOut.setBackground(bubbleOut);
                break;
            case mFbMBalloon:
                baseLayoutOut.setBackground(modRes.getDrawable(R.drawable.fbm_balloon_outgoing_normal));
                break;
            case mFbMBalloonWithColour:
                bubbleOut = modRes.getDrawable(R.drawable.fbm_balloon_outgoing_normal);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                baseLayoutOut.setBackground(bubbleOut);
                break;
            case mCrayon:
                baseLayoutOut.setBackground(modRes.getDrawable(R.drawable.altcr_balloon_outgoing_normal));
                break;
            case mCrayonWithColour:
                bubbleOut = modRes.getDrawable(R.drawable.altcr_balloon_outgoing_normal);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                baseLayoutOut.setBackground(bubbleOut);
                break;
        }
    }

    /**
     * FrameLayout variant of the same style mapping, used by the image row: on its base frame when
     * there is no avatar, and on the new wrapper frame when there is one.
     */
    private static void themeMsgView(XSharedPreferences pref, XModuleResources modRes, FrameLayout msgView, int mBubbleOutColour) {
        switch (Integer.parseInt(pref.getString("pref_key_bubble_outgoing_style", "0"))) {
            case mStock:
                msgView.setBackground(modRes.getDrawable(R.drawable.bubble_out_stock));
                break;
            case mStockWithColour:
                Drawable bubbleOut = modRes.getDrawable(R.drawable.bubble_out_stock);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                msgView.setBackground(bubbleOut);
                break;
            case mStockOutline:
                msgView.setBackground(modRes.getDrawable(R.drawable.bubble_out_stock_trans));
                break;
            case mStockOutlineWithColour:
                bubbleOut = modRes.getDrawable(R.drawable.bubble_out_stock_trans);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                msgView.setBackground(bubbleOut);
                break;
            case mStockOld:
                msgView.setBackground(modRes.getDrawable(R.drawable.bubble_out_stock_old));
                break;
            case mStockOldWithColour:
                bubbleOut = modRes.getDrawable(R.drawable.bubble_out_stock_old);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                msgView.setBackground(bubbleOut);
                break;
            case mLG1:
                msgView.setBackground(modRes.getDrawable(R.drawable.bubble_out_01));
                break;
            case mLG1WithColour:
                bubbleOut = modRes.getDrawable(R.drawable.bubble_out_01);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                msgView.setBackground(bubbleOut);
                break;
            case mLG2:
                msgView.setBackground(modRes.getDrawable(R.drawable.bubble_out_02));
                break;
            case mLG2WithColour:
                bubbleOut = modRes.getDrawable(R.drawable.bubble_out_02);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                msgView.setBackground(bubbleOut);
                break;
            case mHangouts:
                msgView.setBackground(modRes.getDrawable(R.drawable.bubble_out_hangouts));
                break;
            case mHangoutsWithColour:
                bubbleOut = modRes.getDrawable(R.drawable.bubble_out_hangouts);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                msgView.setBackground(bubbleOut);
                break;
            case mWaMod:
                msgView.setBackground(modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_outgoing_normal));
                break;
            case mWaModWithColour:
                bubbleOut = modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_outgoing_normal);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                msgView.setBackground(bubbleOut);
                break;
            case mFbMBalloon:
                msgView.setBackground(modRes.getDrawable(R.drawable.fbm_balloon_outgoing_normal));
                break;
            case mFbMBalloonWithColour:
                bubbleOut = modRes.getDrawable(R.drawable.fbm_balloon_outgoing_normal);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                msgView.setBackground(bubbleOut);
                break;
            case mCrayon:
                msgView.setBackground(modRes.getDrawable(R.drawable.altcr_balloon_outgoing_normal));
                break;
            case mCrayonWithColour:
                bubbleOut = modRes.getDrawable(R.drawable.altcr_balloon_outgoing_normal);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                msgView.setBackground(bubbleOut);
                break;
        }
    }

    /**
     * LinearLayout variant whose only caller is the text row, which passes its new message column;
     * cases and tint rule match themeBaseLayout.
     */
    private static void themeMsgView(XSharedPreferences pref, XModuleResources modRes, LinearLayout msgView, int mBubbleOutColour) {
        switch (Integer.parseInt(pref.getString("pref_key_bubble_outgoing_style", "0"))) {
            case mStock:
                msgView.setBackground(modRes.getDrawable(R.drawable.bubble_out_stock));
                break;
            case mStockWithColour:
                Drawable bubbleOut = modRes.getDrawable(R.drawable.bubble_out_stock);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                msgView.setBackground(bubbleOut);
                break;
            case mStockOutline:
                msgView.setBackground(modRes.getDrawable(R.drawable.bubble_out_stock_trans));
                break;
            case mStockOutlineWithColour:
                bubbleOut = modRes.getDrawable(R.drawable.bubble_out_stock_trans);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                msgView.setBackground(bubbleOut);
                break;
            case mStockOld:
                msgView.setBackground(modRes.getDrawable(R.drawable.bubble_out_stock_old));
                break;
            case mStockOldWithColour:
                bubbleOut = modRes.getDrawable(R.drawable.bubble_out_stock_old);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                msgView.setBackground(bubbleOut);
                break;
            case mLG1:
                msgView.setBackground(modRes.getDrawable(R.drawable.bubble_out_01));
                break;
            case mLG1WithColour:
                bubbleOut = modRes.getDrawable(R.drawable.bubble_out_01);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                msgView.setBackground(bubbleOut);
                break;
            case mLG2:
                msgView.setBackground(modRes.getDrawable(R.drawable.bubble_out_02));
                break;
            case mLG2WithColour:
                bubbleOut = modRes.getDrawable(R.drawable.bubble_out_02);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                msgView.setBackground(bubbleOut);
                break;
            case mHangouts:
                msgView.setBackground(modRes.getDrawable(R.drawable.bubble_out_hangouts));
                break;
            case mHangoutsWithColour:
                bubbleOut = modRes.getDrawable(R.drawable.bubble_out_hangouts);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                msgView.setBackground(bubbleOut);
                break;
            case mWaMod:
                msgView.setBackground(modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_outgoing_normal));
                break;
            case mWaModWithColour:
                bubbleOut = modRes.getDrawable(R.drawable.wamod_style_bubble_rounded_balloon_outgoing_normal);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                msgView.setBackground(bubbleOut);
                break;
            case mFbMBalloon:
                msgView.setBackground(modRes.getDrawable(R.drawable.fbm_balloon_outgoing_normal));
                break;
            case mFbMBalloonWithColour:
                bubbleOut = modRes.getDrawable(R.drawable.fbm_balloon_outgoing_normal);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                msgView.setBackground(bubbleOut);
                break;
            case mCrayon:
                msgView.setBackground(modRes.getDrawable(R.drawable.altcr_balloon_outgoing_normal));
                break;
            case mCrayonWithColour:
                bubbleOut = modRes.getDrawable(R.drawable.altcr_balloon_outgoing_normal);
                if (pref.getBoolean("pref_key_creative_theme_bubble_out_colour_checkbox", false))
                    bubbleOut.setColorFilter(mBubbleOutColour, PorterDuff.Mode.SRC_IN);
                msgView.setBackground(bubbleOut);
                break;
        }
    }

    /**
     * Image-row counterpart of the text-row rewrap. It walks up from image_holder to its
     * LinearLayout bubble and then to the FrameLayout base; without an avatar only the base is
     * themed. Otherwise the bubble and the base's second child move into a new frame placed beside
     * an ImageView of myAvatar, in the same right-aligned order as text rows.
     */
    private static void addAvatarToImgBubble(XC_LayoutInflated.LayoutInflatedParam liparam, XSharedPreferences pref, XModuleResources modRes, int mBubbleOutColour) {
        FrameLayout imgLayout = (FrameLayout) liparam.view.findViewById(liparam.res.getIdentifier("image_holder", "id", "com.whatsapp"));
        LinearLayout mainBubbleLayout = (LinearLayout) imgLayout.getParent();
        FrameLayout base = (FrameLayout)mainBubbleLayout.getParent();
        // myAvatar is only written by the text-row hook, so an image row inflated before any text
        // row, or after a failed decode, takes this branch.
        if (myAvatar == null) {
            // The FrameLayout overload is chosen here because base is a FrameLayout.
            themeMsgView(pref, modRes, base, mBubbleOutColour);
            return;
        }
        Context context = liparam.view.getContext();

        // The second child is fetched before either removal, since removing a child shifts the
        // indices of those after it.
        LinearLayout rowButtonsLayout = (LinearLayout) base.getChildAt(1);
        // Both views are detached first, because a view that still has a parent cannot be added to
        // another.
        base.removeView(mainBubbleLayout);
        base.removeView(rowButtonsLayout);

        // As in the text row, RTL direction on API 17 and later puts the first child, the avatar,
        // at the right edge.
        LinearLayout avatarAdder = new LinearLayout(context);
        avatarAdder.setOrientation(LinearLayout.HORIZONTAL);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            avatarAdder.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        // Here the wrapper is a FrameLayout, not a vertical column as in the text row, so the
        // bubble and the second child are drawn overlapping rather than stacked.
        FrameLayout textMsgLayout = new FrameLayout(context);
        ImageView profPicImageView = new ImageView(context);
        // Shares the Drawable that the text-row hook last stored.
        profPicImageView.setImageDrawable(myAvatar);
        LinearLayout.LayoutParams llAddParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams flTxtParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams llAvatarParams = new LinearLayout.LayoutParams(getSize(liparam), getSize(liparam));

        avatarAdder.setLayoutParams(llAddParams);
        textMsgLayout.setLayoutParams(flTxtParams);
        profPicImageView.setLayoutParams(llAvatarParams);

        textMsgLayout.addView(mainBubbleLayout, 0);
        textMsgLayout.addView(rowButtonsLayout, 1);
        // Both branches give the avatar on the right and the message frame to its left, by layout
        // direction or by explicit order.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            avatarAdder.addView(profPicImageView, 0);
            avatarAdder.addView(textMsgLayout, 1);
        }
        else
        {
            avatarAdder.addView(textMsgLayout, 0);
            avatarAdder.addView(profPicImageView, 1);
        }
        // The new row is appended to base after its original children were moved out.
        base.addView(avatarAdder);

        // Minimum heights match the avatar size so a small image row is never shorter than the
        // picture.
        textMsgLayout.setMinimumHeight(getSize(liparam));
        avatarAdder.setMinimumHeight(getSize(liparam));
        base.setMinimumHeight(getSize(liparam));
        // The bubble background is set on the new wrapper frame, so the avatar stays outside the
        // bubble.
        themeMsgView(pref, modRes, textMsgLayout, mBubbleOutColour);
    }
}
