package com.sysalin.bgnjonline;

import android.app.Application;
import java.io.File;
import java.lang.reflect.Field;

/** What the device gives the app that Robolectric does not. */
final class Device {
    private Device() {
    }

    /**
     * Robolectric names its resource table as the package code path; no package file of the app is installed
     * here, so the path names where one would be, and opening it fails as on a device without it.
     */
    static void noPackageFile(Application app) throws ReflectiveOperationException {
        Object context = app.getBaseContext();
        Field packageInfo = context.getClass().getDeclaredField("mPackageInfo");
        packageInfo.setAccessible(true);
        Object loadedApk = packageInfo.get(context);
        Field appDir = loadedApk.getClass().getDeclaredField("mAppDir");
        appDir.setAccessible(true);
        appDir.set(loadedApk, new File(app.getDataDir(), "base.apk").getPath());
    }
}
