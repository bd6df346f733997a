// Stand-in for Google Play Games services (no registry serves it): keeps the unlocked
// achievements and returns a plain intent for the achievements screen.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedHashSet;
import java.util.Set;

public final class Achievements {
    public static final String ACTION = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public final Set<String> unlocked = new LinkedHashSet<>();

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent(ACTION);
    }

    public synchronized void unlock(GoogleApiClient client, String id) {
        unlocked.add(id);
    }
}
