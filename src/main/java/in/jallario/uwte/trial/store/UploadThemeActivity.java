/*
 * Lets the user publish the module's saved settings as a theme. The button checks the name, then
 * starts a background task that reads the settings XML from the app's data folder and posts it as
 * a URL-encoded form with the name, author, Android release and module version. The task returns
 * null on success and an error text otherwise. onPostExecute either shows that text and keeps the
 * screen open, or confirms and closes the activity.
 */
package in.jallario.uwte.trial.store;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import in.jallario.uwte.trial.HomeActivity;
import in.jallario.uwte.trial.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

// Publishes the current settings file to the Theme Store under a theme name and author.
public class UploadThemeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated form
        // takes the chosen light or dark style.
        HomeActivity.setAppTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_theme);

        final EditText themeName = (EditText) findViewById(R.id.upload_theme_name);
        final EditText devName = (EditText) findViewById(R.id.upload_theme_author);
        findViewById(R.id.btnUploadTheme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or whitespace-only name stops here with a toast, while the author may
                // be blank and is then sent as an empty string.
                if (themeName.getText().toString().trim().isEmpty()) {
                    Toast.makeText(UploadThemeActivity.this, "Please enter a theme name", Toast.LENGTH_SHORT).show();
                    return;
                }
                final String name = themeName.getText().toString().trim();
                final String author = devName.getText().toString().trim();
                // sent off the UI thread; the screen closes once the server has taken the theme
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        try {
                            // This is the file the settings screen writes under shared_prefs, the
                            // package name plus "_preferences.xml", so the upload carries whatever
                            // the user last saved.
                            File prefsFile = new File(getApplicationInfo().dataDir, "shared_prefs/" + getPackageName() + "_preferences.xml");
                            List<NameValuePair> nameValuePairs = new ArrayList<>();
                            nameValuePairs.add(new BasicNameValuePair("ThemeName", name));
                            nameValuePairs.add(new BasicNameValuePair("DevName", author));
                            nameValuePairs.add(new BasicNameValuePair("AndroidVersion", Build.VERSION.RELEASE));
                            nameValuePairs.add(new BasicNameValuePair("ModuleVersion", getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
                            // The whole XML file is read into one string and sent as an ordinary
                            // form field; if the file can't be read, the exception becomes the
                            // error text.
                            nameValuePairs.add(new BasicNameValuePair("ThemeFile", EntityUtils.toString(new FileEntity(prefsFile, "text/xml"), "UTF-8")));
                            HttpPost httppost = new HttpPost("https://www.theme-store.example/db_access_php/upload_uwte_theme.php");
                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                            DefaultHttpClient httpClient = new DefaultHttpClient();
                            StatusLine status = httpClient.execute(httppost).getStatusLine();
                            httpClient.getConnectionManager().shutdown();
                            // Only HTTP 200 counts as success; any other status hands back its
                            // status line, such as "HTTP/1.1 500 Internal Server Error", for the
                            // toast.
                            return status.getStatusCode() == HttpStatus.SC_OK ? null : status.toString();
                        } catch (Exception ex) {
                            // Any failure, from the package lookup to the network, is turned into
                            // text for the toast rather than escaping the worker thread.
                            return ex.toString();
                        }
                    }

                    @Override
                    protected void onPostExecute(String error) {
                        if (error != null) {
                            Toast.makeText(UploadThemeActivity.this, "Upload failed: " + error, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Toast.makeText(UploadThemeActivity.this, name + " published to Theme Store!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }.execute();
            }
        });
    }
}
