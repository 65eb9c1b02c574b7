/*
 * Drives the settings screen under Robolectric the way a user would. Each test launches
 * HomeActivity, finds the preference list inside the SettingsFragment, taps a row by key or title,
 * works the dialog that opens, and then reads the default shared preferences to see what was
 * saved. The helpers idle the main looper after every click so dialogs, fragment transactions and
 * preference writes have finished before the assertions run. The preferences are fetched before
 * launch, so a test can seed a value before the activity reads it.
 */
package in.jallario.uwte.trial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.jallario.uwte.trial.preferences.ImageArrayAdapter;
import in.jallario.uwte.trial.store.ThemeStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private HomeActivity activity;
    private ListView list;
    private SharedPreferences prefs;

    @Before
    public void openPreferences() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private void launch() {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        // HomeActivity adds the fragment under android.R.id.content in onCreate, and the
        // fragment's view holds the ListView with id android.R.id.list.
        list = (ListView) settings.getView().findViewById(android.R.id.list);
    }

    // Taps the row of the preference with this key (or, keyless, this title), as the user does
    private Preference tap(String keyOrTitle) {
        // Rows are searched in adapter order and the first match wins. Category rows and entries
        // without a key are rows too, which is why titles are matched as well as keys.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Preference preference = (Preference) list.getAdapter().getItem(i);
            if (keyOrTitle.equals(preference.getKey()) || keyOrTitle.equals(String.valueOf(preference.getTitle()))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                // Idling the looper lets the click's posted work, such as showing a preference
                // dialog, run before the caller inspects the result.
                shadowOf(activity.getMainLooper()).idle();
                return preference;
            }
        }
        throw new AssertionError("no row for " + keyOrTitle);
    }

    /**
     * Depth-first search that returns the first view of the given type, checking the view itself
     * first; it returns null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void press(View button) {
        button.performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void launcherShowsPreferencesWithDefaultsWritten() {
        launch();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getResources().getColor(R.color.app_action_bar_colour_dark), activity.getWindow().getStatusBarColor());
        // 101 preferences, 5 groups and the Theme Store entry
        assertEquals(107, list.getAdapter().getCount());
        // all saved but the background image path (its default is a device path)
        assertEquals(100, prefs.getAll().size());
        // 96 is also the value the FAB size picker starts at in
        // numberPickerSavesValueAndDpSummary.
        assertEquals(96, prefs.getInt("pref_key_fab_size", 0));
        assertEquals(activity.getResources().getColor(R.color.bubble_in), prefs.getInt("pref_key_creative_theme_bubble_in_colour", 0));
        assertTrue(prefs.getBoolean("pref_key_add_new_message_fab", false));
        assertEquals("WhatsApp", prefs.getString("pref_key_app_name", null));
    }

    @Test
    public void turningSwitchSavesBoolean() {
        launch();
        tap("pref_key_activate_theme_engine");
        assertTrue(prefs.getBoolean("pref_key_activate_theme_engine", false));
    }

    @Test
    public void choosingImageListRowSavesItsValue() {
        launch();
        // The list preference opens an AlertDialog whose rows come from ImageArrayAdapter; row 0
        // is checked because it matches the current value.
        DialogPreference preference = (DialogPreference) tap("pref_key_bubble_incoming_style");
        AlertDialog dialog = (AlertDialog) preference.getDialog();
        ListView rows = dialog.getListView();
        ImageArrayAdapter adapter = (ImageArrayAdapter) rows.getAdapter();
        CheckedTextView stock = (CheckedTextView) adapter.getView(0, null, rows);
        assertEquals("Stock", stock.getText().toString());
        assertNotNull(stock.getCompoundDrawables()[0]);
        assertTrue(stock.isChecked());
        assertFalse(((CheckedTextView) adapter.getView(14, null, rows)).isChecked());

        // Choosing row 14 stores its entry value, the string "14", and closes the dialog, as a
        // single-choice list does.
        rows.performItemClick(adapter.getView(14, null, rows), 14, adapter.getItemId(14));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("14", prefs.getString("pref_key_bubble_incoming_style", null));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pickingColourSavesInt() {
        launch();
        ColorPreference preference = (ColorPreference) tap("pref_key_creative_theme_divider_colour");
        ColorPickerDialog picker = (ColorPickerDialog) activity.getFragmentManager().findFragmentByTag(preference.getFragmentTag());
        // The colour picker is a dialog fragment found by the preference's tag. Its preset colours
        // sit in a GridView, and the fourth preset is clicked before the positive button confirms
        // it.
        GridView presets = find(picker.getDialog().getWindow().getDecorView(), GridView.class);
        ColorPanelView preset = find(presets.getAdapter().getView(3, null, presets), ColorPanelView.class);
        preset.performClick();
        press(((android.support.v7.app.AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(preset.getColor(), prefs.getInt("pref_key_creative_theme_divider_colour", 0));
    }

    @Test
    public void numberPickerSavesValueAndDpSummary() {
        launch();
        DialogPreference preference = (DialogPreference) tap("pref_key_fab_size");
        AlertDialog dialog = (AlertDialog) preference.getDialog();
        NumberPicker picker = find(dialog.getWindow().getDecorView(), NumberPicker.class);
        assertEquals(96, picker.getValue());
        picker.setValue(120);
        press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(120, prefs.getInt("pref_key_fab_size", 0));
        // The summary follows the saved number with a "dp" suffix, so 120 reads "120dp".
        assertEquals("120dp", preference.getSummary().toString());
    }

    @Test
    public void themeStoreEntryOpensThemeStore() {
        launch();
        tap("Theme Store");
        // Robolectric records the intent that the Theme Store row fires instead of starting the
        // activity, so its target class can be checked.
        assertEquals(ThemeStore.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void darkAppThemeApplies() {
        // The value is committed before launch because setAppTheme reads it in onCreate. "1"
        // selects the dark style, whose isLightTheme attribute is false.
        prefs.edit().putString("pref_key_app_theme", "1").commit();
        launch();
        TypedArray light = activity.getTheme().obtainStyledAttributes(new int[] {R.attr.isLightTheme});
        assertFalse(light.getBoolean(0, true));
        light.recycle();
    }
}
