/*
 * Restyles the action button of the WhatsApp conversation screen as an oval, square or rounded
 * square when the theme engine preference is on. The button is filled with a fixed colour or with
 * the user's accent colour. The accent colour is read once, and a darker pressed shade is derived
 * from it. The code then takes one of two paths: on Lollipop it hooks the conversation layout and
 * sets new backgrounds on the inflated views, and on other devices it replaces three drawables by
 * name so WhatsApp builds the module's shapes itself. In both paths the shape code and the accent
 * checkbox are read inside the callbacks, so their values are taken when a layout is inflated or a
 * drawable is loaded, not when the hook is registered.
 */
package in.jallario.uwte.trial.conversationscreen;

import android.content.res.XModuleResources;
import android.content.res.XResources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LayoutInflated;

import in.jallario.uwte.trial.HomeActivity;
import in.jallario.uwte.trial.R;
import in.jallario.uwte.trial.ThemeEngine;

/**
 * Changes shape of action button in conversation screen or otherwise known as fab.
 */

public class ConversationScreenActionButtonShape {

	/**
	 * Shape codes matched against the integer parsed from the pref_key_action_button_shape string.
	 * They must stay compile-time constants to serve as case labels, and any other parsed value
	 * matches no case.
	 */
	private static final int mStock = 0;
	private static final int mCircle = 1;
	private static final int mSquare = 2;
	private static final int mSquareRC = 3;

	/**
	 * Runs for each package's resource init and does nothing unless the package is com.whatsapp
	 * and the theme engine switch is on, so a missing preference means no hooks are registered.
	 */
	public static void handleInitPackageResources(final XSharedPreferences pref, final XC_InitPackageResources.InitPackageResourcesParam param) {
		if (param.packageName.equals("com.whatsapp") && pref.getBoolean("pref_key_activate_theme_engine", false)) {
			// Module resources are used here only to supply the default accent colour when no user
			// colour is stored.
			final XModuleResources modRes = XModuleResources.createInstance(ThemeEngine.MODULE_PATH, param.res);
			final int mAccentColour;
			final int mAccentColourDark;
			mAccentColour = pref.getInt("pref_key_creative_theme_accent_colour", modRes.getColor(R.color.accent));
			// Darker shade for the pressed state: each channel is scaled by 192/256, which is
			// three quarters, and integer division rounds down. For example, red 200 becomes 38400
			// / 256 = 150, and red 1 becomes 0. Any alpha in the accent is dropped, because
			// Color.rgb always builds an opaque colour.
			mAccentColourDark = Color.rgb((192 * Color.red(mAccentColour    )) / 256,
					(192 * Color.green(mAccentColour)) / 256,
					(192 * Color.blue(mAccentColour )) / 256);
			// Lollipop devices get the background set on live views after the layout is built, and
			// other devices get replaced drawables instead.
			if (HomeActivity.isLollipopDevice) {
				param.res.hookLayout("com.whatsapp", "layout", "conversation", new XC_LayoutInflated() {
					@Override
					public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable {
						ImageButton mSend, mVoiceNote;
						FrameLayout mLayout;
						// Views are looked up by WhatsApp's resource names. If the send view is
						// not found, the getParent call below throws inside the hook.
						mSend = (ImageButton) liparam.view.findViewById(liparam.res.getIdentifier("send", "id", "com.whatsapp"));
						mVoiceNote = (ImageButton) liparam.view.findViewById(liparam.res.getIdentifier("voice_note_btn_slider", "id", "com.whatsapp"));
						// The background goes on the send button's parent container, so the cast
						// requires that parent to be a FrameLayout.
						mLayout = (FrameLayout) mSend.getParent();
						// Stays null if the parsed code is outside 0 to 3, and setBackground(null)
						// then clears both backgrounds.
						ShapeDrawable mDrawable = null;
						// The shape choice is stored as a string, so a non-numeric value makes
						// parseInt throw NumberFormatException.
						switch (Integer.parseInt(pref.getString("pref_key_action_button_shape", "0"))) {
							// The stock case ignores the accent checkbox and always uses the fixed
							// colour.
							case mStock:
								mDrawable = new ShapeDrawable(new OvalShape());
								mDrawable.getPaint().setColor(Color.parseColor("#00897B"));
								break;
							case mCircle:
								mDrawable = new ShapeDrawable(new OvalShape());
								// The break inside the if skips the fixed colour below; without
								// it, the accent colour would be overwritten.
								if (pref.getBoolean("pref_key_creative_theme_accent_colour_checkbox", false)) {
									mDrawable.getPaint().setColor(mAccentColour);
									break;
								}
								mDrawable.getPaint().setColor(Color.parseColor("#00897B"));
								break;
							case mSquare:
								mDrawable = new ShapeDrawable(new RectShape());
								if (pref.getBoolean("pref_key_creative_theme_accent_colour_checkbox", false)) {
									mDrawable.getPaint().setColor(mAccentColour);
									break;
								}
								mDrawable.getPaint().setColor(Color.parseColor("#00897B"));
								break;
							case mSquareRC:
								// RoundRectShape takes eight radii, an x and y pair for each of
								// the four corners, so every corner is rounded by 12. The null
								// inset and inner radii give a solid shape with no hole.
								mDrawable = new ShapeDrawable(new RoundRectShape(new float[]{12, 12, 12, 12, 12, 12, 12, 12}, null, null));
								if (pref.getBoolean("pref_key_creative_theme_accent_colour_checkbox", false)) {
									mDrawable.getPaint().setColor(mAccentColour);
									break;
								}
								mDrawable.getPaint().setColor(Color.parseColor("#00897B"));
								break;

						}
						mLayout.setBackground(mDrawable);
						mVoiceNote.setBackground(mDrawable);
					}
				});
			} else {
				// On older devices a loader replaces input_circle_normal, and its newDrawable
				// builds a fresh ShapeDrawable each time WhatsApp loads that resource.
				param.res.setReplacement("com.whatsapp", "drawable", "input_circle_normal", new XResources.DrawableLoader() {
					@Override
					public Drawable newDrawable(XResources res, int id) throws Throwable {
						// Starts as null, so a shape code outside 0 to 3 makes this loader return
						// null.
						ShapeDrawable mDrawable = null;
						switch (Integer.parseInt(pref.getString("pref_key_action_button_shape", "0"))) {
							case mStock:
								mDrawable = new ShapeDrawable(new OvalShape());
								mDrawable.getPaint().setColor(Color.parseColor("#00897B"));
								break;
							case mCircle:
								mDrawable = new ShapeDrawable(new OvalShape());
								if (pref.getBoolean("pref_key_creative_theme_accent_colour_checkbox", false)) {
									mDrawable.getPaint().setColor(mAccentColour);
									break;
								}
								mDrawable.getPaint().setColor(Color.parseColor("#00897B"));
								break;
							case mSquare:
								mDrawable = new ShapeDrawable(new RectShape());
								if (pref.getBoolean("pref_key_creative_theme_accent_colour_checkbox", false)) {
									mDrawable.getPaint().setColor(mAccentColour);
									break;
								}
								mDrawable.getPaint().setColor(Color.parseColor("#00897B"));
								break;
							case mSquareRC:
								mDrawable = new ShapeDrawable(new RoundRectShape(new float[]{12, 12, 12, 12, 12, 12, 12, 12}, null, null));
								if (pref.getBoolean("pref_key_creative_theme_accent_colour_checkbox", false)) {
									mDrawable.getPaint().setColor(mAccentColour);
									break;
								}
								mDrawable.getPaint().setColor(Color.parseColor("#00897B"));
								break;
						}
						return mDrawable;
					}
				});
				// Loader for the large variant. It starts from an uncoloured oval, so a shape code
				// outside 0 to 3 returns that oval rather than null.
				param.res.setReplacement("com.whatsapp", "drawable", "input_circle_large_normal", new XResources.DrawableLoader() {
					@Override
					public Drawable newDrawable(XResources res, int id) throws Throwable {
						ShapeDrawable mDrawable;
						mDrawable = new ShapeDrawable(new OvalShape());
						switch (Integer.parseInt(pref.getString("pref_key_action_button_shape", "0"))) {
							case mStock:
								mDrawable = new ShapeDrawable(new OvalShape());
								mDrawable.getPaint().setColor(Color.parseColor("#00897B"));
								break;
							case mCircle:
								mDrawable = new ShapeDrawable(new OvalShape());
								if (pref.getBoolean("pref_key_creative_theme_accent_colour_checkbox", false)) {
									mDrawable.getPaint().setColor(mAccentColour);
									break;
								}
								mDrawable.getPaint().setColor(Color.parseColor("#00897B"));
								break;
							case mSquare:
								mDrawable = new ShapeDrawable(new RectShape());
								if (pref.getBoolean("pref_key_creative_theme_accent_colour_checkbox", false)) {
									mDrawable.getPaint().setColor(mAccentColour);
									break;
								}
								mDrawable.getPaint().setColor(Color.parseColor("#00897B"));
								break;
							case mSquareRC:
								mDrawable = new ShapeDrawable(new RoundRectShape(new float[]{12, 12, 12, 12, 12, 12, 12, 12}, null, null));
								if (pref.getBoolean("pref_key_creative_theme_accent_colour_checkbox", false)) {
									mDrawable.getPaint().setColor(mAccentColour);
									break;
								}
								mDrawable.getPaint().setColor(Color.parseColor("#00897B"));
								break;
						}
						return mDrawable;
					}
				});
				// Pressed-state loader with the same shapes. The accent case uses the darker shade
				// computed above, and the fixed colour differs from the normal state's.
				param.res.setReplacement("com.whatsapp", "drawable", "input_circle_pressed", new XResources.DrawableLoader() {
					@Override
					public Drawable newDrawable(XResources res, int id) throws Throwable {
						ShapeDrawable mDrawable;
						mDrawable = new ShapeDrawable(new OvalShape());
						switch (Integer.parseInt(pref.getString("pref_key_action_button_shape", "0"))) {
							case mStock:
								mDrawable = new ShapeDrawable(new OvalShape());
								mDrawable.getPaint().setColor(Color.parseColor("#57B1A8"));
								break;
							case mCircle:
								mDrawable = new ShapeDrawable(new OvalShape());
								if (pref.getBoolean("pref_key_creative_theme_accent_colour_checkbox", false)) {
									mDrawable.getPaint().setColor(mAccentColourDark);
									break;
								}
								mDrawable.getPaint().setColor(Color.parseColor("#57B1A8"));
								break;
							case mSquare:
								mDrawable = new ShapeDrawable(new RectShape());
								if (pref.getBoolean("pref_key_creative_theme_accent_colour_checkbox", false)) {
									mDrawable.getPaint().setColor(mAccentColourDark);
									break;
								}
								mDrawable.getPaint().setColor(Color.parseColor("#57B1A8"));
								break;
							case mSquareRC:
								mDrawable = new ShapeDrawable(new RoundRectShape(new float[]{12, 12, 12, 12, 12, 12, 12, 12}, null, null));
								if (pref.getBoolean("pref_key_creative_theme_accent_colour_checkbox", false)) {
									mDrawable.getPaint().setColor(mAccentColourDark);
									break;
								}
								mDrawable.getPaint().setColor(Color.parseColor("#57B1A8"));
								break;
						}
						return mDrawable;
					}
				});
			}
		}
	}
}
