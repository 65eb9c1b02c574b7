// Stand-in for Xposed's IXposedHookZygoteInit (the Xposed framework is not served and cannot run here):
// only the members this module uses. Xposed calls initZygote once, with the path of the module's APK.
package de.robv.android.xposed;

public interface IXposedHookZygoteInit {
    void initZygote(StartupParam startupParam) throws Throwable;

    class StartupParam {
        public String modulePath;
    }
}
