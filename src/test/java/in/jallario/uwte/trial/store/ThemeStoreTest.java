/*
 * Drives the theme store screens under Robolectric against a local HTTPS server on port 443,
 * checking listing, search, reload, download counting, apply, delete and publishing. Each test
 * gets a freshly seeded ThemeServer, and teardown stops it, deletes the host preferences file and
 * clears the static search term so no state carries into the next test. open builds the store
 * activity and idles the main looper through await until the list fragment has an adapter; press
 * clicks a row button and waits for a new toast. Tests that need a slow or failing server stop the
 * ThemeServer and bind answering on the same port, with each reply held by a latch.
 */
package in.jallario.uwte.trial.store;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import themeserver.ThemeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {
    /**
     * The seeded store server for the current test; tests that put answering in its place stop it
     * and set this to null.
     */
    private ThemeServer server;

    @Before
    public void startServer() throws Exception {
        server = new ThemeServer(443);
    }

    @After
    public void stopServer() {
        // Null when the test already stopped it to free the port for its own responder.
        if (server != null) {
            server.stop();
        }
        // Removes the module preferences a test wrote or applied, so a later test does not read
        // them.
        WhatsAppHost.preferencesFile().delete();
        // mSearchTerm is static on ThemeStore and outlives the activity, so a search made in one
        // test could otherwise carry into the next.
        ThemeStore.mSearchTerm = "";
    }

    // Opens the store and waits for its fetch to list the themes.
    private static ThemeStore.mListFragment open() throws InterruptedException {
        // setup runs create, start and resume, which starts the fetch; the list fragment sits in
        // android.R.id.content, the activity's root container.
        ThemeStore store = Robolectric.buildActivity(ThemeStore.class).setup().get();
        final ThemeStore.mListFragment list = (ThemeStore.mListFragment) store.getFragmentManager().findFragmentById(android.R.id.content);
        // A null adapter is taken as the fetch not yet having delivered its result.
        await(() -> list.getListAdapter() != null);
        return list;
    }

    // Runs the main looper (where the fetch's result arrives) until done, for at most 10 s.
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds with a 10 ms sleep bound the wait to about 10 s plus looper work; idling
        // first lets a result posted from a background thread be delivered before each check.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        // Reaching here means the condition never held, so the test fails instead of hanging.
        fail("timed out");
    }

    // Presses a row's button and waits for the toast that ends its work.
    private static void press(View row, int button) throws InterruptedException {
        // The count is read before the click so a toast shown by an earlier step cannot end the
        // wait.
        final int toasts = ShadowToast.shownToastCount();
        row.findViewById(button).performClick();
        await(() -> ShadowToast.shownToastCount() > toasts);
    }

    // A server in the store's place that answers every request with a status and no body, once `go` is open;
    // it notes each path asked, marked when the app's main thread was still waiting on it.
    private static HttpsServer answering(int status, CountDownLatch go, List<String> asked) throws IOException {
        // Same address and port as ThemeServer, so the app reaches this server in its place.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        // Reuses ThemeServer's TLS context, so the client sees the same certificate as with the
        // seeded server.
        server.setHttpsConfigurator(new HttpsConfigurator(ThemeServer.tls()));
        server.createContext("/", exchange -> {
            try {
                // Blocks on go for up to 5 s. Tests open go only after performClick returns, so if
                // the request was made while the click still held the main thread, the latch times
                // out and the path is noted with the suffix, which the assertions on asked then
                // reject.
                asked.add(exchange.getRequestURI().getPath() + (go.await(5, TimeUnit.SECONDS) ? "" : " while the main thread waited"));
            } catch (InterruptedException e) {
                // Wrapping keeps the handler within the IOException that HttpHandler allows.
                throw new IOException(e);
            }
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static View row(ThemeStore.mListFragment list, int position) {
        // Builds a fresh row from the adapter with no recycled view, not a child that the list
        // view shows.
        return list.getListAdapter().getView(position, null, list.getListView());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String downloaded(String folder) throws Exception {
        // Downloads land under UWTE_Themes/<folder> on external storage; ThemeServer.add turns
        // each non-alphanumeric character of the name into an underscore, so "Ocean Blue" becomes
        // Ocean_Blue.
        File file = new File(Environment.getExternalStorageDirectory(), "UWTE_Themes/" + folder + "/in.jallario.uwte.trial_preferences.xml");
        // Null when the file was never written.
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
        // With pref_key_enable_refresh_in_theme_store unset, the reload button is expected to be
        // hidden; the search test sets it and expects it to be visible.
        assertEquals(View.GONE, list.getView().findViewById(R.id.fab_reload).getVisibility());
    }

    @Test
    public void searchListsMatchesReloadFetchesAgainAndLongPressClearsTheSearch() throws Exception {
        // Enabling refresh before open makes the reload button available for the later steps.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_key_enable_refresh_in_theme_store", true).commit();
        final ThemeStore.mListFragment list = open();
        EditText term = (EditText) list.getView().findViewById(R.id.searchTerm);
        term.setText("night");
        final ListAdapter all = list.getListAdapter();
        list.getView().findViewById(R.id.btnSearchTheme).performClick();
        // A search installs a new adapter, so waiting for a different instance waits for the
        // searched result.
        await(() -> list.getListAdapter() != all);
        assertEquals(1, list.getListAdapter().getCount());
        assertEquals("Dark Night", text(row(list, 0), R.id.theme_name));

        View reload = list.getView().findViewById(R.id.fab_reload);
        assertEquals(View.VISIBLE, reload.getVisibility());
        final ListAdapter searched = list.getListAdapter();
        reload.performClick();
        // Reload keeps the search term, so the refetch still yields the single match.
        await(() -> list.getListAdapter() != searched);
        assertEquals(1, list.getListAdapter().getCount());

        final ListAdapter reloaded = list.getListAdapter();
        // A long press clears the term and refetches, bringing back all three themes.
        reload.performLongClick();
        await(() -> list.getListAdapter() != reloaded);
        assertEquals("", term.getText().toString());
        assertEquals(3, list.getListAdapter().getCount());
    }

    @Test
    public void downloadSavesThePreferencesFileAndCountsOnce() throws Exception {
        press(row(open(), 0), R.id.btnDownload);
        assertTrue(downloaded("Ocean_Blue").contains("<int name=\"pref_key_theme_colour_primary\" value=\"-16746133\" />"));
        // A fresh open refetches, showing that the server's count rose from 3 to 4 after the first
        // download.
        View row = row(open(), 0);
        assertEquals("Downloaded : 4 time(s)", text(row, R.id.theme_downloads_count));
        // A second download of the same theme must not raise the count again, so it stays at 4.
        press(row, R.id.btnDownload);
        assertEquals("Downloaded : 4 time(s)", text(row(open(), 0), R.id.theme_downloads_count));
    }

    @Test
    public void applyReplacesTheModulesPreferencesAndRelaunchesHome() throws Exception {
        View row = row(open(), 0);
        press(row, R.id.btnDownload);
        // Apply shows no toast to wait on, so the assertions follow the click directly.
        row.findViewById(R.id.btnApply).performClick();
        // XSharedPreferences reads the module's preferences by package name, which apply is
        // expected to have replaced with the downloaded file.
        assertEquals(-16746133, new XSharedPreferences("in.jallario.uwte.trial").getInt("pref_key_theme_colour_primary", 0));
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm must carry an intent for HomeActivity, and the current process
        // must have been killed; together these stand for the relaunch.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(HomeActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void applyBeforeDownloadKeepsTheCurrentSettings() throws Exception {
        // Writes a known colour first; row 2 was never downloaded, so applying it must leave that
        // value untouched.
        WhatsAppHost.writePreferences(WhatsAppHost.integer("pref_key_theme_colour_primary", 0xFF123456));
        row(open(), 2).findViewById(R.id.btnApply).performClick();
        assertEquals(0xFF123456, new XSharedPreferences("in.jallario.uwte.trial").getInt("pref_key_theme_colour_primary", 0));
    }

    @Test
    public void downloadWaitsOffTheMainThreadAndAFailedOneIsNeitherCountedNorKept() throws Exception {
        // The row is taken while the seeded server runs, so its count text holds the fetched 3.
        View row = row(open(), 0);
        server.stop();
        server = null;
        CountDownLatch clickReturned = new CountDownLatch(1);
        List<String> asked = new CopyOnWriteArrayList<>();
        // 404 for every path makes the download fail, and the latch holds each reply until the
        // click returns.
        HttpsServer gone = answering(404, clickReturned, asked);
        try {
            row.findViewById(R.id.btnDownload).performClick();
            // Opened only after performClick returns, so a request made during the click waits out
            // the 5 s and gets marked.
            clickReturned.countDown();
            await(() -> ShadowToast.showedToast("Ocean Blue could not be downloaded!"));
        } finally {
            // stop(0) frees port 443 at once for the next test.
            gone.stop(0);
        }
        // Exactly one request, for the preferences file, and unmarked; a count update would have
        // added a request to update_theme_downloads_count.php.
        assertEquals(Collections.singletonList("/themes/Ocean_Blue/in.jallario.uwte.trial_preferences.xml"), asked);
        // A failed download must leave no theme folder behind.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "UWTE_Themes/Ocean_Blue").exists());
        // The shown count also stays at the fetched value.
        assertEquals("Downloaded : 3 time(s)", text(row, R.id.theme_downloads_count));
    }

    @Test
    public void deleteAfterDownloadOnTheSameRowBringsTheCountBack() throws Exception {
        final ThemeStore.mListFragment list = open();
        // List view children exist only after layout runs on the looper, so the test waits for at
        // least two before taking row 1.
        await(() -> list.getListView().getChildCount() > 1);
        View row = list.getListView().getChildAt(1);
        press(row, R.id.btnDownload);
        // Watches the live child at position 1 until it shows the raised count of 8.
        await(() -> text(list.getListView().getChildAt(1), R.id.theme_downloads_count).equals("Downloaded : 8 time(s)"));
        // Re-reads the child so the delete goes to the row as it is now shown.
        row = list.getListView().getChildAt(1);
        row.findViewById(R.id.btnDelete).performClick();
        assertFalse(new File(Environment.getExternalStorageDirectory(), "UWTE_Themes/Dark_Night").exists());
        // Delete is expected to remove the Dark_Night folder and set the server count back from 8
        // to 7, which a fresh open shows.
        assertEquals("Downloaded : 7 time(s)", text(row(open(), 1), R.id.theme_downloads_count));
    }

    @Test
    public void publishSendsTheSettingsFileAndTheStoreListsIt() throws Exception {
        // This colour in the app's default preferences is what the published theme file must
        // carry.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("pref_key_theme_colour_primary", 0xFF123456).commit();
        ThemeStore.mListFragment list = open();
        list.getView().findViewById(R.id.fab_upload_theme).performClick();
        // The upload button starts UploadThemeActivity, and the recorded intent is used to build
        // it.
        Intent intent = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(UploadThemeActivity.class.getName(), intent.getComponent().getClassName());
        UploadThemeActivity upload = Robolectric.buildActivity(UploadThemeActivity.class, intent).setup().get();
        upload.findViewById(R.id.btnUploadTheme).performClick();
        // With an empty name the upload is refused with this toast.
        assertEquals("Please enter a theme name", ShadowToast.getTextOfLatestToast());

        ((EditText) upload.findViewById(R.id.upload_theme_name)).setText("My Green");
        ((EditText) upload.findViewById(R.id.upload_theme_author)).setText("Tester");
        // press takes the decor view as its row, so it finds the upload button there and waits for
        // the toast that follows the upload.
        press(upload.getWindow().getDecorView(), R.id.btnUploadTheme);
        assertTrue(upload.isFinishing());
        list = open();
        // The server keeps uploads in memory, so the new theme appears as a fourth row at index 3.
        assertEquals(4, list.getListAdapter().getCount());
        View row = row(list, 3);
        assertEquals("My Green", text(row, R.id.theme_name));
        assertEquals("Shared By : Tester", text(row, R.id.theme_developer));
        // The tested-on field is expected to carry the running Build.VERSION.RELEASE.
        assertEquals("Tested On : " + Build.VERSION.RELEASE, text(row, R.id.theme_tested_on_android_version));
        assertEquals("Created On : 1.0", text(row, R.id.theme_created_on_module_version));
        press(row, R.id.btnDownload);
        assertTrue(downloaded("My_Green").contains("<int name=\"pref_key_theme_colour_primary\" value=\"" + 0xFF123456 + "\" />"));
    }

    @Test
    public void publishWaitsOffTheMainThread() throws Exception {
        server.stop();
        server = null;
        CountDownLatch clickReturned = new CountDownLatch(1);
        List<String> asked = new CopyOnWriteArrayList<>();
        // Answers 200 with no body and holds each reply until the click returns.
        HttpsServer store = answering(200, clickReturned, asked);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_key_activate_theme_engine", true).commit();
        try {
            UploadThemeActivity upload = Robolectric.buildActivity(UploadThemeActivity.class).setup().get();
            ((EditText) upload.findViewById(R.id.upload_theme_name)).setText("My Green");
            upload.findViewById(R.id.btnUploadTheme).performClick();
            clickReturned.countDown();
            // The activity finishing marks the end of the upload.
            await(upload::isFinishing);
        } finally {
            store.stop(0);
        }
        // One request, to the upload script, and not marked as made during the click.
        assertEquals(Collections.singletonList("/db_access_php/upload_uwte_theme.php"), asked);
    }

    @Test
    public void storeLeftBeforeItsFetchEndsClosesItsDialogAndStaysQuiet() throws Exception {
        server.stop();
        server = null;
        CountDownLatch left = new CountDownLatch(1);
        // The 500 reply is held until the activity is gone, so the fetch is still pending during
        // teardown.
        HttpsServer slow = answering(500, left, new ArrayList<>());
        try {
            ActivityController<ThemeStore> store = Robolectric.buildActivity(ThemeStore.class).setup();
            // The latest dialog is the progress dialog that setup showed for the fetch.
            Dialog fetching = ShadowDialog.getLatestDialog();
            store.pause().stop().destroy();
            assertFalse(fetching.isShowing());
            // the fetch runs on AsyncTask's serial executor: once this has run too, its result is on the main looper
            CountDownLatch fetched = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
            // Releasing the server lets the fetch fail only after the activity has been destroyed.
            left.countDown();
            assertTrue(fetched.await(10, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
            // A fetch whose activity was destroyed must show no toast.
            assertNull(ShadowToast.getLatestToast());
        } finally {
            slow.stop(0);
        }
    }

    @Test
    public void storeShowsWhyTheFetchFailed() throws Exception {
        server.stop();
        server = null;
        // With no server on the port, the connection fails, and the store is expected to report it
        // as no network.
        Robolectric.buildActivity(ThemeStore.class).setup();
        await(() -> ShadowToast.showedToast("No Network Connection"));

        // A zero-count latch answers at once, and the 500 must be reported as an invalid response.
        HttpsServer broken = answering(500, new CountDownLatch(0), new ArrayList<>());
        try {
            Robolectric.buildActivity(ThemeStore.class).setup();
            await(() -> ShadowToast.showedToast("Invalid response"));
        } finally {
            broken.stop(0);
        }
    }
}
