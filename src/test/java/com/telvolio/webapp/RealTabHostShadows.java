package com.telvolio.webapp;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadows never put the tab indicators into the TabWidget;
 * these empty shadows let the framework's TabHost run as it does on a device.
 */
public class RealTabHostShadows {

    /**
     * No methods are overridden, so nothing on TabHost is intercepted and the framework code runs
     * as written.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /**
     * This does not extend another shadow; it only takes the place of Robolectric's own TabSpec
     * shadow.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
