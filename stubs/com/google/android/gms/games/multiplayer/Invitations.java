// Stand-in for Google Play Games services (no registry serves it): invitations arrive through
// the loopback relay.
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Relay;

public final class Invitations {
    public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
        Relay relay = client.relay();
        relay.invitationListener = listener;
        if (relay.pendingInvitation != null) listener.onInvitationReceived(relay.pendingInvitation);
        relay.pendingInvitation = null;
    }

    public void unregisterInvitationListener(GoogleApiClient client) {
        client.relay().invitationListener = null;
    }
}
