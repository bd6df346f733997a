package com.sysalin.bgnjonline;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * TabHost as Android runs it (robolectric.properties): Robolectric's own TabHost shadows find the tab row only
 * in an activity's window, and StatsDialog holds its tabs in a dialog.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
