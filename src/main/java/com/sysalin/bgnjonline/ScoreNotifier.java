package com.sysalin.bgnjonline;

import com.google.android.gms.games.Games;

/**
 * Posts the local player's count of completed online matches to its Play Games leaderboard.
 */
public final class ScoreNotifier {

    static final String LEADERBOARD_COMPLETED_MATCHES = "completed_matches";

    public static void reportCompletedMatches(MultiplayerManager manager, long completed) {
        if (manager.signedIn) {
            Games.Leaderboards.submitScore(manager.getApiClient(), LEADERBOARD_COMPLETED_MATCHES, completed);
        }
    }
}
