// Stand-in for Google Play Games services (no registry serves it): invitations arrive through
// the loopback relay.
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Invitations {
    public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
        client.relay().invitationListener = listener;
    }

    public void unregisterInvitationListener(GoogleApiClient client) {
        client.relay().invitationListener = null;
    }
}
