/*
 * Recolours the app in package com.whatsapp through Xposed resource hooks, and only when the theme
 * engine preference is on. It reads the chosen colours once from the module's shared preferences,
 * falling back to this module's own colour resources. It then registers colour replacements with
 * setReplacement, and layout callbacks that repaint views each time a listed layout is inflated.
 * The background branch picks a solid colour, a gradient or a decoded image for eleven screens.
 * Later blocks cover the primary, accent, card, text, list and divider colours, and three
 * per-screen handler classes (plus a Lollipop handler on one manufacturer) are called last with
 * the same preferences and parameters.
 */
package in.jallario.uwte.trial.centralapp;

import android.content.res.XModuleResources;
import android.content.res.XResources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LayoutInflated;

import in.jallario.uwte.trial.Common;
import in.jallario.uwte.trial.HomeActivity;
import in.jallario.uwte.trial.R;
import in.jallario.uwte.trial.ThemeEngine;
import in.jallario.uwte.trial.conversationscreen.ConversationScreenSamsungLollipopFixes;

/**
 * Has only a static entry point and no fields, so every colour the callbacks use lives in final
 * locals captured by the anonymous classes when the hooks are registered.
 */
public class CentralAppColours {
    /**
     * Runs once per resource initialisation of a package and does nothing unless both checks below
     * pass. Every hook it registers stays on param.res and fires on later inflations or resource
     * loads, not during this call. Colours captured here are fixed for those callbacks; a changed
     * colour preference reaches them only when this method runs again.
     */
    public static void handleInitPackageResources(final XSharedPreferences pref, final XC_InitPackageResources.InitPackageResourcesParam param) {
        // The package name must match exactly; every other package passes through untouched and
        // never pays for creating modRes.
        if (param.packageName.equals("com.whatsapp")) {
            // Module resources are built against the app's resources so this module's R.color and
            // R.drawable ids resolve; they supply the fallback colours below and the panel
            // drawables that the card colour tints.
            final XModuleResources modRes = XModuleResources.createInstance(ThemeEngine.MODULE_PATH, param.res);

            // Master switch, default false: while it is off, no colour is read, no hook is
            // registered and none of the handler classes at the end are called, so the app keeps
            // its stock look.
            if (pref.getBoolean("pref_key_activate_theme_engine", false)) {

                //  read the theme engine values
                final int mPrimaryColour = pref.getInt("pref_key_creative_theme_primary_colour", modRes.getColor(R.color.primary));
                // Each colour is an ARGB int; the second argument is used only when the key is
                // absent, so an unset preference yields the matching module colour rather than
                // zero.
                final int mAccentColour = pref.getInt("pref_key_creative_theme_accent_colour", modRes.getColor(R.color.accent));
                // First stop of every background gradient and the solid fill of the colour style;
                // the image style never uses it.
                final int mAppBGColor = pref.getInt("pref_key_creative_theme_app_bg_colour", modRes.getColor(R.color.white));
                // Used as the popup menu row background and as the SRC_IN tint of the six panel
                // drawables further down.
                final int mCardBGColor = pref.getInt("pref_key_creative_theme_card_bg_color", modRes.getColor(R.color.conversation_background));
                // Feeds the list_item_title replacement below, and only when its checkbox is on.
                final int listTitleColour = pref.getInt("pref_key_creative_theme_list_title_colour", modRes.getColor(R.color.list_item_title));
                // Feeds the list_item_sub_title replacement and is also painted directly on
                // contact picker rows.
                final int mListDescColour = pref.getInt("pref_key_creative_theme_list_desc_colour", modRes.getColor(R.color.list_item_sub_title));
                // Replaces divider_gray below when its checkbox is on.
                final int dividerColour = pref.getInt("pref_key_creative_theme_divider_colour", modRes.getColor(R.color.divider_gray));
                // The light and dark primary text colours replace the app's material text colours
                // of the same names under their own checkboxes.
                final int primaryTextLightColour = pref.getInt("pref_key_creative_theme_primary_text_light_colour", modRes.getColor(R.color.primary_text_default_material_light));
                final int primaryTextDarkColour = pref.getInt("pref_key_creative_theme_primary_text_dark_colour", modRes.getColor(R.color.primary_text_default_material_dark));
                // Falls back to the same module colour as primaryTextDarkColour, so with neither
                // preference set the two are equal; it paints popup menu text and the call rating
                // feedback text.
                final int mMenuTxtColour = pref.getInt("pref_key_creative_theme_menu_text_colour", modRes.getColor(R.color.primary_text_default_material_dark));

                // Darkens the primary colour by scaling each channel by 192/256, three quarters,
                // with integer division rounding down: a red of 200 gives 200*192/256 = 150, and
                // 255 gives 191. Color.rgb sets alpha to 255, so any transparency in the chosen
                // colour is dropped.
                final int darkPrimaryColour = Color.rgb(Color.red(mPrimaryColour) * 192 / 256, Color.green(mPrimaryColour) * 192 / 256, Color.blue(mPrimaryColour) * 192 / 256);
                // Darkened the same way; besides the accent-related resources, this shade also
                // becomes description_gray and both disabled text colours below.
                final int darkAccentColour = Color.rgb(Color.red(mAccentColour) * 192 / 256, Color.green(mAccentColour) * 192 / 256, Color.blue(mAccentColour) * 192 / 256);

                //  App Background
                switch (Integer.parseInt(pref.getString("pref_key_app_bg_style", "0"))) {
                    // The style preference is stored as a string and parsed here. Text that is not
                    // a number throws NumberFormatException and stops the rest of this method. A
                    // number other than 0 or 1 matches no case, leaving every screen background as
                    // the app draws it.
                    case 0:             //  Colour BG style

                        // The colour style does nothing unless this checkbox is on, so selecting
                        // style 0 alone changes no background.
                        if (pref.getBoolean("pref_key_creative_theme_app_bg_colour_checkbox", false)) {       //  if user activated the app bg colour pref
                            // The gradient checkbox chooses between two sets of eleven layout
                            // hooks. Both sets cover the same layouts and target views; they
                            // differ only in whether a GradientDrawable or a plain colour is set.
                            if (pref.getBoolean("pref_key_creative_theme_app_bg_gradient_colour_checkbox", false)) {
                                // Second gradient stop, read once at registration and falling back
                                // to the module primary colour; mAppBGColor is the first stop.
                                final int mAppBGGradientColour = pref.getInt("pref_key_creative_theme_app_bg_gradient_colour", modRes.getColor(R.color.primary));

                                //  home activity
                                param.res.hookLayout("com.whatsapp", "layout", "home", new XC_LayoutInflated() {
                                    // Runs on each inflation of the home layout. The orientation
                                    // is re-read from preferences on every call, while both
                                    // colours were fixed when the hook was registered.
                                    @Override
                                    public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                        // The app's view ids are resolved by name through
                                        // getIdentifier because they are not compiled into this
                                        // module; the home and contact picker layouts both carry a
                                        // view named pager.
                                        View pager = liparam.view.findViewById(liparam.res.getIdentifier("pager", "id", "com.whatsapp"));
                                        // gd stays null unless a case below assigns it.
                                        GradientDrawable gd = null;
                                        // Orientation mapping: 0 is top to bottom, 1 is left to
                                        // right, 2 is top-left to bottom-right. 100 is a two-stop
                                        // gradient of mAppBGColor with itself, which draws as a
                                        // solid colour. Any other value leaves gd null, and
                                        // setBackground(null) then removes the view's background.
                                        switch (Integer.parseInt(pref.getString("pref_key_creative_theme_app_bg_colour_gradient_orientation", "0"))) {
                                            case 0:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 1:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 2:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 100:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mAppBGColor, mAppBGColor});
                                                break;
                                        }
                                        // Every inflation builds its own GradientDrawable, so no
                                        // drawable state is shared between views or screens.
                                        pager.setBackground(gd);
                                    }
                                });

                                //  contact picker
                                param.res.hookLayout("com.whatsapp", "layout", "contact_picker", new XC_LayoutInflated() {
                                    @Override
                                    public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                        // Same pager lookup and orientation switch as the home
                                        // hook. All eleven gradient hooks carry their own copy of
                                        // this switch, so a new orientation value must be added to
                                        // each copy.
                                        View pager = liparam.view.findViewById(liparam.res.getIdentifier("pager", "id", "com.whatsapp"));
                                        GradientDrawable gd = null;
                                        switch (Integer.parseInt(pref.getString("pref_key_creative_theme_app_bg_colour_gradient_orientation", "0"))) {
                                            case 0:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 1:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 2:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 100:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mAppBGColor, mAppBGColor});
                                                break;
                                        }
                                        pager.setBackground(gd);
                                    }
                                });

                                //  archived conversation
                                param.res.hookLayout("com.whatsapp", "layout", "archived_conversations", new XC_LayoutInflated() {
                                    // Archived conversations paints a view named container instead
                                    // of a pager.
                                    @Override
                                    public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                        // The container is cast to FrameLayout before painting; a
                                        // container of another type throws ClassCastException
                                        // inside the callback.
                                        FrameLayout container = (FrameLayout) liparam.view.findViewById(liparam.res.getIdentifier("container", "id", "com.whatsapp"));
                                        GradientDrawable gd = null;
                                        switch (Integer.parseInt(pref.getString("pref_key_creative_theme_app_bg_colour_gradient_orientation", "0"))) {
                                            case 0:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 1:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 2:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 100:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mAppBGColor, mAppBGColor});
                                                break;
                                        }
                                        container.setBackground(gd);
                                    }
                                });

                                //  contact info
                                param.res.hookLayout("com.whatsapp", "layout", "contact_info", new XC_LayoutInflated() {
                                    // Contact info and group chat info paint only the view named
                                    // content, so anything outside it keeps the app's own
                                    // background.
                                    @Override
                                    public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                        View linearlayout = liparam.view.findViewById(liparam.res.getIdentifier("content", "id", "com.whatsapp"));
                                        GradientDrawable gd = null;
                                        switch (Integer.parseInt(pref.getString("pref_key_creative_theme_app_bg_colour_gradient_orientation", "0"))) {
                                            case 0:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 1:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 2:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 100:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mAppBGColor, mAppBGColor});
                                                break;
                                        }
                                        linearlayout.setBackground(gd);
                                    }
                                });

                                //  group chat info
                                param.res.hookLayout("com.whatsapp", "layout", "groupchat_info", new XC_LayoutInflated() {
                                    @Override
                                    public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                        // Same content-id lookup and gradient as the contact info
                                        // hook, applied to the group chat info layout.
                                        View linearlayout = liparam.view.findViewById(liparam.res.getIdentifier("content", "id", "com.whatsapp"));
                                        GradientDrawable gd = null;
                                        switch (Integer.parseInt(pref.getString("pref_key_creative_theme_app_bg_colour_gradient_orientation", "0"))) {
                                            case 0:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 1:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 2:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 100:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mAppBGColor, mAppBGColor});
                                                break;
                                        }
                                        linearlayout.setBackground(gd);
                                    }
                                });

                                //  contact call log
                                param.res.hookLayout("com.whatsapp", "layout", "contact_call_log", new XC_LayoutInflated() {
                                    // From this hook on, no child id is looked up.
                                    @Override
                                    public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                        // getRootView() climbs the parents of the inflated layout
                                        // to its topmost view, so the gradient covers that whole
                                        // tree rather than one named child.
                                        View view = liparam.view.getRootView();
                                        GradientDrawable gd = null;
                                        switch (Integer.parseInt(pref.getString("pref_key_creative_theme_app_bg_colour_gradient_orientation", "0"))) {
                                            case 0:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 1:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 2:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 100:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mAppBGColor, mAppBGColor});
                                                break;
                                        }
                                        view.setBackground(gd);
                                    }
                                });

                                //  message details
                                param.res.hookLayout("com.whatsapp", "layout", "message_details", new XC_LayoutInflated() {
                                    @Override
                                    public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                        // Message details uses the same root-view painting as the
                                        // call log hook.
                                        View view = liparam.view.getRootView();
                                        GradientDrawable gd = null;
                                        switch (Integer.parseInt(pref.getString("pref_key_creative_theme_app_bg_colour_gradient_orientation", "0"))) {
                                            case 0:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 1:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 2:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 100:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mAppBGColor, mAppBGColor});
                                                break;
                                        }
                                        view.setBackground(gd);
                                    }
                                });

                                //  create new group
                                param.res.hookLayout("com.whatsapp", "layout", "new_group", new XC_LayoutInflated() {
                                    // The new group screen paints its root view the same way.
                                    @Override
                                    public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                        View view = liparam.view.getRootView();
                                        GradientDrawable gd = null;
                                        switch (Integer.parseInt(pref.getString("pref_key_creative_theme_app_bg_colour_gradient_orientation", "0"))) {
                                            case 0:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 1:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 2:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 100:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mAppBGColor, mAppBGColor});
                                                break;
                                        }
                                        view.setBackground(gd);
                                    }
                                });

                                //  create status
                                param.res.hookLayout("com.whatsapp", "layout", "setstatus", new XC_LayoutInflated() {
                                    // The status screen paints its root view the same way.
                                    @Override
                                    public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                        View view = liparam.view.getRootView();
                                        GradientDrawable gd = null;
                                        switch (Integer.parseInt(pref.getString("pref_key_creative_theme_app_bg_colour_gradient_orientation", "0"))) {
                                            case 0:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 1:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 2:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 100:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mAppBGColor, mAppBGColor});
                                                break;
                                        }
                                        view.setBackground(gd);
                                    }
                                });

                                //  profile info
                                param.res.hookLayout("com.whatsapp", "layout", "profile_info", new XC_LayoutInflated() {
                                    // The profile info screen paints its root view the same way.
                                    @Override
                                    public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                        View view = liparam.view.getRootView();
                                        GradientDrawable gd = null;
                                        switch (Integer.parseInt(pref.getString("pref_key_creative_theme_app_bg_colour_gradient_orientation", "0"))) {
                                            case 0:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 1:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 2:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 100:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mAppBGColor, mAppBGColor});
                                                break;
                                        }
                                        view.setBackground(gd);
                                    }
                                });

                                //  starred messages
                                param.res.hookLayout("com.whatsapp", "layout", "starred_messages", new XC_LayoutInflated() {
                                    @Override
                                    public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                        // The root is cast to FrameLayout even though
                                        // setBackground is declared on View. The cast therefore
                                        // only acts as a type check, throwing ClassCastException
                                        // when the root is of another type.
                                        FrameLayout view = (FrameLayout) liparam.view.getRootView();
                                        GradientDrawable gd = null;
                                        switch (Integer.parseInt(pref.getString("pref_key_creative_theme_app_bg_colour_gradient_orientation", "0"))) {
                                            case 0:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 1:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 2:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{mAppBGColor, mAppBGGradientColour});
                                                break;
                                            case 100:
                                                gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mAppBGColor, mAppBGColor});
                                                break;
                                        }
                                        view.setBackground(gd);
                                    }
                                });
                            } else {
                                //  home activity
                                param.res.hookLayout("com.whatsapp", "layout", "home", new XC_LayoutInflated() {
                                    @Override
                                    public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                        // Solid variant: setBackgroundColor replaces the pager's
                                        // existing background with a single colour, and no
                                        // orientation preference is read on this path.
                                        liparam.view.findViewById(liparam.res.getIdentifier("pager", "id", "com.whatsapp")).setBackgroundColor(mAppBGColor);
                                    }
                                });

                                //  contact picker
                                param.res.hookLayout("com.whatsapp", "layout", "contact_picker", new XC_LayoutInflated() {
                                    @Override
                                    public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                        // The contact picker pager gets the same solid colour as
                                        // the home pager.
                                        liparam.view.findViewById(liparam.res.getIdentifier("pager", "id", "com.whatsapp")).setBackgroundColor(mAppBGColor);
                                    }
                                });

                                //  archived conversation
                                param.res.hookLayout("com.whatsapp", "layout", "archived_conversations", new XC_LayoutInflated() {
                                    @Override
                                    public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                        ((FrameLayout) liparam.view.findViewById(liparam.res.getIdentifier("container", "id", "com.whatsapp"))).setBackgroundColor(mAppBGColor);
                                    }
                                });

                                //  contact info
                                param.res.hookLayout("com.whatsapp", "layout", "contact_info", new XC_LayoutInflated() {
                                    @Override
                                    public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                        // As in the gradient branch, contact info and group chat
                                        // info colour only their content view.
                                        liparam.view.findViewById(liparam.res.getIdentifier("content", "id", "com.whatsapp")).setBackgroundColor(mAppBGColor);
                                    }
                                });

                                //  group chat info
                                param.res.hookLayout("com.whatsapp", "layout", "groupchat_info", new XC_LayoutInflated() {
                                    @Override
                                    public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                        liparam.view.findViewById(liparam.res.getIdentifier("content", "id", "com.whatsapp")).setBackgroundColor(mAppBGColor);
                                    }
                                });

                                //  contact call log
                                param.res.hookLayout("com.whatsapp", "layout", "contact_call_log", new XC_LayoutInflated() {
                                    @Override
                                    public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                        // The call log, message details, new group, status and
                                        // profile screens colour their root view with the captured
                                        // mAppBGColor.
                                        liparam.view.getRootView().setBackgroundColor(mAppBGColor);
                                    }
                                });

                                //  message details
                                param.res.hookLayout("com.whatsapp", "layout", "message_details", new XC_LayoutInflated() {
                                    @Override
                                    public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                        liparam.view.getRootView().setBackgroundColor(mAppBGColor);
                                    }
                                });

                                //  create new group
                                param.res.hookLayout("com.whatsapp", "layout", "new_group", new XC_LayoutInflated() {
                                    @Override
                                    public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                        liparam.view.getRootView().setBackgroundColor(mAppBGColor);
                                    }
                                });

                                //  create status
                                param.res.hookLayout("com.whatsapp", "layout", "setstatus", new XC_LayoutInflated() {
                                    @Override
                                    public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                        liparam.view.getRootView().setBackgroundColor(mAppBGColor);
                                    }
                                });

                                //  profile info
                                param.res.hookLayout("com.whatsapp", "layout", "profile_info", new XC_LayoutInflated() {
                                    @Override
                                    public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                        liparam.view.getRootView().setBackgroundColor(mAppBGColor);
                                    }
                                });

                                //  starred messages
                                param.res.hookLayout("com.whatsapp", "layout", "starred_messages", new XC_LayoutInflated() {
                                    @Override
                                    public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                        ((FrameLayout) liparam.view.getRootView()).setBackgroundColor(mAppBGColor);
                                    }
                                });
                            }
                        }
                        // Ends the colour style whether or not its checkboxes were on, so style 0
                        // never reaches the image hooks.
                        break;

                    // Image style registers its eleven hooks without any checkbox guard, so
                    // selecting this style alone changes every listed screen.
                    case 1:         //  Image BG style

                        //  home activity
                        param.res.hookLayout("com.whatsapp", "layout", "home", new XC_LayoutInflated() {
                            @Override
                            public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                View pager = liparam.view.findViewById(liparam.res.getIdentifier("pager", "id", "com.whatsapp"));
                                // The path is read and the file decoded again on every inflation,
                                // so each screen holds its own Bitmap at the file's full size. The
                                // fallback path is the external storage directory itself, not an
                                // image, and BitmapFactory.decodeFile returns null for a path it
                                // cannot decode.
                                Bitmap bm = BitmapFactory.decodeFile(pref.getString("pref_key_creative_theme_app_bg_image_path", Environment.getExternalStorageDirectory().getAbsolutePath()));
                                // This BitmapDrawable constructor takes no Resources, so no target
                                // display density is set for the bitmap.
                                Drawable drawable = new BitmapDrawable(bm);
                                pager.setBackground(drawable);
                            }
                        });

                        //  contact picker
                        param.res.hookLayout("com.whatsapp", "layout", "contact_picker", new XC_LayoutInflated() {
                            @Override
                            public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                View pager = liparam.view.findViewById(liparam.res.getIdentifier("pager", "id", "com.whatsapp"));
                                // Same decode-and-set sequence as the home hook, applied to the
                                // contact picker pager.
                                Bitmap bm = BitmapFactory.decodeFile(pref.getString("pref_key_creative_theme_app_bg_image_path", Environment.getExternalStorageDirectory().getAbsolutePath()));
                                Drawable drawable = new BitmapDrawable(bm);
                                pager.setBackground(drawable);
                            }
                        });

                        //  archived conversation
                        param.res.hookLayout("com.whatsapp", "layout", "archived_conversations", new XC_LayoutInflated() {
                            @Override
                            public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                // Archived conversations again paints its FrameLayout container,
                                // now with the decoded image.
                                FrameLayout container = (FrameLayout) liparam.view.findViewById(liparam.res.getIdentifier("container", "id", "com.whatsapp"));
                                Bitmap bm = BitmapFactory.decodeFile(pref.getString("pref_key_creative_theme_app_bg_image_path", Environment.getExternalStorageDirectory().getAbsolutePath()));
                                Drawable drawable = new BitmapDrawable(bm);
                                container.setBackground(drawable);
                            }
                        });

                        //  contact info
                        param.res.hookLayout("com.whatsapp", "layout", "contact_info", new XC_LayoutInflated() {
                            @Override
                            public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                // Contact info and group chat info put the image on their content
                                // view only.
                                View content = liparam.view.findViewById(liparam.res.getIdentifier("content", "id", "com.whatsapp"));
                                Bitmap bm = BitmapFactory.decodeFile(pref.getString("pref_key_creative_theme_app_bg_image_path", Environment.getExternalStorageDirectory().getAbsolutePath()));
                                Drawable drawable = new BitmapDrawable(bm);
                                content.setBackground(drawable);
                            }
                        });

                        //  group chat info
                        param.res.hookLayout("com.whatsapp", "layout", "groupchat_info", new XC_LayoutInflated() {
                            @Override
                            public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                View content = liparam.view.findViewById(liparam.res.getIdentifier("content", "id", "com.whatsapp"));
                                Bitmap bm = BitmapFactory.decodeFile(pref.getString("pref_key_creative_theme_app_bg_image_path", Environment.getExternalStorageDirectory().getAbsolutePath()));
                                Drawable drawable = new BitmapDrawable(bm);
                                content.setBackground(drawable);
                            }
                        });

                        //  contact call log
                        param.res.hookLayout("com.whatsapp", "layout", "contact_call_log", new XC_LayoutInflated() {
                            @Override
                            public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                // The remaining screens put the image on their root view, matching
                                // the colour branches.
                                View rootview = liparam.view.getRootView();
                                Bitmap bm = BitmapFactory.decodeFile(pref.getString("pref_key_creative_theme_app_bg_image_path", Environment.getExternalStorageDirectory().getAbsolutePath()));
                                Drawable drawable = new BitmapDrawable(bm);
                                rootview.setBackground(drawable);
                            }
                        });

                        //  message details
                        param.res.hookLayout("com.whatsapp", "layout", "message_details", new XC_LayoutInflated() {
                            @Override
                            public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                View rootview = liparam.view.getRootView();
                                Bitmap bm = BitmapFactory.decodeFile(pref.getString("pref_key_creative_theme_app_bg_image_path", Environment.getExternalStorageDirectory().getAbsolutePath()));
                                Drawable drawable = new BitmapDrawable(bm);
                                rootview.setBackground(drawable);
                            }
                        });

                        //  create new group
                        param.res.hookLayout("com.whatsapp", "layout", "new_group", new XC_LayoutInflated() {
                            @Override
                            public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                View rootview = liparam.view.getRootView();
                                Bitmap bm = BitmapFactory.decodeFile(pref.getString("pref_key_creative_theme_app_bg_image_path", Environment.getExternalStorageDirectory().getAbsolutePath()));
                                Drawable drawable = new BitmapDrawable(bm);
                                rootview.setBackground(drawable);
                            }
                        });

                        //  create status
                        param.res.hookLayout("com.whatsapp", "layout", "setstatus", new XC_LayoutInflated() {
                            @Override
                            public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                View rootview = liparam.view.getRootView();
                                Bitmap bm = BitmapFactory.decodeFile(pref.getString("pref_key_creative_theme_app_bg_image_path", Environment.getExternalStorageDirectory().getAbsolutePath()));
                                Drawable drawable = new BitmapDrawable(bm);
                                rootview.setBackground(drawable);
                            }
                        });

                        //  profile info
                        param.res.hookLayout("com.whatsapp", "layout", "profile_info", new XC_LayoutInflated() {
                            @Override
                            public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                View rootview = liparam.view.getRootView();
                                Bitmap bm = BitmapFactory.decodeFile(pref.getString("pref_key_creative_theme_app_bg_image_path", Environment.getExternalStorageDirectory().getAbsolutePath()));
                                Drawable drawable = new BitmapDrawable(bm);
                                rootview.setBackground(drawable);
                            }
                        });

                        //  starred messages
                        param.res.hookLayout("com.whatsapp", "layout", "starred_messages", new XC_LayoutInflated() {
                            @Override
                            public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                                // As in the colour branches, the starred messages root is cast to
                                // FrameLayout before painting.
                                FrameLayout rootview = (FrameLayout) liparam.view.getRootView();
                                Bitmap bm = BitmapFactory.decodeFile(pref.getString("pref_key_creative_theme_app_bg_image_path", Environment.getExternalStorageDirectory().getAbsolutePath()));
                                Drawable drawable = new BitmapDrawable(bm);
                                rootview.setBackground(drawable);
                            }
                        });
                        // End of the background switch. The colour replacements below are
                        // registered for every numeric style value, including values that matched
                        // no case.
                        break;
                }

                //  App colours
                if (pref.getBoolean("pref_key_creative_theme_primary_colour_checkbox", false)) {
                    // Primary colours depend on the primary checkbox. Inside it, the gradient
                    // checkbox decides whether action_mode and primary become drawables or plain
                    // colours.
                    if (pref.getBoolean("pref_key_creative_theme_primary_gradient_colour_checkbox", false)) {

                        // Falls back to the module primary colour, as mPrimaryColour does, so with
                        // neither preference set the gradient has two equal stops and looks flat.
                        final int mPrimaryGradientColour = pref.getInt("pref_key_creative_theme_primary_gradient_colour", modRes.getColor(R.color.primary));

                        // Replaces the action_mode colour resource with a loader that builds a new
                        // GradientDrawable each time Xposed asks it for a drawable of this
                        // resource.
                        param.res.setReplacement("com.whatsapp", "color", "action_mode", new XResources.DrawableLoader() {
                            @Override
                            public Drawable newDrawable(XResources res, int id) throws Throwable {
                                GradientDrawable gd = null;
                                // Same orientation mapping as the background hooks, read from the
                                // primary gradient orientation key on each load; 100 gives a flat
                                // mPrimaryColour.
                                switch (Integer.parseInt(pref.getString("pref_key_creative_theme_primary_colour_gradient_orientation", "0"))) {
                                    case 0:
                                        gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mPrimaryColour, mPrimaryGradientColour});
                                        break;
                                    case 1:
                                        gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{mPrimaryColour, mPrimaryGradientColour});
                                        break;
                                    case 2:
                                        gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{mPrimaryColour, mPrimaryGradientColour});
                                        break;
                                    case 100:
                                        gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mPrimaryColour, mPrimaryColour});
                                        break;
                                }
                                // LINEAR_GRADIENT is already GradientDrawable's default type, so
                                // this call restates it.
                                gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                                return gd;
                            }
                        });

                        // The primary colour resource gets an identical loader, so action_mode and
                        // primary show the same gradient for the same orientation value.
                        param.res.setReplacement("com.whatsapp", "color", "primary", new XResources.DrawableLoader() {
                            @Override
                            public Drawable newDrawable(XResources res, int id) throws Throwable {
                                GradientDrawable gd = null;
                                switch (Integer.parseInt(pref.getString("pref_key_creative_theme_primary_colour_gradient_orientation", "0"))) {
                                    case 0:
                                        gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mPrimaryColour, mPrimaryGradientColour});
                                        break;
                                    case 1:
                                        gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{mPrimaryColour, mPrimaryGradientColour});
                                        break;
                                    case 2:
                                        gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{mPrimaryColour, mPrimaryGradientColour});
                                        break;
                                    case 100:
                                        gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{mPrimaryColour, mPrimaryColour});
                                        break;
                                }
                                gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                                return gd;
                            }
                        });

                        //  for dark versions
                        param.res.setReplacement("com.whatsapp", "color", "action_mode_dark", darkPrimaryColour);
                        // The dark variants stay solid colours even when the gradient is on; only
                        // action_mode and primary become drawables.
                        param.res.setReplacement("com.whatsapp", "color", "primary_dark", darkPrimaryColour);
                        // In the gradient branch the tab indicator takes the undarkened primary,
                        // while the solid branch below gives it darkPrimaryColour.
                        param.res.setReplacement("com.whatsapp", "color", "tab_indicator", mPrimaryColour);
                    } else {
                        // Without a gradient, both resources become the plain primary colour.
                        param.res.setReplacement("com.whatsapp", "color", "action_mode", mPrimaryColour);
                        param.res.setReplacement("com.whatsapp", "color", "primary", mPrimaryColour);

                        //  for dark versions
                        param.res.setReplacement("com.whatsapp", "color", "action_mode_dark", darkPrimaryColour);
                        param.res.setReplacement("com.whatsapp", "color", "primary_dark", darkPrimaryColour);
                        // Here the tab indicator uses the three-quarter shade: a primary of
                        // rgb(63, 81, 181) gives rgb(47, 60, 135).
                        param.res.setReplacement("com.whatsapp", "color", "tab_indicator", darkPrimaryColour);
                    }
                }

                // Accent replacements have their own checkbox and are registered whether or not
                // the primary branch ran.
                if (pref.getBoolean("pref_key_creative_theme_accent_colour_checkbox", false)) {
                    // Both media progress colours below take the same undarkened accent.
                    param.res.setReplacement("com.whatsapp", "color", "accent", mAccentColour);

                    //  determinate media message progress
                    param.res.setReplacement("com.whatsapp", "color", "media_message_progress_determinate", mAccentColour);

                    //  indeterminate media message progress
                    param.res.setReplacement("com.whatsapp", "color", "media_message_progress_indeterminate", mAccentColour);

                    // description_gray takes the darkened accent once this checkbox is on; for
                    // example, an accent of rgb(0, 150, 136) gives rgb(0, 112, 102).
                    param.res.setReplacement("com.whatsapp", "color", "description_gray", darkAccentColour);
                }

                //  call rating dialog
                param.res.hookLayout("com.whatsapp", "layout", "call_rating", new XC_LayoutInflated() {
                    // Registered whenever the theme engine is on, with no checkbox. The feedback
                    // field always gets the menu text colour and its hint the accent; when those
                    // preferences are unset, both are the module fallbacks.
                    @Override
                    public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                        // The view named feedback is cast to EditText so both text and hint
                        // colours can be set.
                        EditText tv = (EditText) liparam.view.findViewById(liparam.res.getIdentifier("feedback", "id", "com.whatsapp"));
                        tv.setTextColor(mMenuTxtColour);
                        tv.setHintTextColor(mAccentColour);
                    }
                });

                //  popup menu items
                param.res.hookLayout("com.whatsapp", "layout", "abc_popup_menu_item_layout", new XC_LayoutInflated() {
                    // Popup menu rows: the checkboxes are read at each inflation, while the
                    // colours were captured when this method ran.
                    @Override
                    public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                        // The row's root view takes the card colour, so menu backgrounds follow
                        // the same checkbox as the panel drawables.
                        View view = liparam.view.getRootView();
                        TextView tv = (TextView) liparam.view.findViewById(liparam.res.getIdentifier("title", "id", "com.whatsapp"));
                        // The shortcut label is looked up with the title and recoloured under the
                        // same menu text checkbox.
                        TextView tv2 = (TextView) liparam.view.findViewById(liparam.res.getIdentifier("shortcut", "id", "com.whatsapp"));

                        if (pref.getBoolean("pref_key_creative_theme_card_bg_color_checkbox", false)) {
                            view.setBackgroundColor(mCardBGColor);
                        }
                        if (pref.getBoolean("pref_key_creative_theme_menu_text_colour_checkbox", false)) {
                            tv.setTextColor(mMenuTxtColour);
                        }
                        if (pref.getBoolean("pref_key_creative_theme_menu_text_colour_checkbox", false)) {
                            tv2.setTextColor(mMenuTxtColour);
                        }
                    }
                });

                // Card colour: six panel drawables of the app are swapped for this module's own
                // copies, tinted on every load.
                if (pref.getBoolean("pref_key_creative_theme_card_bg_color_checkbox", false)) {
                    param.res.setReplacement("com.whatsapp", "drawable", "panel", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            // Each load fetches the module's panel drawable and tints it. SRC_IN
                            // keeps the drawable's alpha, that is its shape and transparent edges,
                            // and fills what remains with mCardBGColor.
                            Drawable drawable = modRes.getDrawable(R.drawable.panel);
                            drawable.setColorFilter(mCardBGColor, PorterDuff.Mode.SRC_IN);
                            return drawable;
                        }
                    });

                    // Same tint for the top piece, so every card segment matches the plain panel.
                    param.res.setReplacement("com.whatsapp", "drawable", "panel_top", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            Drawable drawable = modRes.getDrawable(R.drawable.panel_top);
                            drawable.setColorFilter(mCardBGColor, PorterDuff.Mode.SRC_IN);
                            return drawable;
                        }
                    });

                    // Same tint for the bottom piece.
                    param.res.setReplacement("com.whatsapp", "drawable", "panel_bot", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            Drawable drawable = modRes.getDrawable(R.drawable.panel_bot);
                            drawable.setColorFilter(mCardBGColor, PorterDuff.Mode.SRC_IN);
                            return drawable;
                        }
                    });

                    // Same tint for the middle piece.
                    param.res.setReplacement("com.whatsapp", "drawable", "panel_mid", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            Drawable drawable = modRes.getDrawable(R.drawable.panel_mid);
                            drawable.setColorFilter(mCardBGColor, PorterDuff.Mode.SRC_IN);
                            return drawable;
                        }
                    });

                    // Same tint for the bottom piece of the call rating panel.
                    param.res.setReplacement("com.whatsapp", "drawable", "panel_call_rate_bot", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            Drawable drawable = modRes.getDrawable(R.drawable.panel_call_rate_bot);
                            drawable.setColorFilter(mCardBGColor, PorterDuff.Mode.SRC_IN);
                            return drawable;
                        }
                    });

                    // Same tint for the full-width panel.
                    param.res.setReplacement("com.whatsapp", "drawable", "panel_full_width", new XResources.DrawableLoader() {
                        @Override
                        public Drawable newDrawable(XResources res, int id) throws Throwable {
                            Drawable drawable = modRes.getDrawable(R.drawable.panel_full_width);
                            drawable.setColorFilter(mCardBGColor, PorterDuff.Mode.SRC_IN);
                            return drawable;
                        }
                    });
                }

                // Light-theme primary text gets its chosen colour, while disabled light text gets
                // the darkened accent even if the accent checkbox is off.
                if (pref.getBoolean("pref_key_creative_theme_primary_text_light_colour_checkbox", false)) {
                    param.res.setReplacement("com.whatsapp", "color", "primary_text_default_material_light", primaryTextLightColour);
                    param.res.setReplacement("com.whatsapp", "color", "primary_text_disabled_material_light", darkAccentColour);
                }

                // Mirrors the light case for the dark theme, with disabled dark text again set to
                // darkAccentColour.
                if (pref.getBoolean("pref_key_creative_theme_primary_text_dark_colour_checkbox", false)) {
                    param.res.setReplacement("com.whatsapp", "color", "primary_text_default_material_dark", primaryTextDarkColour);
                    param.res.setReplacement("com.whatsapp", "color", "primary_text_disabled_material_dark", darkAccentColour);
                }

                // The list title, list description and divider colours each replace one app colour
                // resource under their own checkbox, with no derived shade.
                if (pref.getBoolean("pref_key_creative_theme_list_title_colour_checkbox", false)) {
                    param.res.setReplacement("com.whatsapp", "color", "list_item_title", listTitleColour);
                }

                if (pref.getBoolean("pref_key_creative_theme_list_desc_colour_checkbox", false)) {
                    param.res.setReplacement("com.whatsapp", "color", "list_item_sub_title", mListDescColour);
                }

                if (pref.getBoolean("pref_key_creative_theme_divider_colour_checkbox", false)) {
                    param.res.setReplacement("com.whatsapp", "color", "divider_gray", dividerColour);
                }

                // The list description checkbox is tested a second time to register a layout hook
                // on contact picker rows.
                if (pref.getBoolean("pref_key_creative_theme_list_desc_colour_checkbox", false)) {
                    param.res.hookLayout("com.whatsapp", "layout", "contact_picker_row", new XC_LayoutInflated() {
                        @Override
                        public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
                            // The phone type label is painted directly with the description colour
                            // at each inflation of the row.
                            TextView contactPhoneType = (TextView) liparam.view.findViewById(liparam.res.getIdentifier("contactpicker_row_phone_type", "id", "com.whatsapp"));
                            contactPhoneType.setTextColor(mListDescColour);
                        }
                    });
                }

                // Runs only when HomeActivity.isLollipopDevice is set and Common.manufacturer
                // equals the literal in this condition; String.equals is case sensitive, so a
                // different capitalisation skips it.
                if (HomeActivity.isLollipopDevice && Common.manufacturer.equals("samsung")) {
                    ConversationScreenSamsungLollipopFixes.handleInitPackageResources(pref, param);
                }

                // These three handler classes are called on every device once the theme engine is
                // on, after all hooks above are registered, and receive the same preferences and
                // resource parameter.
                CentralAppColoursContactInfoActivityFixes.handleInitPackageResources(pref, param);
                CentralAppColoursSetStatusActivityFixes.handleInitPackageResources(pref, param);
                CentralAppColoursCallInfoActivityFixes.handleInitPackageResources(pref, param);
            }
        }
    }
}
