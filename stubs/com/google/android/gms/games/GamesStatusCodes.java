// Stand-in for Google Play Games services (no registry serves it): called members only.
package com.google.android.gms.games;

public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
    public static final int STATUS_REAL_TIME_CONNECTION_FAILED = 7000;

    private GamesStatusCodes() {
    }
}
