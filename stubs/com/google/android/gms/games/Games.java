// Stand-in for Google Play Games services (no registry serves it): called members only.
package com.google.android.gms.games;

import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {
    public static final String EXTRA_PLAYER_IDS = "players";
    public static final Players Players = new Players();
    public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();
    public static final Invitations Invitations = new Invitations();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Achievements Achievements = new Achievements();
    public static final Snapshots Snapshots = new Snapshots();

    private Games() {
    }
}
