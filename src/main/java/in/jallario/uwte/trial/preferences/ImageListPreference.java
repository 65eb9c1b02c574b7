/*
 * Shows a list preference whose dialog rows each pair an entry with an image. The constructor
 * resolves the images' drawable ids once from a string array named in the XML attributes. The
 * dialog then hands those ids, the entries and the index of the stored value to ImageArrayAdapter.
 */
package in.jallario.uwte.trial.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

import in.jallario.uwte.trial.R;

public class ImageListPreference extends ListPreference {

	private int[] _resourceIds = null;
	
	public ImageListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray xAttr = context.obtainStyledAttributes(attrs, R.styleable.ImageListPreference);
		// The string array is taken from the resource id at the last attribute index that has a
		// value.
		String[] desiredDrawables = context.getResources().getStringArray(xAttr.getResourceId(xAttr.getIndexCount() - 1, -1));
		
		_resourceIds = new int[desiredDrawables.length];
		for(int tempInt = 0; tempInt < desiredDrawables.length; tempInt++) {
			// Keeps the text between the last '/' and the last '.', e.g. "res/drawable/foo.png"
			// gives "foo". Each entry needs a '.' after its last '/', or substring throws.
			String drawableResourceName = desiredDrawables[tempInt].substring(desiredDrawables[tempInt].lastIndexOf('/') + 1, desiredDrawables[tempInt].lastIndexOf('.'));
			_resourceIds[tempInt] = context.getResources().getIdentifier(drawableResourceName, "drawable", context.getPackageName());
		}
		xAttr.recycle();
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// A stored value that is not among the entry values gives -1 from findIndexOfValue.
		int selectedIndex = this.findIndexOfValue(getSharedPreferences().getString(getKey(), "0"));
		
		builder.setAdapter(new ImageArrayAdapter(this.getContext(),
												 this.getEntries(),
												 _resourceIds,
												 selectedIndex),
							this);
		builder.setTitle(this.getDialogTitle());
		builder.setNegativeButton(android.R.string.cancel, null);
		
		super.onPrepareDialogBuilder(builder);
	}
}
