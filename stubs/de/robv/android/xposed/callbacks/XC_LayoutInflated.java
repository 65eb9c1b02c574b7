// Stand-in for Xposed's XC_LayoutInflated: a hook run on a layout's view tree once the host inflated it.
package de.robv.android.xposed.callbacks;

import android.content.res.XResources;
import android.view.View;

public abstract class XC_LayoutInflated {
    public abstract void handleLayoutInflated(LayoutInflatedParam liparam) throws Throwable;

    /**
     * Xposed's class also gives resNames and variant; this stub has neither.
     */
    public static class LayoutInflatedParam {
        public View view;
        public XResources res;
    }
}
