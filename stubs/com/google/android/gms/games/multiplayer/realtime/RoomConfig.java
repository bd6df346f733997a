// Stand-in for Google Play Games services (no registry serves it): called members only.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * A concrete class with public, mutable fields, unlike the library's abstract RoomConfig, which
 * exposes getters.
 */
public final class RoomConfig {
    public static final int ROOM_VARIANT_DEFAULT = -1;

    public final RoomUpdateListener updateListener;
    public RoomStatusUpdateListener statusListener;
    public RealTimeMessageReceivedListener messageListener;
    public int variant = ROOM_VARIANT_DEFAULT;
    public String invitationId;
    public final ArrayList<String> invitees = new ArrayList<>();
    public Bundle autoMatchCriteria;

    private RoomConfig(RoomUpdateListener listener) {
        updateListener = listener;
    }

    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(new RoomConfig(listener));
    }

    public static Bundle createAutoMatchCriteria(int minPlayers, int maxPlayers, long exclusiveBitMask) {
        Bundle b = new Bundle();
        b.putInt("min_automatch_players", minPlayers);
        b.putInt("max_automatch_players", maxPlayers);
        b.putLong("exclusive_bit_mask", exclusiveBitMask);
        return b;
    }

    public static final class Builder {
        private final RoomConfig config;

        private Builder(RoomConfig config) {
            this.config = config;
        }

        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            config.invitees.addAll(playerIds);
            return this;
        }

        public Builder setVariant(int variant) {
            config.variant = variant;
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            config.invitationId = invitationId;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            config.autoMatchCriteria = criteria;
            return this;
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            config.messageListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            config.statusListener = listener;
            return this;
        }

        /**
         * Returns the builder's own object rather than a new config, so later builder calls still
         * change a config already built.
         */
        public RoomConfig build() {
            return config;
        }
    }
}
