/*
 * A SwitchPreference that binds its state to the toggle view, whether that view is a framework
 * Switch or a support SwitchCompat. onBindView detaches any old listener, copies the checked state
 * and on/off texts, and then attaches one shared Listener. It finally calls syncSummaryView, which
 * chooses the on, off or plain summary and hides the summary view when none applies. User taps
 * reach the Listener, which lets the preference's change listener veto the change before
 * committing it with setChecked.
 */
package in.jallario.uwte.trial.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.SwitchPreference;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

public class SwitchPreferenceCompat extends SwitchPreference {

	private final SwitchPreferenceCompat.Listener mListener = new SwitchPreferenceCompat.Listener();

	public SwitchPreferenceCompat(Context context) {
		super(context, null);
	}

	public SwitchPreferenceCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onBindView(View view) {

		super.onBindView(view);

		// Bind the checked state, texts and listener to the toggle view
		View checkableView = view.findViewById(android.R.id.toggle);

		// The listener is cleared before setChecked so that syncing a recycled view to this
		// preference's state does not fire mListener and send a programmatic change through
		// callChangeListener.
		if ((checkableView != null) && (checkableView instanceof Checkable)) {

			// Remove listeners from the old view
			if (checkableView instanceof Switch) {
				((Switch) checkableView).setOnCheckedChangeListener(null);
			}
			else if (checkableView instanceof SwitchCompat) {
				((SwitchCompat) checkableView).setOnCheckedChangeListener(null);
			}
			((Checkable) checkableView).setChecked(isChecked());
			// Switch is tested before SwitchCompat, and both get the same texts and listener; any
			// other Checkable receives only the checked state.
			if (checkableView instanceof Switch) {
				Switch checkableAndroidSwitch = ((Switch) checkableView);
				checkableAndroidSwitch.setTextOn(getSwitchTextOn());
				checkableAndroidSwitch.setTextOff(getSwitchTextOff());
				checkableAndroidSwitch.setOnCheckedChangeListener(mListener);
			}
			else if (checkableView instanceof SwitchCompat) {
				SwitchCompat checkableCompatSwitch = (SwitchCompat) checkableView;
				checkableCompatSwitch.setTextOn(getSwitchTextOn());
				checkableCompatSwitch.setTextOff(getSwitchTextOff());
				checkableCompatSwitch.setOnCheckedChangeListener(mListener);
			}
		}
		// The summary is synced even when no toggle view is found in the layout.
		syncSummaryView(view);
	}

	void syncSummaryView(View view) {

		TextView summaryView = (TextView) view.findViewById(android.R.id.summary);

		if (summaryView != null) {

			// For example, when the preference is checked and summaryOn is "Enabled", that text is
			// shown; if summaryOn is empty, the plain summary is used, and if that is null as well
			// the view stays gone.
			boolean useDefaultSummary = true;

			if (isChecked() && !TextUtils.isEmpty(getSummaryOn())) {

				summaryView.setText(getSummaryOn());
				useDefaultSummary = false;
			}
			else if (!isChecked() && !TextUtils.isEmpty(getSummaryOff())) {

				summaryView.setText(getSummaryOff());
				useDefaultSummary = false;
			}

			if (useDefaultSummary) {

				CharSequence summary = getSummary();

				if (summary != null) {

					summaryView.setText(summary);
					useDefaultSummary = false;
				}
			}

			int newVisibility = View.GONE;

			if (!useDefaultSummary) {
				// Someone has written to it
				newVisibility = View.VISIBLE;
			}

			// Visibility is set only when it differs from the current value, which avoids needless
			// view updates.
			if (newVisibility != summaryView.getVisibility()) {
				summaryView.setVisibility(newVisibility);
			}
		}
	}

	/**
	 * Declared as an inner class so it can call the outer preference's callChangeListener and
	 * setChecked; a single instance is reused for every bound view.
	 */
	private class Listener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			if (!callChangeListener(isChecked)) {
				// Listener didn't like it, change it back.
				// CompoundButton will make sure we don't recurse.
				buttonView.setChecked(!isChecked);
				return;
			}

			// Only an accepted change reaches setChecked, which updates the preference's own
			// checked state to match the toggle.
			SwitchPreferenceCompat.this.setChecked(isChecked);
		}
	}
}
