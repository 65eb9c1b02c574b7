// Stand-in for Xposed's XModuleResources: the module's own resources, opened from its APK. Here the
// module is the app that is loaded (under Robolectric), so its resources are that app's.
package android.content.res;

import android.app.ActivityThread;

public class XModuleResources extends Resources {
    private XModuleResources(Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
    }

    public static XModuleResources createInstance(String path, XResources origRes) {
        return new XModuleResources(ActivityThread.currentApplication().getResources());
    }

    public XResForwarder fwd(int id) {
        return new XResForwarder(this, id);
    }
}
