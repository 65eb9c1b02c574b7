/*
 * Fetches the theme list from a server URL on a background thread and turns the JSON reply into
 * Application objects for a FetchDataListener. The search term is read from ThemeStore.mSearchTerm
 * when the task is built and added as a query parameter to whatever URL is passed to execute. When
 * onPostExecute runs, it makes one listener call, if a listener is set: onFetchComplete with the
 * parsed list, or onFetchFailure with the message from doInBackground or from a parse error.
 */
package in.jallario.uwte.trial.store;

import android.os.AsyncTask;

import com.github.snowdream.android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchDataTask extends AsyncTask<String, Void, String> {
    private final FetchDataListener listener;
    /**
     * Captured once at construction, so later changes to mSearchTerm do not affect a task already
     * created.
     */
    private final String SearchTerm;
    /**
     * Failure text carried from doInBackground to onPostExecute; it stays null if doInBackground
     * receives a null array.
     */
    private String msg;
    /**
     * Static, so it is shared by every task; each successful reply replaces it with a new list.
     */
    static List<Application> apps;

    public FetchDataTask(FetchDataListener listener) {
        this.listener = listener;
        SearchTerm = ThemeStore.mSearchTerm;
    }

    protected String addLocationToUrl(String url) {
        if (!url.endsWith("?"))
            url += "?";
        List<NameValuePair> params = new LinkedList<>();
        try {
            // The parameter is added for every URL, including the full-list one; an empty term
            // gives "searchTerm=".
            params.add(new BasicNameValuePair("searchTerm", SearchTerm));
        } catch (Exception ex) {
            Log.e(ex.getMessage());
        }
        String paramString = URLEncodedUtils.format(params, "utf-8");
        url += paramString;
        return url;
    }

    @Override
    protected String doInBackground(String... strings) {
        String response = null;
        if (strings != null) {
            // Only the first URL is used.
            String url = strings[0];
            url = addLocationToUrl(url);
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                HttpResponse httpResponse = httpClient.execute(httpGet);
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity == null) {
                    // A null response with this message makes onPostExecute report failure.
                    msg = "No response from server";
                } else {
                    InputStream content = httpEntity.getContent();
                    response = streamToString(content);
                }
                httpClient.getConnectionManager().shutdown();
            } catch (IOException e) {
                // Any I/O failure, including a failed connection, is reported with this message.
                msg = "No Network Connection";
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        if (response == null) {
            if (listener != null) {
                listener.onFetchFailure(msg);
            }
        } else {
            try {
                JSONArray jsonArray = new JSONArray(response);
                // Every key below must be present with the right type, or getString and getInt
                // throw a JSONException and the listener gets "Invalid response" and no list.
                apps = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Application app = new Application();
                    app.setId(jsonObject.getInt("ID"));
                    app.setIconLink(jsonObject.getString("IconLink"));
                    app.setThemeName(jsonObject.getString("ThemeName"));
                    app.setDevName(jsonObject.getString("DevName"));
                    app.setFolderName(jsonObject.getString("FolderName"));
                    app.setDownloadLink(jsonObject.getString("DownloadLink"));
                    app.setAndroidVersion(jsonObject.getString("AndroidVersion"));
                    app.setModuleVersion(jsonObject.getString("ModuleVersion"));
                    app.setWallPaperLink(jsonObject.getString("WallpaperLink"));
                    app.setModuleName(jsonObject.getString("ModuleName"));
                    app.setDownloadsCount(jsonObject.getInt("DownloadsCount"));
                    apps.add(app);
                }
                if (listener != null) {
                    listener.onFetchComplete(apps);
                }
            } catch (JSONException e) {
                msg = "Invalid response";
                if (listener != null) {
                    listener.onFetchFailure(msg);
                }
            }
        }
    }

    /**
     * Each line, the last one included, ends in "\n"; the stream is closed even if reading fails,
     * and bytes are decoded with the platform default charset.
     */
    public String streamToString(InputStream stream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder result = new StringBuilder();
        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line).append("\n");
            }
        } finally {
            stream.close();
        }
        return result.toString();
    }
}
