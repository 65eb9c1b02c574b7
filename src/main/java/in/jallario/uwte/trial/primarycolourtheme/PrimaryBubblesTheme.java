/*
 * Swaps the outgoing chat bubble drawables of com.whatsapp for drawables from this module, but
 * only when pref_key_activate_theme_engine is on. With bubble themes enabled, each loader rereads
 * the chosen style index and returns the matching module drawable. Otherwise the loaders return
 * the stock bubble tinted with the accent colour. The accent colour is read once, at registration.
 */
package in.jallario.uwte.trial.primarycolourtheme;

import android.content.res.XModuleResources;
import android.content.res.XResources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;

import in.jallario.uwte.trial.R;
import in.jallario.uwte.trial.ThemeEngine;

public class PrimaryBubblesTheme {

	/**
	 * These are the style indices stored as strings under pref_key_bubble_outgoing_style. They are
	 * parsed and matched in the switches below.
	 */
	private static final int mStock = 0;
	private static final int mStockOld = 1;
	private static final int mLG1 = 2;
	private static final int mLG2 = 3;
	private static final int mHangouts = 4;

	public static void handleInitPackageResources(final XSharedPreferences pref, final XC_InitPackageResources.InitPackageResourcesParam param)
	{
		if (param.packageName.equals("com.whatsapp"))
		{
			// The module's resources are opened from ThemeEngine.MODULE_PATH, so its own drawables
			// can stand in for the app's.
			final XModuleResources modRes = XModuleResources.createInstance(ThemeEngine.MODULE_PATH, param.res);
			
			if (pref.getBoolean("pref_key_activate_theme_engine", false))
			{

				// The module's accent colour is the default. The value is captured by the tint
				// loaders below, so changing it has no effect until resources are initialised
				// again.
				final int mAccentColour = pref.getInt("pref_key_theme_colour_accent", modRes.getColor(R.color.accent));
				
				if (pref.getBoolean("pref_key_activate_bubble_themes", false))
				{
					// The loader runs whenever the app loads this drawable, so a changed style
					// preference is picked up without registering again.
					param.res.setReplacement("com.whatsapp", "drawable", "balloon_outgoing_normal", new XResources.DrawableLoader() {

						@Override
						public Drawable newDrawable(XResources replRes, int arg1) throws Throwable
						{

							Drawable drawable = null;

							// A stored value that is not numeric makes parseInt throw
							// NumberFormatException, and "0" selects the stock style.
							int chosenBubbleTheme = Integer.parseInt(pref.getString("pref_key_bubble_outgoing_style", "0"));

							switch (chosenBubbleTheme)
							{
								case mStock:
									drawable = modRes.getDrawable(R.drawable.bubble_out_stock);
									break;

								case mStockOld:
									drawable = modRes.getDrawable(R.drawable.bubble_out_stock_old);
									break;

								case mLG1:
									drawable = modRes.getDrawable(R.drawable.bubble_out_01);
									break;

								case mLG2:
									drawable = modRes.getDrawable(R.drawable.bubble_out_02);
									break;

								case mHangouts:
									drawable = modRes.getDrawable(R.drawable.bubble_out_hangouts);
									break;
							}

							// Stays null when the index is outside 0 to 4.
							return drawable;
						}
					});

					// For the _ext variant, both stock styles share bubble_out_stock_ext, and
					// Hangouts reuses its normal bubble.
					param.res.setReplacement("com.whatsapp", "drawable", "balloon_outgoing_normal_ext", new XResources.DrawableLoader() {

						@Override
						public Drawable newDrawable(XResources replRes, int arg1) throws Throwable
						{
							Drawable drawable = null;

							int chosenBubbleTheme = Integer.parseInt(pref.getString("pref_key_bubble_outgoing_style", "0"));

							switch (chosenBubbleTheme)
							{
								case mStock:
									drawable = modRes.getDrawable(R.drawable.bubble_out_stock_ext);
									break;

								case mStockOld:
									drawable = modRes.getDrawable(R.drawable.bubble_out_stock_ext);
									break;

								case mLG1:
									drawable = modRes.getDrawable(R.drawable.bubble_out_01_ext);
									break;

								case mLG2:
									drawable = modRes.getDrawable(R.drawable.bubble_out_02_ext);
									break;

								case mHangouts:
									drawable = modRes.getDrawable(R.drawable.bubble_out_hangouts);
									break;
							}

							return drawable;
						}
					});
				}
				else
				{
					// With bubble themes off, both variants fall back to the stock shapes tinted
					// with the accent colour.
					param.res.setReplacement("com.whatsapp", "drawable", "balloon_outgoing_normal", new XResources.DrawableLoader() {

						@Override
						public Drawable newDrawable(XResources replRes, int arg1) throws Throwable
						{
							Drawable drawable = modRes.getDrawable(R.drawable.bubble_out_stock);
							// SRC_IN keeps the drawable's alpha and replaces every visible pixel's
							// colour with the accent.
							drawable.setColorFilter(mAccentColour, PorterDuff.Mode.SRC_IN);

							return drawable;
						}
					});

					param.res.setReplacement("com.whatsapp", "drawable", "balloon_outgoing_normal_ext", new XResources.DrawableLoader() {

						@Override
						public Drawable newDrawable(XResources replRes, int arg1) throws Throwable
						{

							Drawable drawable = modRes.getDrawable(R.drawable.bubble_out_stock_ext);
							drawable.setColorFilter(mAccentColour, PorterDuff.Mode.SRC_IN);

							return drawable;
						}
					});
				}
			}
		}
	}
}
