// Stand-in for the Theme Store's server at theme-store.example (its PHP scripts over a themes table, and
// the theme files): lists and searches the themes as JSON, sets download counts, serves each theme's
// preferences file and icon, and takes uploads (kept in memory). Seeded from stubs/themeserver/themes.txt.
// It speaks HTTPS with the certificate that build-android.sh makes (target/theme-store.p12), which the
// tests trust. Alone, from the project's root after a build: java -cp target/classes themeserver.ThemeServer [port]
package themeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ThemeServer {
    static final String SITE = "https://theme-store.example/";
    static final byte[] ICON = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAo0lEQVR42u3aMRKAMAhEUe5/Am8bOxvHDBqQZbOZsf+vMxCzwDMOG57PkI43GgqzGl2KyYpPR2SHp0L+jg9FVMWHIKrjlxAo8Z8QaPGvEKjxbkRrAHr8FNEl/hEhQCWgW/wNIUAloGv8hRBAAAEEEECA1gD9Cwmw6Z1AV0pNJnadDfGPFtsPdynG6xQLDooVE8WSj2LNSrHopnlqQPHYA+m5zQl3gzoX0j8mOgAAAABJRU5ErkJggg==");

    static class Theme {
        int id, downloads;
        String name, dev, folder, androidVersion, moduleVersion, prefsXml;
    }

    final List<Theme> themes = new ArrayList<>();
    final HttpServer server;

    public ThemeServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/themeserver/themes.txt"))) {
            String[] f = line.split("\t");
            if (!line.startsWith("#") && f.length == 6) {
                add(f[0], f[1], f[2], f[3], Integer.parseInt(f[4]),
                        "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n" + f[5] + "\n</map>\n");
            }
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server = https;
        server.createContext("/", this::handle);
        server.start();
    }

    // The build's key and certificate for theme-store.example (see build-android.sh)
    public static SSLContext tls() throws IOException {
        try (FileInputStream in = new FileInputStream("target/theme-store.p12")) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, "themestore".toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, "themestore".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    synchronized void add(String name, String dev, String androidVersion, String moduleVersion, int downloads, String prefsXml) {
        Theme t = new Theme();
        t.id = themes.size() + 1;
        t.name = name;
        t.dev = dev;
        t.folder = name.replaceAll("[^A-Za-z0-9]", "_");
        t.androidVersion = androidVersion;
        t.moduleVersion = moduleVersion;
        t.downloads = downloads;
        t.prefsXml = prefsXml;
        themes.add(t);
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
        form.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String reply = null;
        byte[] body = null;
        if (path.endsWith("/fetch_uwte_themes_from_sql.php") || path.endsWith("/fetch_searched_uwte_themes_from_sql.php")) {
            String term = path.contains("searched") ? form.getOrDefault("searchTerm", "").toLowerCase() : "";
            StringBuilder json = new StringBuilder("[");
            for (Theme t : themes) {
                if (t.name.toLowerCase().contains(term)) {
                    json.append(json.length() > 1 ? "," : "").append("{\"ID\":").append(t.id)
                            .append(",\"IconLink\":").append(q(SITE + "themes/" + t.folder + "/icon.png"))
                            .append(",\"ThemeName\":").append(q(t.name)).append(",\"DevName\":").append(q(t.dev))
                            .append(",\"FolderName\":").append(q(t.folder))
                            .append(",\"DownloadLink\":").append(q(SITE + "themes/" + t.folder + "/in.jallario.uwte.trial_preferences.xml"))
                            .append(",\"AndroidVersion\":").append(q(t.androidVersion))
                            .append(",\"ModuleVersion\":").append(q(t.moduleVersion))
                            .append(",\"WallpaperLink\":\"\",\"ModuleName\":\"UWTE trial\",\"DownloadsCount\":").append(t.downloads).append("}");
                }
            }
            reply = json.append("]").toString();
        } else if (path.endsWith("/update_theme_downloads_count.php")) {
            for (Theme t : themes) {
                if (t.name.equals(form.get("ThemeName"))) {
                    t.downloads = Integer.parseInt(form.get("DownloadsCount"));
                    reply = "Updated";
                }
            }
        } else if (path.endsWith("/upload_uwte_theme.php")) {
            add(form.get("ThemeName"), form.get("DevName"), form.get("AndroidVersion"), form.get("ModuleVersion"), 0, form.get("ThemeFile"));
            reply = "Uploaded";
        } else {
            for (Theme t : themes) {
                if (path.equals("/themes/" + t.folder + "/in.jallario.uwte.trial_preferences.xml")) {
                    reply = t.prefsXml;
                } else if (path.equals("/themes/" + t.folder + "/icon.png")) {
                    body = ICON;
                }
            }
        }
        if (body == null && reply != null) {
            body = reply.getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    static Map<String, String> parse(String s) {
        Map<String, String> map = new HashMap<>();
        for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        new ThemeServer(args.length > 0 ? Integer.parseInt(args[0]) : 443);
        System.out.println("Theme server on 127.0.0.1:" + (args.length > 0 ? args[0] : "443"));
    }
}
