/*
 * Binds each theme record to a store list row and runs the row's three actions against external
 * storage and a remote count service. Download fetches the theme's preferences file on a
 * background task into a per-theme folder under UWTE_Themes, then posts the raised count and
 * refreshes the list. Delete removes that file and folder and posts the lowered count. Apply
 * copies the saved file over the app's default shared preferences and restarts the process so the
 * copy is the one loaded. Counts are changed on the Application objects in the adapter's own list,
 * so notifyDataSetChanged shows them at once.
 */
package in.jallario.uwte.trial.store;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.snowdream.android.util.Log;
import com.koushikdutta.ion.Ion;

import in.jallario.uwte.trial.HomeActivity;
import in.jallario.uwte.trial.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ApplicationAdapter extends ArrayAdapter<Application> {
    /**
     * Same list handed to ArrayAdapter, so getCount and get(position) here agree with the
     * superclass's view of the data.
     */
    private List<Application> items;

    public ApplicationAdapter(Context context, List<Application> objects) {
        super(context, R.layout.theme_store_list_item, objects);
        this.items = objects;
    }

    // Schedules a relaunch one second from now, then kills the current process.
    private void RestartApplication() {
        // AlarmManager.RTC fires at a wall-clock time but does not wake a sleeping device, so the
        // relaunch can wait until the device is awake.
        Intent intent = new Intent(getContext(), HomeActivity.class);
        ((AlarmManager) getContext()
                .getSystemService(Context.ALARM_SERVICE))
                .set(AlarmManager.RTC,
                        System.currentTimeMillis() + 1000,
                        PendingIntent.getActivity(getContext(), 0, intent, 0));
        // The alarm must be set before this call, since nothing after it runs; the new process
        // reads the copied preferences file instead of the copy the old process held in memory.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // Replaces the app's default shared preferences file with the theme's copy.
    private void applyTheme(String filePath) {
        String packageName = getContext().getPackageName();
        // The target is the app-private shared_prefs directory and the default preferences file
        // name, the package name plus _preferences.xml; copyFile looks for the source under that
        // same file name inside filePath.
        if (copyFile(filePath, "/data/data/" + packageName + "/shared_prefs/", packageName + "_preferences.xml")) {
            RestartApplication();
        } else {
            // A false result covers any exception in copyFile, so this message is shown for a
            // missing source file and for any other copy error alike.
            Toast.makeText(getContext(), "Theme not applied: download it first.", Toast.LENGTH_SHORT).show();
        }
    }

    // Returns whether the copy was made; the old target file stays unless the source can be read.
    private boolean copyFile(String sourceFile, String targetPath, String targetFileName) {
        try {
            // The result of mkdirs is not checked; if the directory is missing, opening the output
            // stream throws and false is returned.
            new File(targetPath).mkdirs();
            File destFile = new File(targetPath + targetFileName);
            // The source path is sourceFile joined directly to targetFileName, so sourceFile must
            // end with a separator, for example "<sd>/UWTE_Themes/Dark/" plus
            // "pkg_preferences.xml".
            InputStream is = new FileInputStream(sourceFile + targetFileName);
            if (destFile.exists()) {
                destFile.delete();
            }
            OutputStream os = new FileOutputStream(targetPath + targetFileName);
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks; read returns -1 at end of stream, and only bytesRead
            // bytes of the last, shorter chunk are written.
            while (true) {
                int bytesRead = is.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                os.write(buffer, 0, bytesRead);
            }
            is.close();
            os.flush();
            os.close();
            return true;
        } catch (Exception ex) {
            Log.e("tag", ex.getMessage());
            // Every failure maps to false; the caller shows its own message.
            return false;
        }
    }

    // Sends the new count off the UI thread.
    private void updateThemeDownloadsCount(String themeName, int downloadsCount) {
        // The absolute new count is sent, not a change, so the server keeps whatever value this
        // row last held plus or minus one.
        String strDownloadsCount = String.valueOf(downloadsCount);
        final List<NameValuePair> nameValuePairs = new ArrayList<>(1);
        nameValuePairs.add(new BasicNameValuePair("ThemeName", themeName));
        nameValuePairs.add(new BasicNameValuePair("DownloadsCount", strDownloadsCount));
        // AsyncTask.execute runs the post on the shared serial executor; nothing is reported back,
        // so callers update the local count whether or not the post succeeds.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("https://www.theme-store.example/db_access_php/update_theme_downloads_count.php");
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    httpclient.execute(httppost);
                    // shutting the client down releases the connection and the reply
                    httpclient.getConnectionManager().shutdown();
                } catch (ClientProtocolException e) {
                    // Post failures are only logged; the user sees nothing.
                    android.util.Log.e("ClientProtocol", "Log_tag");
                    e.printStackTrace();
                } catch (IOException e) {
                    android.util.Log.e("Log_tag", "IOException");
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // convertView is a recycled row, so inflation happens only for new rows; with a null
            // parent the root layout params are not applied.
            v = inflater.inflate(R.layout.theme_store_list_item, null);
        }
        LinearLayout layBase = (LinearLayout) v.findViewById(R.id.custom_list_item_base_layout);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String appTheme = sharedPreferences.getString("pref_key_app_theme", "0");

        // "0" and "1" pick the light and dark card backgrounds; any other value leaves the
        // background from the layout or from the row's earlier use.
        switch (appTheme) {
            case "0":
                layBase.setBackground(getContext().getResources().getDrawable(R.drawable.card_view_button_normal));
                break;
            case "1":
                layBase.setBackground(getContext().getResources().getDrawable(R.drawable.list_view_item_bg_dark));
                break;
        }

        // The listeners below are set on every bind and replace a recycled row's old ones, so each
        // button acts on the Application at this position.
        final Application theme = this.items.get(position);
        if (theme != null) {
            ImageView iconImageView = (ImageView) v.findViewById(R.id.theme_icon);
            final TextView themeName = (TextView) v.findViewById(R.id.theme_name);
            TextView developerName = (TextView) v.findViewById(R.id.theme_developer);
            TextView androidVersionTextView = (TextView) v.findViewById(R.id.theme_tested_on_android_version);
            TextView moduleVersionTextView = (TextView) v.findViewById(R.id.theme_created_on_module_version);
            TextView textViewDownloadsCount = (TextView) v.findViewById(R.id.theme_downloads_count);

            final ImageButton btnDelete = (ImageButton) v.findViewById(R.id.btnDelete);
            final Button btnDownload = (Button) v.findViewById(R.id.btnDownload);
            final Button btnApply = (Button) v.findViewById(R.id.btnApply);

            String root_sd = Environment.getExternalStorageDirectory().getAbsolutePath();
            final String themeLocation = root_sd + "/UWTE_Themes/";
            // The download and delete paths use a folder named by getFolderName under UWTE_Themes;
            // File collapses the doubled slash, so this names the same folder the Apply button
            // builds.
            final String themeFolderLocation = root_sd + "/UWTE_Themes/" + "/" + theme.getFolderName() + "/";
            final String themeLocationFull = root_sd + "/UWTE_Themes/" + "/" + theme.getFolderName() + "/" + "in.jallario.uwte.trial_preferences.xml";

            final File downloadLocation = new File(themeLocation);
            final File themeFolder = new File(themeFolderLocation);
            final File themeFilePath = new File(themeLocationFull);

            if (iconImageView != null) {
                // Ion loads the icon asynchronously, showing the default icon while loading and
                // when loading fails.
                Ion.with(iconImageView)
                        .placeholder(R.mipmap.ic_default_icon)
                        .error(R.mipmap.ic_default_icon)
                        .load(theme.getIconLink());
            }
            if (themeName != null) {
                themeName.setText(theme.getThemeName());
            }
            if (developerName != null) {
                developerName.setText("Shared By : " + theme.getDevName());
            }
            if (androidVersionTextView != null) {
                androidVersionTextView.setText("Tested On : " + theme.getAndroidVersion());
            }
            if (moduleVersionTextView != null) {
                moduleVersionTextView.setText("Created On : " + theme.getModuleVersion());
            }
            if (textViewDownloadsCount != null) {
                textViewDownloadsCount.setText("Downloaded : " + theme.getDownloadsCount() + " time(s)");
            }

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Nothing happens when the folder is absent, so deleting a theme that was
                        // never downloaded does not lower its count.
                        if (themeFolder.exists()) {
                            int downloadsCount = theme.getDownloadsCount();
                            // The file goes first because File.delete removes a directory only
                            // when it is empty.
                            themeFilePath.delete();
                            themeFolder.delete();
                            // For example, a shown count of 7 posts 6 for this theme name and
                            // shows 6 after notifyDataSetChanged rebinds the rows.
                            updateThemeDownloadsCount(themeName.getText().toString(), downloadsCount - 1);
                            theme.setDownloadsCount(downloadsCount - 1);
                            notifyDataSetChanged();
                            Toast.makeText(getContext(), theme.getThemeName() + " successfully deleted!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        Log.e("Error : " + ex.getMessage());
                        ex.getStackTrace();
                        Toast.makeText(getContext(), "Error : " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // the file is fetched off the UI thread; the row and the count follow when it is saved
                        new AsyncTask<Void, Void, Boolean>() {
                            // Set in doInBackground and read in onPostExecute; AsyncTask runs
                            // these in that order, so the flag set on the worker thread is seen on
                            // the UI thread.
                            boolean folderAlreadyExists = false;

                            @Override
                            protected Boolean doInBackground(Void... params) {
                                if (!downloadLocation.exists()) {
                                    downloadLocation.mkdirs();
                                }
                                // An existing folder marks a re-download: the file is overwritten,
                                // the count is not raised, and on failure the folder is kept.
                                if (!themeFolder.exists()) {
                                    themeFolder.mkdirs();
                                } else {
                                    folderAlreadyExists = true;
                                }
                                File xmlFile = new File(themeFolder, "in.jallario.uwte.trial_preferences.xml");
                                HttpClient httpClient = new DefaultHttpClient();
                                try {
                                    HttpGet httpGet = new HttpGet(theme.getDownloadLink());
                                    HttpResponse httpResponse = httpClient.execute(httpGet);
                                    HttpEntity httpEntity = httpResponse.getEntity();
                                    // A non-200 reply becomes an exception so it takes the same
                                    // cleanup path as a network error.
                                    if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                                        throw new IOException(httpResponse.getStatusLine().toString());
                                    }
                                    // try-with-resources closes the file even when writing the
                                    // reply body fails.
                                    try (FileOutputStream fileOutputStream = new FileOutputStream(xmlFile)) {
                                        httpEntity.writeTo(fileOutputStream);
                                    }
                                    return true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // a theme that was not here before is not left half downloaded
                                    if (!folderAlreadyExists) {
                                        xmlFile.delete();
                                        themeFolder.delete();
                                    }
                                    return false;
                                } finally {
                                    // Runs on every path, after the return value is computed.
                                    httpClient.getConnectionManager().shutdown();
                                }
                            }

                            @Override
                            protected void onPostExecute(Boolean downloaded) {
                                // Runs on the UI thread, so toasts and notifyDataSetChanged are
                                // allowed here.
                                if (!downloaded) {
                                    Toast.makeText(getContext(), theme.getThemeName() + " could not be downloaded!", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                int downloadsCount = theme.getDownloadsCount();
                                // For example, a count of 5 becomes 6 on a first download, while
                                // downloading again into an existing folder keeps 5.
                                if (!folderAlreadyExists) {
                                    updateThemeDownloadsCount(theme.getThemeName(), downloadsCount + 1);
                                    theme.setDownloadsCount(downloadsCount + 1);
                                    notifyDataSetChanged();
                                }
                                Toast.makeText(getContext(), theme.getThemeName() + " downloaded!\n Click on 'Apply' to set it.", Toast.LENGTH_SHORT).show();
                            }
                        }.execute();
                    } catch (Exception ex) {
                        Log.e("Error : " + ex.getMessage());
                        ex.getStackTrace();
                        Toast.makeText(getContext(), "Error : " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            btnApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String root_sd = Environment.getExternalStorageDirectory().getAbsolutePath();
                        // The path is built again with a single slash and a trailing separator,
                        // which copyFile needs to join the file name.
                        final String themeFolderLocation = root_sd + "/UWTE_Themes/" + theme.getFolderName() + "/";
                        applyTheme(themeFolderLocation);
                    } catch (Exception ex) {
                        Log.e("Error : " + ex.getMessage());
                        ex.getStackTrace();
                        Toast.makeText(getContext(), "Error : " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        return v;
    }
}
