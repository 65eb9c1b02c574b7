/*
 * Restyles WhatsApp's attachment picker in two independent steps when the theme engine preference
 * is on. If the text colour checkbox is set, it hooks the attachment_picker layout and recolours
 * the label of each of the six attach entries once the layout is inflated. Then, whatever the
 * checkbox says, it reads an icon set choice; for choices 1 to 7 it redirects the six attach
 * drawables to matching images packed in the module, and choice 0 keeps WhatsApp's own icons. The
 * colour and the icon choice are both read once at init; the colour is captured by the layout hook
 * and applied on every inflation.
 */
package in.jallario.uwte.trial.conversationscreen;

import android.content.res.XModuleResources;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.callbacks.XC_InitPackageResources;
import de.robv.android.xposed.callbacks.XC_LayoutInflated;

import in.jallario.uwte.trial.R;
import in.jallario.uwte.trial.ThemeEngine;

/**
 * Changes the text colour of the entries in the attach popup menu. Then it changes icon sets according to users choice.
 */

public class ConversationScreenAttachPopupMods {

	/**
	 * Called during resource init for every package; the package check limits all work to
	 * com.whatsapp.
	 */
	public static void handleInitPackageResources(final XSharedPreferences preferences, final XC_InitPackageResources.InitPackageResourcesParam initPackageResourcesParam) {
		if (initPackageResourcesParam.packageName.equals("com.whatsapp")) {
			// Created before the theme engine check, so it is built for com.whatsapp even when the
			// engine is off. It supplies the default text colour and is the source that fwd points
			// the replaced drawables at.
			XModuleResources mModuleResources = XModuleResources.createInstance(ThemeEngine.MODULE_PATH, initPackageResourcesParam.res);
			if (preferences.getBoolean("pref_key_activate_theme_engine", false)) {
				final int mAttachPopUpIconsTextColour;
				// A stored colour takes precedence, and with none stored the module's
				// attach_popup_background colour is the default. The variable is final so the
				// anonymous layout hook can capture it.
				mAttachPopUpIconsTextColour = preferences.getInt("pref_key_creative_theme_attach_popup_icons_text_colour", mModuleResources.getColor(R.color.attach_popup_background));
				// The layout hook is registered only when the checkbox is on; otherwise the labels
				// keep their stock colour even though a colour was read above.
				if (preferences.getBoolean("pref_key_creative_theme_attach_popup_icons_text_colour_checkbox", false)) {
					// handleLayoutInflated runs each time WhatsApp inflates attachment_picker, so
					// every new popup is recoloured, not just the first one.
					initPackageResourcesParam.res.hookLayout("com.whatsapp", "layout", "attachment_picker", new XC_LayoutInflated() {
						@Override
						public void handleLayoutInflated(LayoutInflatedParam layoutInflatedParam) throws Throwable {
							// These are locals, so nothing is kept between inflations and each
							// popup looks up its own views afresh.
							TextView mAttachGallery, mAttachCamera, mAttachVideo, mAttachAudio, mAttachLocation, mAttachContact;
							LinearLayout mAttachGalleryHolder, mAttachCameraHolder, mAttachVideoHolder, mAttachAudioHolder, mAttachLocationHolder, mAttachContactHolder;
							// Each entry is found by WhatsApp's holder id. If a holder is not
							// found, the getChildAt call below throws inside the hook and the rest
							// of the labels are not recoloured.
							mAttachGalleryHolder = (LinearLayout) layoutInflatedParam.view.findViewById(layoutInflatedParam.res.getIdentifier("pickfiletype_gallery_holder", "id", "com.whatsapp"));
							mAttachCameraHolder = (LinearLayout) layoutInflatedParam.view.findViewById(layoutInflatedParam.res.getIdentifier("pickfiletype_camera_holder", "id", "com.whatsapp"));
							mAttachVideoHolder = (LinearLayout) layoutInflatedParam.view.findViewById(layoutInflatedParam.res.getIdentifier("pickfiletype_video_holder", "id", "com.whatsapp"));
							mAttachAudioHolder = (LinearLayout) layoutInflatedParam.view.findViewById(layoutInflatedParam.res.getIdentifier("pickfiletype_audio_holder", "id", "com.whatsapp"));
							mAttachLocationHolder = (LinearLayout) layoutInflatedParam.view.findViewById(layoutInflatedParam.res.getIdentifier("pickfiletype_location_holder", "id", "com.whatsapp"));
							mAttachContactHolder = (LinearLayout) layoutInflatedParam.view.findViewById(layoutInflatedParam.res.getIdentifier("pickfiletype_contact_holder", "id", "com.whatsapp"));
							// The label is taken to be the holder's child at index 1. If that
							// child is missing or is not a TextView, the cast or the setTextColor
							// call fails.
							mAttachGallery = (TextView) mAttachGalleryHolder.getChildAt(1);
							mAttachCamera = (TextView) mAttachCameraHolder.getChildAt(1);
							mAttachVideo = (TextView) mAttachVideoHolder.getChildAt(1);
							mAttachAudio = (TextView) mAttachAudioHolder.getChildAt(1);
							mAttachLocation = (TextView) mAttachLocationHolder.getChildAt(1);
							mAttachContact = (TextView) mAttachContactHolder.getChildAt(1);
							// All six labels get the same colour, and the icons and holder
							// backgrounds are left unchanged.
							mAttachGallery.setTextColor(mAttachPopUpIconsTextColour);
							mAttachCamera.setTextColor(mAttachPopUpIconsTextColour);
							mAttachVideo.setTextColor(mAttachPopUpIconsTextColour);
							mAttachAudio.setTextColor(mAttachPopUpIconsTextColour);
							mAttachLocation.setTextColor(mAttachPopUpIconsTextColour);
							mAttachContact.setTextColor(mAttachPopUpIconsTextColour);
						}
					});
				}
				// The icon set is stored as a string: parseInt throws on a non-numeric value, and
				// values outside 0 to 7 match no case and replace nothing.
				switch (Integer.parseInt(preferences.getString("pref_key_attach_popup_icon_themes", "0"))) {
					// Choice 0 registers no replacements, so WhatsApp's stock attach icons stay.
					case 0:
						break;
					// Every set replaces the same six drawable names, so the popup layout is
					// unchanged and only the images differ.
					case 1:
						// fwd gives WhatsApp a forwarder to the module's drawable, so the image is
						// loaded from the module's own resources; the replacement is registered
						// now, at init, unlike the colour hook, which runs on each inflation.
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_audio", mModuleResources.fwd(R.drawable.wamod_attach_audio));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_camera", mModuleResources.fwd(R.drawable.wamod_attach_camera));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_contact", mModuleResources.fwd(R.drawable.wamod_attach_contact));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_gallery", mModuleResources.fwd(R.drawable.wamod_attach_gallery));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_location", mModuleResources.fwd(R.drawable.wamod_attach_location));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_video", mModuleResources.fwd(R.drawable.wamod_attach_video));
						// Each case ends with break so one set never falls through into the next
						// set's replacements.
						break;
					// Cases 2 to 7 repeat case 1 with a different prefix on the module drawables.
					// A new set needs a case covering all six names, because any name left out
					// keeps WhatsApp's own icon for that entry.
					case 2:
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_audio", mModuleResources.fwd(R.drawable.telegram_attach_audio));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_camera", mModuleResources.fwd(R.drawable.telegram_attach_camera));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_contact", mModuleResources.fwd(R.drawable.telegram_attach_contact));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_gallery", mModuleResources.fwd(R.drawable.telegram_attach_gallery));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_location", mModuleResources.fwd(R.drawable.telegram_attach_location));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_video", mModuleResources.fwd(R.drawable.telegram_attach_video));
						break;
					case 3:
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_audio", mModuleResources.fwd(R.drawable.hangouts_attach_audio));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_camera", mModuleResources.fwd(R.drawable.hangouts_attach_camera));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_contact", mModuleResources.fwd(R.drawable.hangouts_attach_contact));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_gallery", mModuleResources.fwd(R.drawable.hangouts_attach_gallery));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_location", mModuleResources.fwd(R.drawable.hangouts_attach_location));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_video", mModuleResources.fwd(R.drawable.hangouts_attach_video));
						break;
					case 4:
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_audio", mModuleResources.fwd(R.drawable.childish_attach_audio));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_camera", mModuleResources.fwd(R.drawable.childish_attach_camera));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_contact", mModuleResources.fwd(R.drawable.childish_attach_contact));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_gallery", mModuleResources.fwd(R.drawable.childish_attach_gallery));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_location", mModuleResources.fwd(R.drawable.childish_attach_location));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_video", mModuleResources.fwd(R.drawable.childish_attach_video));
						break;
					case 5:
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_audio", mModuleResources.fwd(R.drawable.flat_mono_attach_audio));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_camera", mModuleResources.fwd(R.drawable.flat_mono_attach_camera));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_contact", mModuleResources.fwd(R.drawable.flat_mono_attach_contact));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_gallery", mModuleResources.fwd(R.drawable.flat_mono_attach_gallery));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_location", mModuleResources.fwd(R.drawable.flat_mono_attach_location));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_video", mModuleResources.fwd(R.drawable.flat_mono_attach_video));
						break;
					case 6:
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_audio", mModuleResources.fwd(R.drawable.captiva_attach_audio));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_camera", mModuleResources.fwd(R.drawable.captiva_attach_camera));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_contact", mModuleResources.fwd(R.drawable.captiva_attach_contact));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_gallery", mModuleResources.fwd(R.drawable.captiva_attach_gallery));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_location", mModuleResources.fwd(R.drawable.captiva_attach_location));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_video", mModuleResources.fwd(R.drawable.captiva_attach_video));
						break;
					case 7:
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_audio", mModuleResources.fwd(R.drawable.lollipop_attach_audio));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_camera", mModuleResources.fwd(R.drawable.lollipop_attach_camera));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_contact", mModuleResources.fwd(R.drawable.lollipop_attach_contact));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_gallery", mModuleResources.fwd(R.drawable.lollipop_attach_gallery));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_location", mModuleResources.fwd(R.drawable.lollipop_attach_location));
						initPackageResourcesParam.res.setReplacement("com.whatsapp", "drawable", "attach_video", mModuleResources.fwd(R.drawable.lollipop_attach_video));
						break;
				}
			}
		}
	}
}
