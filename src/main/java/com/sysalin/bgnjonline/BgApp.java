package com.sysalin.bgnjonline;

import android.app.Application;

/**
 * The application object. Other components reach the running activity through it, and it keeps
 * the flags of a settings-screen round trip across the activity's stop and resume.
 */
public final class BgApp extends Application {
    public BgMain mainActivity;
    // Set when the preferences screen is opened; onResume then applies the pending settings.
    public boolean settingsOpened;
    // When set, onResume applies the pending settings without the restart confirmation.
    public boolean settingsNoRestart;
}
