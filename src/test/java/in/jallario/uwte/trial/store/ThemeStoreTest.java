package in.jallario.uwte.trial.store;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import de.robv.android.xposed.XSharedPreferences;

import in.jallario.uwte.trial.HomeActivity;
import in.jallario.uwte.trial.R;
import in.jallario.uwte.trial.WhatsAppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import themeserver.ThemeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {
    private ThemeServer server;

    @Before
    public void startServer() throws Exception {
        server = new ThemeServer(80);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        WhatsAppHost.preferencesFile().delete();
        ThemeStore.mSearchTerm = "";
    }

    // Opens the store and waits for its fetch to list the themes.
    private static ThemeStore.mListFragment open() throws InterruptedException {
        ThemeStore store = Robolectric.buildActivity(ThemeStore.class).setup().get();
        final ThemeStore.mListFragment list = (ThemeStore.mListFragment) store.getFragmentManager().findFragmentById(android.R.id.content);
        await(() -> list.getListAdapter() != null);
        return list;
    }

    // Runs the main looper (where the fetch's result arrives) until done, for at most 10 s.
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    private static View row(ThemeStore.mListFragment list, int position) {
        return list.getListAdapter().getView(position, null, list.getListView());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String downloaded(String folder) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "UWTE_Themes/" + folder + "/in.jallario.uwte.trial_preferences.xml");
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : null;
    }

    @Test
    public void storeListsThemesWithTheirDetailsAndIcon() throws Exception {
        ThemeStore.mListFragment list = open();
        assertEquals(3, list.getListAdapter().getCount());
        View row = row(list, 0);
        assertEquals("Ocean Blue", text(row, R.id.theme_name));
        assertEquals("Shared By : Jall", text(row, R.id.theme_developer));
        assertEquals("Tested On : 6.0.1", text(row, R.id.theme_tested_on_android_version));
        assertEquals("Created On : 1.0", text(row, R.id.theme_created_on_module_version));
        assertEquals("Downloaded : 3 time(s)", text(row, R.id.theme_downloads_count));
        assertNotNull(((ImageView) row.findViewById(R.id.theme_icon)).getDrawable());
        assertEquals(View.GONE, list.getView().findViewById(R.id.fab_reload).getVisibility());
    }

    @Test
    public void searchListsMatchesReloadFetchesAgainAndLongPressClearsTheSearch() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_key_enable_refresh_in_theme_store", true).commit();
        final ThemeStore.mListFragment list = open();
        EditText term = (EditText) list.getView().findViewById(R.id.searchTerm);
        term.setText("night");
        shadowOf(list.getActivity()).setCurrentFocus(term);
        final ListAdapter all = list.getListAdapter();
        list.getView().findViewById(R.id.btnSearchTheme).performClick();
        await(() -> list.getListAdapter() != all);
        assertEquals(1, list.getListAdapter().getCount());
        assertEquals("Dark Night", text(row(list, 0), R.id.theme_name));

        View reload = list.getView().findViewById(R.id.fab_reload);
        assertEquals(View.VISIBLE, reload.getVisibility());
        final ListAdapter searched = list.getListAdapter();
        reload.performClick();
        await(() -> list.getListAdapter() != searched);
        assertEquals(1, list.getListAdapter().getCount());

        final ListAdapter reloaded = list.getListAdapter();
        reload.performLongClick();
        await(() -> list.getListAdapter() != reloaded);
        assertEquals("", term.getText().toString());
        assertEquals(3, list.getListAdapter().getCount());
    }

    @Test
    public void downloadSavesThePreferencesFileAndCountsOnce() throws Exception {
        row(open(), 0).findViewById(R.id.btnDownload).performClick();
        assertTrue(downloaded("Ocean_Blue").contains("<int name=\"pref_key_theme_colour_primary\" value=\"-16746133\" />"));
        View row = row(open(), 0);
        assertEquals("Downloaded : 4 time(s)", text(row, R.id.theme_downloads_count));
        row.findViewById(R.id.btnDownload).performClick();
        assertEquals("Downloaded : 4 time(s)", text(row(open(), 0), R.id.theme_downloads_count));
    }

    @Test
    public void applyReplacesTheModulesPreferencesAndRelaunchesHome() throws Exception {
        View row = row(open(), 0);
        row.findViewById(R.id.btnDownload).performClick();
        row.findViewById(R.id.btnApply).performClick();
        assertEquals(-16746133, new XSharedPreferences("in.jallario.uwte.trial").getInt("pref_key_theme_colour_primary", 0));
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(HomeActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void deleteAfterDownloadOnTheSameRowBringsTheCountBack() throws Exception {
        final ThemeStore.mListFragment list = open();
        await(() -> list.getListView().getChildCount() > 1);
        View row = list.getListView().getChildAt(1);
        row.findViewById(R.id.btnDownload).performClick();
        await(() -> text(list.getListView().getChildAt(1), R.id.theme_downloads_count).equals("Downloaded : 8 time(s)"));
        row = list.getListView().getChildAt(1);
        row.findViewById(R.id.btnDelete).performClick();
        assertFalse(new File(Environment.getExternalStorageDirectory(), "UWTE_Themes/Dark_Night").exists());
        assertEquals("Downloaded : 7 time(s)", text(row(open(), 1), R.id.theme_downloads_count));
    }

    @Test
    public void publishSendsTheSettingsFileAndTheStoreListsIt() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("pref_key_theme_colour_primary", 0xFF123456).commit();
        ThemeStore.mListFragment list = open();
        list.getView().findViewById(R.id.fab_upload_theme).performClick();
        Intent intent = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(UploadThemeActivity.class.getName(), intent.getComponent().getClassName());
        UploadThemeActivity upload = Robolectric.buildActivity(UploadThemeActivity.class, intent).setup().get();
        upload.findViewById(R.id.btnUploadTheme).performClick();
        assertEquals("Please enter a theme name", ShadowToast.getTextOfLatestToast());

        ((EditText) upload.findViewById(R.id.upload_theme_name)).setText("My Green");
        ((EditText) upload.findViewById(R.id.upload_theme_author)).setText("Tester");
        upload.findViewById(R.id.btnUploadTheme).performClick();
        assertTrue(upload.isFinishing());
        list = open();
        assertEquals(4, list.getListAdapter().getCount());
        View row = row(list, 3);
        assertEquals("My Green", text(row, R.id.theme_name));
        assertEquals("Shared By : Tester", text(row, R.id.theme_developer));
        assertEquals("Tested On : " + Build.VERSION.RELEASE, text(row, R.id.theme_tested_on_android_version));
        assertEquals("Created On : 1.0", text(row, R.id.theme_created_on_module_version));
        row.findViewById(R.id.btnDownload).performClick();
        assertTrue(downloaded("My_Green").contains("<int name=\"pref_key_theme_colour_primary\" value=\"" + 0xFF123456 + "\" />"));
    }

    @Test
    public void storeShowsWhyTheFetchFailed() throws Exception {
        server.stop();
        server = null;
        Robolectric.buildActivity(ThemeStore.class).setup();
        await(() -> ShadowToast.showedToast("No Network Connection"));

        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        broken.createContext("/", exchange -> {
            byte[] page = "<html><body>Database error</body></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(500, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        broken.start();
        try {
            Robolectric.buildActivity(ThemeStore.class).setup();
            await(() -> ShadowToast.showedToast("Invalid response"));
        } finally {
            broken.stop(0);
        }
    }
}
