/*
 * Backs a single-choice dialog list in which each row shows a label with an icon to its left. The
 * caller passes parallel arrays of labels and drawable ids plus the index of the current choice,
 * and only that row is drawn checked.
 */
package in.jallario.uwte.trial.preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

public class ImageArrayAdapter extends ArrayAdapter<CharSequence> {
	private int index = 0;
	private int[] resourceIds = null;

	public ImageArrayAdapter(Context context, CharSequence[] objects, int[] ids, int index) {
		super(context, android.R.layout.select_dialog_singlechoice, objects);
		this.index = index;
		resourceIds = ids;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(android.R.layout.select_dialog_singlechoice, parent, false);
		}
		CheckedTextView checkedTextView = (CheckedTextView) row.findViewById(android.R.id.text1);
		checkedTextView.setText(getItem(position));
		// resourceIds needs at least as many entries as there are labels, because each row indexes
		// it by its position.
		checkedTextView.setCompoundDrawablesWithIntrinsicBounds(resourceIds[position], 0, 0, 0);
		checkedTextView.setChecked(position == index);
		return row;
	}
}
