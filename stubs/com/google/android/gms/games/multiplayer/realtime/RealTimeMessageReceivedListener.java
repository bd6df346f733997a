// Stand-in for Google Play Games services (no registry serves it): called members only.
package com.google.android.gms.games.multiplayer.realtime;

public interface RealTimeMessageReceivedListener {
    void onRealTimeMessageReceived(RealTimeMessage message);
}
