// Stand-in for Google Play services (no registry serves it): called members only. Connecting
// signs in at once as the local player named by the system properties bgnj.player (id) and
// bgnj.player.name (display name, default the id), and opens the link to the loopback relay.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.Relay;

public final class GoogleApiClient {
    public interface ConnectionCallbacks {
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public static final class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }

    public final Context context;
    public final String playerId = System.getProperty("bgnj.player", "player1");
    public final String playerName = System.getProperty("bgnj.player.name", playerId);
    private final ConnectionCallbacks callbacks;
    private Relay relay;

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public void connect() {
        if (relay != null) return;
        relay = new Relay(this);
        new Handler(Looper.getMainLooper()).post(() -> callbacks.onConnected(null));
    }

    public void disconnect() {
        if (relay != null) relay.close();
        relay = null;
    }

    /** The relay went away (stand-in only): the client is disconnected and its callbacks hear it. */
    public void connectionLost(Relay lost) {
        if (relay != lost) return;
        relay = null;
        callbacks.onConnectionSuspended(ConnectionCallbacks.CAUSE_NETWORK_LOST);
    }

    public boolean isConnected() {
        return relay != null;
    }

    /** The relay link of a connected client (stand-in only). */
    public Relay relay() {
        if (relay == null) throw new IllegalStateException("GoogleApiClient is not connected");
        return relay;
    }
}
