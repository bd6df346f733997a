// Stand-in for Google Play Games services (no registry serves it): called members only.
package com.google.android.gms.games.multiplayer;

public interface OnInvitationReceivedListener {
    void onInvitationReceived(Invitation invitation);

    void onInvitationRemoved(String invitationId);
}
