// Stand-in for Google Play Games services (no registry serves it): keeps the best score
// submitted to each leaderboard and returns a plain intent for the leaderboard screen.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Leaderboards {
    public static final String ACTION = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    public final Map<String, Long> scores = new HashMap<>();

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent(ACTION);
    }

    public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        Long best = scores.get(leaderboardId);
        if (best == null || score > best) scores.put(leaderboardId, score);
    }
}
