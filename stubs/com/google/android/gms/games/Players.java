// Stand-in for Google Play Games services (no registry serves it): the signed-in player is the
// local one named by the client's settings.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Players {
    public Player getCurrentPlayer(GoogleApiClient client) {
        return client.isConnected() ? new Player(client.playerId, client.playerName) : null;
    }
}
