/*
 * Lets the user pick an integer from a NumberPicker inside a dialog and stores it as an int
 * preference. The constructor reads the bounds and the default from styled attributes.
 * onSetInitialValue loads the persisted value or that default. Each time the dialog opens, a new
 * picker is built from the current value, and a positive close writes the picker's value back
 * through setValue.
 */
package in.jallario.uwte.trial.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import in.jallario.uwte.trial.R;

public class NumberPickerPreference extends DialogPreference {

	private NumberPicker mPicker;
	private int mMinValue = 1;
	private int mMaxValue = 1;
	private int mDefaultValue = 1;
	private Integer mValue = 0;

	public NumberPickerPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NumberPickerPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray xAttr =
				context.obtainStyledAttributes(attrs,
											   R.styleable.NumberPickerPreference);
		// Indices 0, 1 and 2 of the styleable are read as min, max and default, falling back to 1,
		// 500 and 1 when absent.
		mMinValue = xAttr.getInt(0, 1);
		mMaxValue = xAttr.getInt(1, 500);
		mDefaultValue = xAttr.getInt(2, 1);

		this.setPositiveButtonText(android.R.string.ok);
		this.setNegativeButtonText(android.R.string.cancel);

		xAttr.recycle();
	}

	public int getValue() {
		return mValue;
	}
	
	@Override
	protected View onCreateDialogView() {

		mPicker = new NumberPicker(getContext());
		mPicker.setMinValue(mMinValue);
		mPicker.setMaxValue(mMaxValue);
		mPicker.setValue(mValue);

		return mPicker;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {

		if (positiveResult) {
			// Clearing focus first lets a number typed into the picker's text field be applied
			// before getValue reads it.
			mPicker.clearFocus();
			setValue(mPicker.getValue());
			// The summary shows the chosen number with a "dp" suffix, for example 24 becomes
			// "24dp".
			setSummary(mPicker.getValue() + "dp");
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// A restore falls back to the current mValue when nothing is stored, and a fresh start
		// uses the styled default rather than the defaultValue argument.
		setValue(restoreValue ? getPersistedInt(mValue) : mDefaultValue);
	}

	public void setValue(int value) {
		if (shouldPersist()) {
			persistInt(value);
		}

		// Persisting happens on every call, but listeners are notified only when the unboxed value
		// actually differs.
		if (value != mValue) {
			mValue = value;
			notifyChanged();
		}
	}
}
