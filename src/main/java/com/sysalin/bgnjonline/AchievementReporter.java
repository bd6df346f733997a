package com.sysalin.bgnjonline;

import com.google.android.gms.games.Games;
import com.sysalin.bgnjonline.swig.BgnjApi;
import com.sysalin.bgnjonline.swig.LocalOnlineStats;

/**
 * Unlocks the Play Games achievements that the local player's online record has reached. Called
 * when an online match ends.
 */
public final class AchievementReporter {

    // Completed online matches needed for each achievement.
    private static final int[] MATCH_COUNTS = {1, 10, 50, 100};

    public static void report(MultiplayerManager manager) {
        LocalOnlineStats stats = BgnjApi.getLocalOnlineStats();
        if (!manager.signedIn || stats.getLoaded() == 0) {
            return;
        }
        for (int count : MATCH_COUNTS) {
            if (stats.getRtmc() >= count) {
                Games.Achievements.unlock(manager.getApiClient(), "completed_matches_" + count);
            }
        }
    }
}
