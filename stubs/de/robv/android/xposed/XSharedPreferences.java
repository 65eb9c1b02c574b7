// Stand-in for Xposed's XSharedPreferences: reads another app's default preferences file, where Xposed
// reads it (<data dir>/data/<package>/shared_prefs/<package>_preferences.xml), read-only.
package de.robv.android.xposed;

import android.os.Environment;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class XSharedPreferences {
    private final File file;
    private final Map<String, Object> values = new HashMap<>();

    public XSharedPreferences(String packageName) {
        file = new File(Environment.getDataDirectory(), "data/" + packageName + "/shared_prefs/" + packageName + "_preferences.xml");
        reload();
    }

    public synchronized void reload() {
        values.clear();
        if (!file.isFile()) {
            return;
        }
        try {
            NodeList entries = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement().getChildNodes();
            for (int i = 0; i < entries.getLength(); i++) {
                if (!(entries.item(i) instanceof Element)) {
                    continue;
                }
                Element entry = (Element) entries.item(i);
                String name = entry.getAttribute("name");
                // This stub keeps only boolean, int and string entries. Xposed's
                // XSharedPreferences also reads float, long and string-set entries.
                switch (entry.getTagName()) {
                    case "boolean":
                        values.put(name, Boolean.parseBoolean(entry.getAttribute("value")));
                        break;
                    case "int":
                        values.put(name, Integer.parseInt(entry.getAttribute("value")));
                        break;
                    case "string":
                        values.put(name, entry.getTextContent());
                        break;
                }
            }
        } catch (Exception e) {
            values.clear();
        }
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        Object v = values.get(key);
        return v != null ? (Boolean) v : defValue;
    }

    public synchronized int getInt(String key, int defValue) {
        Object v = values.get(key);
        return v != null ? (Integer) v : defValue;
    }

    public synchronized String getString(String key, String defValue) {
        Object v = values.get(key);
        return v != null ? (String) v : defValue;
    }
}
