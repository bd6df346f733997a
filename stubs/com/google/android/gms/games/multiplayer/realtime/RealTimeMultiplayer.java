// Stand-in for Google Play Games services (no registry serves it): rooms, invitations and
// reliable messages go through the loopback relay (com.google.android.gms.games.Relay).
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Routes room creation, joining, declines, leaving and reliable messages to the client's relay
 * instead of Google's servers, and the opponent-picker Intent only carries the player bounds as
 * extras.
 */
public final class RealTimeMultiplayer {
    public static final String ACTION_SELECT_OPPONENTS = "com.google.android.gms.games.SELECT_OPPONENTS";

    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
        return new Intent(ACTION_SELECT_OPPONENTS)
                .putExtra("min_players", minPlayers).putExtra("max_players", maxPlayers);
    }

    public void create(GoogleApiClient client, RoomConfig config) {
        client.relay().create(config);
    }

    public void join(GoogleApiClient client, RoomConfig config) {
        client.relay().join(config);
    }

    public void declineInvitation(GoogleApiClient client, String invitationId) {
        client.relay().send("DECLINE", invitationId);
    }

    public void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
        client.relay().leave(listener, roomId);
    }

    public int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback,
                                   byte[] data, String roomId, String recipientParticipantId) {
        return client.relay().sendMessage(callback, data, roomId, recipientParticipantId);
    }
}
