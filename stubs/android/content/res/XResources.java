// Stand-in for Xposed's XResources: the hooked app's (WhatsApp's) resources as a module sees them.
// It has no resources of its own: getIdentifier hands out a stable id for each name of the hooked
// package, and such an id resolves only to the replacement a module set for it; any other id throws
// NotFoundException, as an id WhatsApp lacks would (and WhatsApp keeps its own where a loader gives
// no drawable or a colour's replacement is no colour). runLayoutHooks is the host's part: it runs the
// hooks recorded for a layout on a view tree that the host built.
package android.content.res;

import android.graphics.drawable.Drawable;
import android.view.View;

import de.robv.android.xposed.callbacks.XC_LayoutInflated;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XResources extends Resources {
    private final String packageName;
    private final Map<String, Integer> ids = new HashMap<>();
    private final Map<Integer, Object> replacements = new HashMap<>();
    private final Map<Integer, List<XC_LayoutInflated>> layoutHooks = new HashMap<>();

    public XResources(Resources base, String packageName) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        this.packageName = packageName;
    }

    public static abstract class DrawableLoader {
        public abstract Drawable newDrawable(XResources res, int id) throws Throwable;
    }

    @Override
    public synchronized int getIdentifier(String name, String defType, String defPackage) {
        if (!packageName.equals(defPackage)) {
            return super.getIdentifier(name, defType, defPackage);
        }
        String key = defType + "/" + name;
        Integer id = ids.get(key);
        if (id == null) {
            id = 0x7e000001 + ids.size();
            ids.put(key, id);
        }
        return id;
    }

    public void setReplacement(String pkg, String type, String name, Object replacement) {
        replacements.put(getIdentifier(name, type, pkg), replacement);
    }

    public void hookLayout(String pkg, String type, String name, XC_LayoutInflated callback) {
        int id = getIdentifier(name, type, pkg);
        if (!layoutHooks.containsKey(id)) {
            layoutHooks.put(id, new ArrayList<XC_LayoutInflated>());
        }
        layoutHooks.get(id).add(callback);
    }

    public void runLayoutHooks(String layoutName, View view) throws Throwable {
        List<XC_LayoutInflated> hooks = layoutHooks.get(getIdentifier(layoutName, "layout", packageName));
        if (hooks == null) {
            return;
        }
        for (XC_LayoutInflated hook : hooks) {
            XC_LayoutInflated.LayoutInflatedParam param = new XC_LayoutInflated.LayoutInflatedParam();
            param.view = view;
            param.res = this;
            hook.handleLayoutInflated(param);
        }
    }

    private Object replacement(int id) {
        Object replacement = replacements.get(id);
        if (replacement == null) {
            throw new NotFoundException("Resource ID #0x" + Integer.toHexString(id));
        }
        return replacement;
    }

    @Override
    public int getColor(int id) {
        Object replacement = replacement(id);
        if (replacement instanceof XResForwarder) {
            XResForwarder fwd = (XResForwarder) replacement;
            return fwd.getResources().getColor(fwd.getId());
        }
        if (replacement instanceof Integer) {
            return (Integer) replacement;
        }
        throw new NotFoundException("Resource ID #0x" + Integer.toHexString(id) + " is not a colour");
    }

    @Override
    public Drawable getDrawable(int id) {
        Object replacement = replacement(id);
        if (replacement instanceof XResForwarder) {
            XResForwarder fwd = (XResForwarder) replacement;
            return fwd.getResources().getDrawable(fwd.getId());
        }
        if (replacement instanceof DrawableLoader) {
            Drawable drawable;
            try {
                drawable = ((DrawableLoader) replacement).newDrawable(this, id);
            } catch (Throwable t) {
                throw new RuntimeException(t);
            }
            if (drawable != null) {
                return drawable;
            }
        }
        throw new NotFoundException("Resource ID #0x" + Integer.toHexString(id) + " is not a drawable");
    }

    @Override
    public String getString(int id) {
        return replacement(id).toString();
    }
}
