// Stand-in for Google Play Games services (no registry serves it): called members only.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;

/**
 * A concrete class, unlike the library's Room interface; it keeps the given participant list
 * uncopied, and its id lookups give null when nothing matches.
 */
public final class Room {
    private final String roomId;
    private final String creatorId;
    private final List<Participant> participants;

    public Room(String roomId, String creatorId, List<Participant> participants) {
        this.roomId = roomId;
        this.creatorId = creatorId;
        this.participants = participants;
    }

    public String getRoomId() {
        return roomId;
    }

    /** Participant id of the room's creator. */
    public String getCreatorId() {
        return creatorId;
    }

    public Participant getParticipant(String participantId) {
        for (Participant p : participants) {
            if (p.getParticipantId().equals(participantId)) return p;
        }
        return null;
    }

    public String getParticipantId(String playerId) {
        for (Participant p : participants) {
            if (p.getPlayerId().equals(playerId)) return p.getParticipantId();
        }
        return null;
    }

    public ArrayList<String> getParticipantIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (Participant p : participants) ids.add(p.getParticipantId());
        return ids;
    }
}
