/*
 * When the theme engine is on, hooks the target app's conversation layout and restyles its message
 * entry row. The hint text takes the accent colour, and a stored list preference picks one of
 * eight footer styles that hide, blank out or reorder the attach button, text field and emoji
 * button. The accent colour is read once when the hook is registered, while the style value is
 * reread from the preferences on every inflation. Every style assumes the entry row holds those
 * three views at child positions 0, 1 and 2.
 */
package in.jallario.uwte.trial.conversationscreen;

import android.content.res.XModuleResources;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LayoutInflated;

import in.jallario.uwte.trial.R;
import in.jallario.uwte.trial.ThemeEngine;

public class ConversationScreenFooterMods {
    /**
     * Style ids matching the values stored by the footer-style list preference. A parsed value
     * outside 0 to 7 matches no case and leaves the row as inflated, apart from the hint colour.
     */
    private static final int mStock = 0;
    private static final int mEntryOnly = 1;
    private static final int mEmojiNEntry = 2;
    private static final int mEntryNCamera = 3;
    private static final int mEntryNEmoji = 4;
    private static final int mCameraNEntry = 5;
    private static final int mEmojiCameraEntry = 6;
    private static final int mEntryEmojiCamera = 7;


    public static void handleInitPackageResources(final XSharedPreferences pref, final XC_InitPackageResources.InitPackageResourcesParam initPackageResourcesParam) {

        if (initPackageResourcesParam.packageName.equals("com.whatsapp")) {

            // Created before the engine check, so it is built even when nothing gets hooked.
            final XModuleResources modRes = XModuleResources.createInstance(ThemeEngine.MODULE_PATH, initPackageResourcesParam.res);
            //----------------------------------------------|  Init - FooterMod  |----------------------------------------------

            if (pref.getBoolean("pref_key_activate_theme_engine", false)) {

                // Falls back to the module's accent colour resource when no colour was saved.
                final int mAccentColour = pref.getInt("pref_key_creative_theme_accent_colour", modRes.getColor(R.color.accent));

                //----------------------------------------------|  ConversationFooterStyle  |----------------------------------------------
                initPackageResourcesParam.res.hookLayout("com.whatsapp", "layout", "conversation", new XC_LayoutInflated() {
                    @Override
                    public void handleLayoutInflated(final LayoutInflatedParam liparam) throws Throwable {

                        //Entry-Layout
                        final LinearLayout entryLayout = (LinearLayout) liparam.view.findViewById(liparam.res.getIdentifier("input_layout_content", "id", "com.whatsapp"));
                        // Children are taken by position and cast. A layout whose first three
                        // children are not ImageButton, EditText and ImageButton in that order
                        // throws ClassCastException here.
                        final ImageButton mAttachButton = (ImageButton) entryLayout.getChildAt(0);
                        final EditText entryEditText = (EditText) entryLayout.getChildAt(1);
                        final ImageButton mEmojiN = (ImageButton) entryLayout.getChildAt(2);
                        // Applied in every style, including stock.
                        entryEditText.setHintTextColor(mAccentColour);
                        // Width 0 and height 48 in pixels, with weight 0; applied to the emoji
                        // button in a horizontal row, it leaves the button no width. One instance
                        // is shared, but only the emoji button ever receives it.
                        final LinearLayout.LayoutParams mLP = new LinearLayout.LayoutParams(0, 48);

                        //Style Selector
                        final int mFooterStyle = Integer.parseInt(pref.
                                getString("pref_key_conversation_footer_style_list", "0"));
                        // The style is stored as a string. The default "0" selects stock, and a
                        // non-numeric value makes parseInt throw.
                        switch (mFooterStyle) {
                            case mStock:
                                break;
                            // Hides the attach button and swaps the field background and the emoji
                            // image for a transparent 1x1 drawable, so only the text field remains
                            // visible.
                            case mEntryOnly:
                                mAttachButton.setVisibility(View.GONE);
                                entryEditText.setPadding(4, 4, 8, 4);
                                entryEditText.setGravity(Gravity.CENTER_VERTICAL);
                                entryEditText.setBackground(modRes.getDrawable(R.drawable.transparent_png_one_x_one));
                                mEmojiN.setImageDrawable(modRes.getDrawable(R.drawable.transparent_png_one_x_one));
                                mEmojiN.setLayoutParams(mLP);
                                break;
                            case mEmojiNEntry:
                                mEmojiN.setImageDrawable(modRes.getDrawable(R.drawable.transparent_png_one_x_one));
                                mEmojiN.setLayoutParams(mLP);
                                break;
                            case mEntryNCamera:
                                mAttachButton.setVisibility(View.GONE);
                                entryEditText.setPadding(4, 4, 8, 4);
                                entryEditText.setGravity(Gravity.CENTER_VERTICAL);
                                entryEditText.setBackground(modRes.getDrawable(R.drawable.transparent_png_one_x_one));
                                break;
                            case mEntryNEmoji:
                                // Views must be removed before being re-added, since addView
                                // rejects a view that still has a parent. Tracing from [attach,
                                // field, emoji]: the two removals leave [emoji], then the inserts
                                // give [field, attach, emoji].
                                entryLayout.removeView(mAttachButton);
                                entryLayout.removeView(entryEditText);
                                entryLayout.addView(entryEditText, 0);
                                entryLayout.addView(mAttachButton, 1);
                                entryEditText.setPadding(4, 4, 8, 4);
                                mEmojiN.setImageDrawable(modRes.getDrawable(R.drawable.transparent_png_one_x_one));
                                mEmojiN.setLayoutParams(mLP);
                                break;
                            case mCameraNEntry:
                                mAttachButton.setVisibility(View.GONE);
                                // Tracing from [attach, field, emoji]: the two removals leave
                                // [attach], and inserting at 1 then at 2 gives [attach, emoji,
                                // field], with attach hidden.
                                entryLayout.removeView(entryEditText);
                                entryLayout.removeView(mEmojiN);
                                entryLayout.addView(mEmojiN, 1);
                                entryLayout.addView(entryEditText, 2);
                                entryEditText.setPadding(4, 4, 8, 4);
                                entryEditText.setGravity(Gravity.CENTER_VERTICAL);
                                entryEditText.setBackground(modRes.getDrawable(R.drawable.transparent_png_one_x_one));
                                break;
                            case mEmojiCameraEntry:
                                // Same reorder as the style above, but the attach button stays
                                // visible and the field keeps its background.
                                entryLayout.removeView(entryEditText);
                                entryLayout.removeView(mEmojiN);
                                entryLayout.addView(mEmojiN, 1);
                                entryLayout.addView(entryEditText, 2);
                                break;
                            case mEntryEmojiCamera:
                                // Same reorder as mEntryNEmoji, giving [field, attach, emoji], but
                                // the emoji button keeps its image and size.
                                entryLayout.removeView(mAttachButton);
                                entryLayout.removeView(entryEditText);
                                entryLayout.addView(entryEditText, 0);
                                entryLayout.addView(mAttachButton, 1);
                                entryEditText.setPadding(4, 4, 8, 4);
                                break;
                        }
                    }
                });
            }
        }
    }
}
