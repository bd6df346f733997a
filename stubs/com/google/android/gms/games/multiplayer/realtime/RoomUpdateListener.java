// Stand-in for Google Play Games services (no registry serves it): called members only.
package com.google.android.gms.games.multiplayer.realtime;

public interface RoomUpdateListener {
    void onRoomCreated(int statusCode, Room room);

    void onJoinedRoom(int statusCode, Room room);

    void onLeftRoom(int statusCode, String roomId);

    void onRoomConnected(int statusCode, Room room);
}
