// Stand-in for Google Play Games services (no registry serves it): called members only.
package com.google.android.gms.games.multiplayer;

public interface Multiplayer {
    String EXTRA_MIN_AUTOMATCH_PLAYERS = "min_automatch_players";
}
