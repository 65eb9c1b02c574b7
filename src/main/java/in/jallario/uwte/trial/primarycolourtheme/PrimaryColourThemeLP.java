package in.jallario.uwte.trial.primarycolourtheme;

import android.content.res.XModuleResources;
import android.graphics.Color;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;

import in.jallario.uwte.trial.R;
import in.jallario.uwte.trial.ThemeEngine;

/**
 * Same colour replacements as PrimaryColourTheme; the only difference is that it finishes with
 * PrimaryExtraModsLP.
 */
public class PrimaryColourThemeLP {

	public static void handleInitPackageResources(final XSharedPreferences preferences, final XC_InitPackageResources.InitPackageResourcesParam param)
	{
		// Resource hooks fire for every package; only WhatsApp's are changed.
		if (param.packageName.equals("com.whatsapp"))
		{
			// Defaults to off, so nothing is replaced until the engine is activated.
			if (preferences.getBoolean("pref_key_activate_theme_engine", false))
			{
				// Only needed for the default colours, so it is created after the enable check.
				final XModuleResources modRes = XModuleResources.createInstance(ThemeEngine.MODULE_PATH, param.res);

				//Primary Colour
				int mPrimaryColor = preferences.getInt("pref_key_theme_colour_primary", modRes.getColor(R.color.primary));
				//Accent Colour
				int mAccentColor = preferences.getInt("pref_key_theme_colour_accent", modRes.getColor(R.color.accent));
				//Darker colours generated from above two colours
				int mPrimaryColorDark = Color.rgb(Color.red(mPrimaryColor) * 192 / 256, Color.green(mPrimaryColor) * 192 / 256, Color.blue(mPrimaryColor) * 192 / 256);
				// Dark shades scale each channel to 3/4 with truncation, e.g. 200 becomes 150 and
				// 255 becomes 191; Color.rgb makes them fully opaque.
				int mAccentColorDark = Color.rgb(Color.red(mAccentColor) * 192 / 256, Color.green(mAccentColor) * 192 / 256, Color.blue(mAccentColor) * 192 / 256);
				//Lighter Primary colour (each channel works out to 255, i.e. white)
				int mPrimaryColorLight = Color.rgb(Color.red(mPrimaryColor) + (255 - Color.red(mPrimaryColor)), Color.green(mPrimaryColor) + (255 - Color.green(mPrimaryColor)), Color.blue(mPrimaryColor) + (255 - Color.blue(mPrimaryColor)));

				//Primary Colour Mods
				//Action Bar Background
				param.res.setReplacement("com.whatsapp", "color", "action_mode", mPrimaryColor);
				// Each replacement looks the name up in WhatsApp's resources; a name it lacks
				// throws and stops the replacements after it.
				param.res.setReplacement("com.whatsapp", "color", "primary", mPrimaryColor);

				//Some Dates along with some other text in main UI and Settings
				param.res.setReplacement("com.whatsapp", "color", "list_item_title", mPrimaryColor);
				param.res.setReplacement("com.whatsapp", "color", "conversation_row_date", mPrimaryColor);

				//Conversation Screen
				//Action Bar Default Title
				param.res.setReplacement("com.whatsapp", "color", "composing", mPrimaryColor);
				param.res.setReplacement("com.whatsapp", "color", "attach_popup_background", mPrimaryColor);
				param.res.setReplacement("com.whatsapp", "color", "group_admin", mPrimaryColor);

				//Accent Colour Mods
				param.res.setReplacement("com.whatsapp", "color", "accent", mAccentColor);
				param.res.setReplacement("com.whatsapp", "color", "material_deep_teal_200", mAccentColor);
				param.res.setReplacement("com.whatsapp", "color", "material_deep_teal_500", mAccentColor);
				param.res.setReplacement("com.whatsapp", "color", "accent_material_light", mAccentColor);

				//Items like Song title and others
				param.res.setReplacement("com.whatsapp", "color", "list_item_sub_title", mAccentColor);

				//Incoming Links, Phone Numbers and some other Links
				param.res.setReplacement("com.whatsapp", "color", "link_color_incoming", mAccentColor);

				//Sending Media Message icon
				param.res.setReplacement("com.whatsapp", "color", "media_message_progress_determinate", mAccentColor);

				//Primary Colour Dark Mods
				//Action Bar Top Bar
				param.res.setReplacement("com.whatsapp", "color", "action_mode_dark", mPrimaryColorDark);

				//Action Bar Username
				//Sending Media Message Overlay
				//Slide to Cancel
				param.res.setReplacement("com.whatsapp", "color", "primary_text_default_material_light", mPrimaryColorDark);

				//Status Bar
				param.res.setReplacement("com.whatsapp", "color", "primary_dark", mPrimaryColorDark);

				//Tab Indicator
				param.res.setReplacement("com.whatsapp", "color", "tab_indicator", mPrimaryColorDark);

				//Contacts
				param.res.setReplacement("com.whatsapp", "color", "contact_phone_type", mPrimaryColorDark);

				//Accent Colour Dark Mods
				//Status Message, Media Size
				param.res.setReplacement("com.whatsapp", "color", "description_gray", mAccentColorDark);

				//Images Buttons
				param.res.setReplacement("com.whatsapp", "color", "accent_material_dark", mAccentColorDark);

				//Secondary Mods
				//Voice Call
				try
				{
					// Guarded so a missing call colour does not stop the replacements that follow.
					param.res.setReplacement("com.whatsapp", "color", "call_answer", mAccentColorDark);
				}
				catch (Exception re)
				{
					//Skip if the resource can't be replaced
				}

				// Guarded on its own, so a failure on call_answer does not skip call_decline.
				try
				{
					param.res.setReplacement("com.whatsapp", "color", "call_decline", mPrimaryColorDark);
				}
				catch (Exception re)
				{
					//Skip if the resource can't be replaced
				}

				//Primary Colour Light Mods
				//Links in Messages
				param.res.setReplacement("com.whatsapp", "color", "link_color_outgoing", mPrimaryColorLight);

				//Some Parts of Status View and some dates
				PrimaryExtraModsLP.handleInitPackageResources(preferences, param);
			}
		}
	}
}
