// Stand-in for Xposed's XC_InitPackageResources: the parameter the host hands to a module for one app's resources.
package de.robv.android.xposed.callbacks;

import android.content.res.XResources;

public abstract class XC_InitPackageResources {
    public static class InitPackageResourcesParam {
        public String packageName;
        public XResources res;
    }
}
