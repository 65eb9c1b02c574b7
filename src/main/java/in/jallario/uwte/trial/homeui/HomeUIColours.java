package in.jallario.uwte.trial.homeui;

import android.content.Intent;
import android.content.res.XModuleResources;
import android.content.res.XResources;
import android.content.res.XResources.DrawableLoader;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources.InitPackageResourcesParam;
import de.robv.android.xposed.callbacks.XC_LayoutInflated;
import de.robv.android.xposed.callbacks.XC_LayoutInflated.LayoutInflatedParam;

import in.jallario.uwte.trial.R;
import in.jallario.uwte.trial.ThemeEngine;

/**
 * Resource and layout hooks for the com.whatsapp home screen. They recolour list rows, the
 * new-message indicator, the typing text and icons, and add a floating compose button, all driven
 * by XSharedPreferences.
 */
public class HomeUIColours 
{
	/**
	 * These are the values of pref_key_new_message_indicator_shape, parsed from a string. 0, the
	 * preference default, matches none of them.
	 */
	private static final int mCircle = 1;
	private static final int mSquare = 2;
	private static final int mSquareRC = 3;
	
	@SuppressWarnings("deprecation")
	public static void handleInitPackageResources(final XSharedPreferences pref, InitPackageResourcesParam resparam)
	{
		// Every replacement below names "com.whatsapp" explicitly, so resources of any other
		// package are left untouched.
		if (!resparam.packageName.equals("com.whatsapp")) 
		{
			return;
		}
		// R.* ids belong to this module, not to the target package, so module drawables and
		// colours must be read through modRes.
		final XModuleResources modRes = XModuleResources.createInstance(ThemeEngine.MODULE_PATH, resparam.res);
		// Nothing below, including the compose button, is installed unless the theme engine switch
		// is on.
		if (pref.getBoolean("pref_key_activate_theme_engine", false))
		{
			HomeUIMessageStateIndicatorsThemes.handleInitPackageResources(pref, resparam);
			HomeUIContactsCardColours.handleInitPackageResources(pref, resparam);
			HomeUISwapUI.handleInitPackageResources(pref, resparam);
			// These colours are read once, here, and captured by the hooks. The orientation and
			// shape strings are instead read again on every inflation or drawable load.
			final int mNewMsgIndicatorColour = pref.getInt("pref_key_creative_theme_new_message_indicator_colour", modRes.getColor(R.color.new_message_indicator));
			final int mHomeListRowBGColour = pref.getInt("pref_key_creative_theme_home_list_row_bg_colour", modRes.getColor(R.color.new_message_indicator));
			final int mHomeListRowBGGradientColour = pref.getInt("pref_key_creative_theme_home_list_row_bg_gradient_colour", modRes.getColor(R.color.accent));
			if (pref.getBoolean("pref_key_creative_theme_home_list_row_bg_colour_checkbox", false))
			{
				if (pref.getBoolean("pref_key_creative_theme_home_list_row_bg_gradient_colour_checkbox", false))
				{
					resparam.res.hookLayout("com.whatsapp", "layout", "conversations_row", new XC_LayoutInflated() 
					{
						@Override
						public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable 
						{
							GradientDrawable mGradientBG = null;
							// The inflated row's root must be a RelativeLayout, or the cast throws
							// ClassCastException.
							RelativeLayout mBGView = (RelativeLayout) liparam.view.getRootView();
							// The orientation is stored as a string and parsed here, so a
							// non-numeric value throws NumberFormatException. Case 100 uses the
							// base colour for both stops, which gives a flat fill.
							switch (Integer.parseInt(pref.getString("pref_key_creative_theme_home_list_row_bg_colour_gradient_orientation", "0")))
							{
								case 0:
								{
									mGradientBG = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {mHomeListRowBGColour, mHomeListRowBGGradientColour});
								}
								break;
								
								case 1:
								{
									mGradientBG = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {mHomeListRowBGColour, mHomeListRowBGGradientColour});
								}
								break;
								
								case 2:
								{
									mGradientBG = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] {mHomeListRowBGColour, mHomeListRowBGGradientColour});
								}
								break;
								
								case 100:
								{
									mGradientBG = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {mHomeListRowBGColour, mHomeListRowBGColour});
								}
								break;
							}
							// The gradient is set on the row root, so it replaces the row's whole
							// background.
							mGradientBG.setGradientType(GradientDrawable.LINEAR_GRADIENT);
							mBGView.setBackground(mGradientBG);
						}
					});
					resparam.res.hookLayout("com.whatsapp", "layout", "calls_row", new XC_LayoutInflated() 
					{
						@Override
						public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable
						{
							GradientDrawable mGradientBG = null;
							RelativeLayout mBGView = (RelativeLayout) liparam.view.getRootView();
							switch (Integer.parseInt(pref.getString("pref_key_creative_theme_home_list_row_bg_colour_gradient_orientation", "0")))
							{
								case 0:
								{
									mGradientBG = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {mHomeListRowBGColour, mHomeListRowBGGradientColour});
								}
								break;
								
								case 1:
								{
									mGradientBG = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {mHomeListRowBGColour, mHomeListRowBGGradientColour});
								}
								break;
								
								case 2:
								{
									mGradientBG = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] {mHomeListRowBGColour, mHomeListRowBGGradientColour});
								}
								break;
								
								case 100:
								{
									mGradientBG = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {mHomeListRowBGColour, mHomeListRowBGColour});
								}
								break;
							}
							mGradientBG.setGradientType(GradientDrawable.LINEAR_GRADIENT);
							mBGView.setBackground(mGradientBG);
						}
					});
					resparam.res.hookLayout("com.whatsapp", "layout", "contact_picker_row", new XC_LayoutInflated()
					{
						@Override
						public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable
						{
							GradientDrawable mGradientBG = null;
							// In this row the background goes on the root's first child, not on
							// the root. Both must be RelativeLayouts.
							RelativeLayout mBGView = (RelativeLayout) ((RelativeLayout) liparam.view.getRootView()).getChildAt(0);
							switch (Integer.parseInt(pref.getString("pref_key_creative_theme_home_list_row_bg_colour_gradient_orientation", "0")))
							{
								case 0:
								{
									mGradientBG = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {mHomeListRowBGColour, mHomeListRowBGGradientColour});
								}
								break;
								
								case 1:
								{
									mGradientBG = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {mHomeListRowBGColour, mHomeListRowBGGradientColour});
								}
								break;
								
								case 2:
								{
									mGradientBG = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] {mHomeListRowBGColour, mHomeListRowBGGradientColour});
								}
								break;
								
								case 100:
								{
									mGradientBG = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {mHomeListRowBGColour, mHomeListRowBGColour});
								}
								break;
							}
							mGradientBG.setGradientType(GradientDrawable.LINEAR_GRADIENT);
							mBGView.setBackground(mGradientBG);
						}
					});
				}
				else
				{
					// Without the gradient checkbox, the rows get a plain colour through
					// setBackgroundColor instead of a GradientDrawable.
					resparam.res.hookLayout("com.whatsapp", "layout", "conversations_row", new XC_LayoutInflated() 
					{
						@Override
						public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable 
						{
							((RelativeLayout) liparam.view.getRootView()).setBackgroundColor(mHomeListRowBGColour);
						}
					});
					resparam.res.hookLayout("com.whatsapp", "layout", "calls_row", new XC_LayoutInflated() 
					{
						@Override
						public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable
						{
							((RelativeLayout) liparam.view.getRootView()).setBackgroundColor(mHomeListRowBGColour);
						}
					});
					resparam.res.hookLayout("com.whatsapp", "layout", "contact_picker_row", new XC_LayoutInflated()
					{
						@Override
						public void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable
						{
							((RelativeLayout) ((RelativeLayout) liparam.view.getRootView()).getChildAt(0)).setBackgroundColor(mHomeListRowBGColour);
						}
					});
				}
			}
			// The drawable is rebuilt on each load, so the shape preference is read at that
			// moment. When the value matches no shape constant, newDrawable returns null.
			resparam.res.setReplacement("com.whatsapp", "drawable", "new_messages_indicator", new XResources.DrawableLoader()
			{
				@Override
				public Drawable newDrawable(XResources res, int id) throws Throwable 
				{
					ShapeDrawable mDrawable = null;
					switch (Integer.parseInt(pref.getString("pref_key_new_message_indicator_shape", "0")))
					{
						case mCircle:
						{
							mDrawable = new ShapeDrawable(new OvalShape());
							// Padding is left, top, right, bottom in pixels: 5 px at the sides and
							// 15 px top and bottom for the oval.
							mDrawable.setPadding(5, 15, 5, 15);
							// When the colour checkbox is off, the module's new_message_indicator
							// colour is used and the captured preference colour is ignored.
							if (pref.getBoolean("pref_key_creative_theme_new_message_indicator_colour_checkbox", false))
							{
								mDrawable.getPaint().setColor(mNewMsgIndicatorColour);
							}
							else
							{
								mDrawable.getPaint().setColor(modRes.getColor(R.color.new_message_indicator));
							}
						}
						break;
						
						case mSquare:
						{
							mDrawable = new ShapeDrawable(new RectShape());
							mDrawable.setPadding(2,5,2,5);
							if (pref.getBoolean("pref_key_creative_theme_new_message_indicator_colour_checkbox", false))
							{
								mDrawable.getPaint().setColor(mNewMsgIndicatorColour);
							}
							else
							{
								mDrawable.getPaint().setColor(modRes.getColor(R.color.new_message_indicator));
							}
						}
						break;
						
						case mSquareRC:
						{
							// Eight radii give an x and y pair for each of the four corners, so
							// every corner is 12 by 12 px. The null inset and inner radii make a
							// filled shape.
							mDrawable = new ShapeDrawable(new RoundRectShape(new float[] {12, 12, 12, 12, 12, 12, 12, 12}, null, null));
							mDrawable.setPadding(2,5,2,5);
							if (pref.getBoolean("pref_key_creative_theme_new_message_indicator_colour_checkbox", false))
							{
								mDrawable.getPaint().setColor(mNewMsgIndicatorColour);
							}
							else
							{
								mDrawable.getPaint().setColor(modRes.getColor(R.color.new_message_indicator));
							}
						}
						break;
					}
					return mDrawable;
				}
			});
			if (pref.getBoolean("pref_key_creative_theme_home_typing_text_colour_checkbox", false))
			{
				final int typingTextColour = pref.getInt("pref_key_creative_theme_home_typing_text_colour", modRes.getColor(R.color.new_message_indicator));
				// This replaces the target's "composing" colour resource, so every view that reads
				// that colour changes, not just the home list.
				resparam.res.setReplacement("com.whatsapp", "color", "composing", typingTextColour);
			}
			if (pref.getBoolean("pref_key_creative_theme_home_icons_colour_checkbox", false))
			{
				final int mIconsColour = pref.getInt("pref_key_creative_theme_home_icons_colour", modRes.getColor(R.color.new_message_indicator));
				resparam.res.setReplacement("com.whatsapp", "drawable", "ic_muted", new DrawableLoader()
				{
					@Override
					public Drawable newDrawable(XResources res, int id) throws Throwable
					{
						Drawable mIcon;
						// Below API 11 (Honeycomb) the non-holo muted icon is used; from API 11
						// on, the holo variant is used.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
						{
							mIcon = modRes.getDrawable(R.drawable.ic_muted);
						}
						else
						{
							mIcon = modRes.getDrawable(R.drawable.ic_muted_holo);
						}
						// SRC_IN keeps the icon's alpha mask and fills it with mIconsColour, so
						// only the icon's shape survives.
						mIcon.setColorFilter(mIconsColour, Mode.SRC_IN);
						return mIcon;
					}
				});
				resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_audio", new DrawableLoader()
				{
					@Override
					public Drawable newDrawable(XResources res, int id) throws Throwable
					{
						Drawable mIcon = modRes.getDrawable(R.drawable.msg_status_audio);
						mIcon.setColorFilter(mIconsColour, Mode.SRC_IN);
						return mIcon;
					}
				});
				resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_cam", new DrawableLoader()
				{
					@Override
					public Drawable newDrawable(XResources res, int id) throws Throwable
					{
						Drawable mIcon = modRes.getDrawable(R.drawable.msg_status_cam);
						mIcon.setColorFilter(mIconsColour, Mode.SRC_IN);
						return mIcon;
					}
				});
				resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_location", new DrawableLoader()
				{
					@Override
					public Drawable newDrawable(XResources res, int id) throws Throwable
					{
						Drawable mIcon = modRes.getDrawable(R.drawable.msg_status_location);
						mIcon.setColorFilter(mIconsColour, Mode.SRC_IN);
						return mIcon;
					}
				});
				resparam.res.setReplacement("com.whatsapp", "drawable", "msg_status_video", new DrawableLoader()
				{
					@Override
					public Drawable newDrawable(XResources res, int id) throws Throwable
					{
						Drawable mIcon = modRes.getDrawable(R.drawable.msg_status_video);
						mIcon.setColorFilter(mIconsColour, Mode.SRC_IN);
						return mIcon;
					}
				});
				resparam.res.setReplacement("com.whatsapp", "drawable", "ic_action_call_dark", new DrawableLoader()
				{
					@Override
					public Drawable newDrawable(XResources res, int id) throws Throwable
					{
						Drawable mIcon = modRes.getDrawable(R.drawable.ic_action_call_dark);
						mIcon.setColorFilter(mIconsColour, Mode.SRC_IN);
						return mIcon;
					}
				});
				resparam.res.setReplacement("com.whatsapp", "drawable", "contact_address", new DrawableLoader()
				{
					@Override
					public Drawable newDrawable(XResources res, int id) throws Throwable
					{
						Drawable mIcon = modRes.getDrawable(R.drawable.contact_address);
						mIcon.setColorFilter(mIconsColour, Mode.SRC_IN);
						return mIcon;
					}
				});
				resparam.res.setReplacement("com.whatsapp", "drawable", "contact_email", new DrawableLoader()
				{
					@Override
					public Drawable newDrawable(XResources res, int id) throws Throwable
					{
						Drawable mIcon = modRes.getDrawable(R.drawable.contact_email);
						mIcon.setColorFilter(mIconsColour, Mode.SRC_IN);
						return mIcon;
					}
				});
				resparam.res.setReplacement("com.whatsapp", "drawable", "contact_phone", new DrawableLoader()
				{
					@Override
					public Drawable newDrawable(XResources res, int id) throws Throwable
					{
						Drawable mIcon = modRes.getDrawable(R.drawable.contact_phone);
						mIcon.setColorFilter(mIconsColour, Mode.SRC_IN);
						return mIcon;
					}
				});
				resparam.res.setReplacement("com.whatsapp", "drawable", "ic_share", new DrawableLoader()
				{
					@Override
					public Drawable newDrawable(XResources res, int id) throws Throwable
					{
						Drawable mIcon = modRes.getDrawable(R.drawable.ic_share);
						mIcon.setColorFilter(mIconsColour, Mode.SRC_IN);
						return mIcon;
					}
				});
				resparam.res.setReplacement("com.whatsapp", "drawable", "ic_help", new DrawableLoader()
				{
					@Override
					public Drawable newDrawable(XResources res, int id) throws Throwable
					{
						Drawable mIcon = modRes.getDrawable(R.drawable.ic_help);
						mIcon.setColorFilter(mIconsColour, Mode.SRC_IN);
						return mIcon;
					}
				});
				resparam.res.setReplacement("com.whatsapp", "drawable", "ic_settings_account", new DrawableLoader()
				{
					@Override
					public Drawable newDrawable(XResources res, int id) throws Throwable
					{
						Drawable mIcon = modRes.getDrawable(R.drawable.ic_settings_account);
						mIcon.setColorFilter(mIconsColour, Mode.SRC_IN);
						return mIcon;
					}
				});
				resparam.res.setReplacement("com.whatsapp", "drawable", "ic_settings_chat", new DrawableLoader()
				{
					@Override
					public Drawable newDrawable(XResources res, int id) throws Throwable
					{
						Drawable mIcon = modRes.getDrawable(R.drawable.ic_settings_chat);
						mIcon.setColorFilter(mIconsColour, Mode.SRC_IN);
						return mIcon;
					}
				});
				resparam.res.setReplacement("com.whatsapp", "drawable", "ic_settings_contacts", new DrawableLoader()
				{
					@Override
					public Drawable newDrawable(XResources res, int id) throws Throwable
					{
						Drawable mIcon = modRes.getDrawable(R.drawable.ic_settings_contacts);
						mIcon.setColorFilter(mIconsColour, Mode.SRC_IN);
						return mIcon;
					}
				});
				resparam.res.setReplacement("com.whatsapp", "drawable", "ic_settings_help", new DrawableLoader()
				{
					@Override
					public Drawable newDrawable(XResources res, int id) throws Throwable
					{
						Drawable mIcon = modRes.getDrawable(R.drawable.ic_settings_help);
						mIcon.setColorFilter(mIconsColour, Mode.SRC_IN);
						return mIcon;
					}
				});
				resparam.res.setReplacement("com.whatsapp", "drawable", "ic_settings_notifications", new DrawableLoader()
				{
					@Override
					public Drawable newDrawable(XResources res, int id) throws Throwable
					{
						Drawable mIcon = modRes.getDrawable(R.drawable.ic_settings_notifications);
						mIcon.setColorFilter(mIconsColour, Mode.SRC_IN);
						return mIcon;
					}
				});
				resparam.res.setReplacement("com.whatsapp", "drawable", "ic_settings_profile", new DrawableLoader()
				{
					@Override
					public Drawable newDrawable(XResources res, int id) throws Throwable
					{
						Drawable mIcon = modRes.getDrawable(R.drawable.ic_settings_profile);
						mIcon.setColorFilter(mIconsColour, Mode.SRC_IN);
						return mIcon;
					}
				});
			}
			// This defaults to true, so the compose button is added unless the user turns it off.
			if (pref.getBoolean("pref_key_add_new_message_fab", true))
			{
				resparam.res.hookLayout("com.whatsapp", "layout", "conversations", new XC_LayoutInflated()
				{
					@Override
					public void handleLayoutInflated(final LayoutInflatedParam liparam) throws Throwable
					{
						// The root of the inflated "conversations" layout must be a FrameLayout,
						// because the button relies on FrameLayout gravity to sit in the corner.
						FrameLayout mRootView = (FrameLayout) liparam.view.getRootView();
						ImageButton mFAB = new ImageButton(liparam.view.getContext());
						// View.setForegroundGravity exists only from API 23 (M). On older releases
						// only the layout gravity set below places the button.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {mFAB.setForegroundGravity(Gravity.END | Gravity.BOTTOM);}
						// The colour and gradient checkboxes both default to true, so the gradient
						// background applies unless it is turned off.
						if (pref.getBoolean("pref_key_creative_theme_new_msg_fab_colour_checkbox", true))
						{
							int mFABColour = pref.getInt("pref_key_creative_theme_new_msg_fab_colour", modRes.getColor(R.color.colorAccent));
							if (pref.getBoolean("pref_key_creative_theme_new_msg_fab_gradient_colour_checkbox", true))
							{
								GradientDrawable mFABColourDrawable = null;
								int mFABColourGradient = pref.getInt("pref_key_creative_theme_new_msg_fab_gradient_colour", modRes.getColor(R.color.colorAccent));
								// Unlike the list-row switch, this one has a default: unknown
								// values fall back to the top-to-bottom two-colour gradient.
								switch (Integer.parseInt(pref.getString("pref_key_creative_theme_new_msg_fab_gradient_orientation", "0")))
								{
									case 0:
									{
										mFABColourDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
																				  new int[] {mFABColour, mFABColourGradient});
									}
									break;
									
									case 1:
									{
										mFABColourDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
																				  new int[] {mFABColour, mFABColourGradient});
									}
									break;
									
									case 2:
									{
										mFABColourDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
																				  new int[] {mFABColour, mFABColourGradient});
									}
									break;
									
									case 100:
									{
										mFABColourDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
																				  new int[] {mFABColour, mFABColour});
									}
									break;
									
									default:
									{
										mFABColourDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
																				  new int[] {mFABColour, mFABColourGradient});
									}
									break;
								}
								// An oval of the same width and height as the layout params makes
								// a circle. With the default 96 px size, that is a 96 by 96 px
								// disc.
								mFABColourDrawable.setShape(GradientDrawable.OVAL);
								mFABColourDrawable.setSize(getSizeFromPref(pref), getSizeFromPref(pref));
								mFABColourDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
								mFAB.setBackground(mFABColourDrawable);
							}
							else
							{
								// The non-gradient path tints the module's default background with
								// SRC_IN, keeping its shape and replacing its colour.
								Drawable mFABDrawable = modRes.getDrawable(R.drawable.ic_fab_default_bg);
								mFABDrawable.setColorFilter(mFABColour, Mode.SRC_IN);
								mFAB.setBackground(mFABDrawable);
							}
						}
						else
						{
							mFAB.setBackground(modRes.getDrawable(R.drawable.ic_fab_default_bg));
						}
						mFAB.setImageDrawable(getIcon(pref, modRes));
						// Width and height both come from pref_key_fab_size in raw pixels, so the
						// button does not scale with density.
						FrameLayout.LayoutParams mLp = new FrameLayout.LayoutParams(getSizeFromPref(pref), getSizeFromPref(pref));
						// The margin is the same on all four sides. At density 2.0 it is 25 px on
						// each side.
						mLp.setMargins(getMargin(liparam), getMargin(liparam), getMargin(liparam), getMargin(liparam));
						mLp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
						mRootView.addView(mFAB, mLp);
						// Opens WhatsApp's share picker so the user can choose a chat to write to
						mFAB.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								Intent intent = new Intent();
								// setPackage limits the ACTION_SEND resolution to com.whatsapp.
								// The single-space EXTRA_TEXT is what gets sent along as the text.
								intent.setAction(Intent.ACTION_SEND);
								intent.putExtra(Intent.EXTRA_TEXT, " ");
								intent.setType("text/plain");
								intent.setPackage("com.whatsapp");
								liparam.view.getContext().startActivity(intent);
							}
						});
					}
				});
			}
		}
	}
	
	/**
	 * Maps pref_key_new_message_fab_icon values 0 to 6 onto the seven compose icons. Any other
	 * number falls back to the first icon, but a non-numeric string throws NumberFormatException.
	 */
	private static Drawable getIcon(XSharedPreferences pref, XModuleResources modRes)
	{
		Drawable mIcon;
		switch (Integer.parseInt(pref.getString("pref_key_new_message_fab_icon", "0")))
		{
			case 0:
			{
				mIcon = modRes.getDrawable(R.drawable.ic_fab_compose_1);
			}
			break;
			
			case 1:
			{
				mIcon = modRes.getDrawable(R.drawable.ic_fab_compose_2);
			}
			break;
			
			case 2:
			{
				mIcon = modRes.getDrawable(R.drawable.ic_fab_compose_3);
			}
			break;
			
			case 3:
			{
				mIcon = modRes.getDrawable(R.drawable.ic_fab_compose_4);
			}
			break;
			
			case 4:
			{
				mIcon = modRes.getDrawable(R.drawable.ic_fab_compose_5);
			}
			break;
			
			case 5:
			{
				mIcon = modRes.getDrawable(R.drawable.ic_fab_compose_6);
			}
			break;
			
			case 6:
			{
				mIcon = modRes.getDrawable(R.drawable.ic_fab_compose_7);
			}
			break;
			
			default:
			{
				mIcon = modRes.getDrawable(R.drawable.ic_fab_compose_1);
			}
			break;
		}
		return mIcon;
	}
	
	private static int	getSizeFromPref(XSharedPreferences pref)
	{
		// The value is in pixels, with 96 when the preference is unset.
		return pref.getInt("pref_key_fab_size", 96);
	}
	
	// FAB size in pixels for the display density
	private static int getSize(LayoutInflatedParam liparam)
	{
		int mICSizeApprox;
		// The float density is matched as a string, so only exact values hit a case. For example,
		// 1.5f gives "1.5" and 96 px, while 2.625f matches nothing and gives the default 144 px.
		String mDensity = String.valueOf(liparam.view.getContext().getResources().getDisplayMetrics().density);
		switch (mDensity)
		{
			case "4.0":
			{
				mICSizeApprox = 208;
			}
			break;
			
			case "3.0":
			{
				mICSizeApprox = 192;
			}
			break;
			
			case "2.0":
			{
				mICSizeApprox = 176;
			}
			break;
			
			case "1.5":
			{
				mICSizeApprox = 96;
			}
			break;
			
			case "1.0":
			{
				mICSizeApprox = 80;
			}
			break;
			
			case "0.75":
			{
				mICSizeApprox = 64;
			}
			break;
			
			default:
			{
				mICSizeApprox = 144;
			}
			break;
		}
		return mICSizeApprox;
	}
	
	// FAB margin in pixels for the display density
	private static int getMargin(LayoutInflatedParam liparam)
	{
		int mICMarginApprox;
		// As in getSize, only exact string forms of the density match. For example, 3.0f gives
		// "3.0" and 30 px, and any other density gives 15 px.
		String mDensity = String.valueOf(liparam.view.getContext().getResources().getDisplayMetrics().density);
		switch (mDensity)
		{
			case "4.0":
			{
				mICMarginApprox = 40;
			}
			break;
			
			case "3.0":
			{
				mICMarginApprox = 30;
			}
			break;
			
			case "2.0":
			{
				mICMarginApprox = 25;
			}
			break;
			
			case "1.5":
			{
				mICMarginApprox = 15;
			}
			break;
			
			case "1.0":
			{
				mICMarginApprox = 10;
			}
			break;
			
			case "0.75":
			{
				mICMarginApprox = 5;
			}
			break;
			
			default:
			{
				mICMarginApprox = 15;
			}
			break;
		}
		return mICMarginApprox;
	}
}
