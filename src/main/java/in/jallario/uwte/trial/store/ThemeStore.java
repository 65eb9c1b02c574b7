/*
 * Hosts the theme store screen: the activity applies the chosen light or dark style and places a
 * list fragment that fetches themes and shows them through ApplicationAdapter. The fragment starts
 * a FetchDataTask with a progress dialog when its view is created, on search, and on reload when a
 * preference allows it. The task answers through the FetchDataListener callbacks, which close the
 * dialog and then set the adapter or show a toast. The search term reaches the task through the
 * static mSearchTerm, which must be set before the task is created.
 */
package in.jallario.uwte.trial.store;

import android.app.Activity;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import in.jallario.uwte.trial.HomeActivity;
import in.jallario.uwte.trial.R;

import java.util.List;

public class ThemeStore extends AppCompatActivity {
    /**
     * Read by FetchDataTask's constructor; static, so it keeps its value across fragment and
     * activity instances.
     */
    public static String mSearchTerm = "";

    public static class mListFragment extends ListFragment implements FetchDataListener {
        /**
         * Switched between the full-list and search endpoints; a reload click fetches whichever
         * one was used last.
         */
        String phpUrl = "https://theme-store.example/db_access_php/uwte/fetch_uwte_themes_from_sql.php";

        EditText searchTerm;
        ImageButton btnSearch;

        private ProgressDialog dialog;

        private void initView(String url) {
            // Each fetch shows a new dialog and keeps only the latest in dialog, so the callbacks
            // dismiss only that one.
            dialog = ProgressDialog.show(getActivity(), "", "Fetching Themes...");
            new FetchDataTask(this).execute(url);
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
            super.onCreate(savedInstanceState);
            View rootView = inflater.inflate(R.layout.activity_theme_store, container, false);

            searchTerm = (EditText) rootView.findViewById(R.id.searchTerm);
            btnSearch = (ImageButton) rootView.findViewById(R.id.btnSearchTheme);

            // Off by default; while off, the reload button is hidden and fetches happen only on
            // view creation and on search.
            Boolean allowUserToRefresh = sharedPreferences.getBoolean("pref_key_enable_refresh_in_theme_store", false);
            FloatingActionButton reloadButton = (FloatingActionButton) rootView.findViewById(R.id.fab_reload);
            if (allowUserToRefresh) {
                reloadButton.setVisibility(View.VISIBLE);

                reloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initView(phpUrl);
                    }
                });
                reloadButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // A long press clears the field and returns to the full-list URL;
                        // mSearchTerm keeps its last value and is still sent as searchTerm.
                        searchTerm.setText("");
                        phpUrl = "https://theme-store.example/db_access_php/uwte/fetch_uwte_themes_from_sql.php";
                        initView(phpUrl);
                        return true;
                    }
                });
            } else {
                reloadButton.setVisibility(View.GONE);
            }
            FloatingActionButton fabUploadTheme = (FloatingActionButton) rootView.findViewById(R.id.fab_upload_theme);
            fabUploadTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Intent intent = new Intent(getActivity().getBaseContext(), UploadThemeActivity.class);
                    startActivity(intent);
                }
            });
            fabUploadTheme.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Snackbar.make(view, "Click to publish your own theme to Theme Store.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    return true;
                }
            });

            initView(phpUrl);

            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Set before initView so the new task's constructor picks it up.
                    mSearchTerm = searchTerm.getText().toString();
                    phpUrl = "https://theme-store.example/db_access_php/uwte/fetch_searched_uwte_themes_from_sql.php";
                    initView(phpUrl);
                }
            });
            return rootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Dismissing here keeps the dialog from outliving the fragment's view.
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void onFetchComplete(List<Application> data) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // The task can finish after the fragment is detached; with no activity there is no
            // context for the adapter or a toast.
            if (getActivity() == null) {
                return;
            }
            setListAdapter(new ApplicationAdapter(getActivity(), data));
        }

        @Override
        public void onFetchFailure(String msg) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Same detached check as in onFetchComplete, after the dialog is closed.
            if (getActivity() == null) {
                return;
            }
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String appTheme = sharedPreferences.getString("pref_key_app_theme", "0");

        // setTheme comes before super.onCreate so the style is in place before any view is built;
        // values other than "0" and "1" keep the manifest theme.
        switch (appTheme) {
            case "0":
                super.setTheme(R.style.AppTheme);
                break;
            case "1":
                super.setTheme(R.style.AppThemeDark);
                break;
        }
        super.onCreate(savedInstanceState);

        if (HomeActivity.isLollipopDevice) {
            Window window = getWindow();
            // setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
            // FLAG_TRANSLUCENT_STATUS cleared.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.app_action_bar_colour_dark));
        }
        mListFragment listFragment = new mListFragment();
        // The fragment replaces the window's content view, so the activity has no layout of its
        // own.
        getFragmentManager().beginTransaction().replace(android.R.id.content,listFragment).commit();

    }
}
