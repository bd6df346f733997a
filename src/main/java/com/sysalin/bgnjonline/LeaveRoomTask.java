/*
 * A Runnable that leaves the room whose id was saved in lastRoomId, when the manager is signed in
 * and an id is present, then clears lastRoomId in every case.
 */
package com.sysalin.bgnjonline;

import com.google.android.gms.games.Games;

final class LeaveRoomTask implements Runnable {

    final MultiplayerManager outer;
    final MultiplayerManager target;

    LeaveRoomTask(MultiplayerManager outer, MultiplayerManager target) {
        this.outer = outer;
        this.target = target;
    }

    @Override
    public final void run() {
        // The leave is skipped when signed out, and clearing lastRoomId afterwards means a second
        // run finds no id and does not leave again.
        if (target.signedIn && target.lastRoomId != null) {
            Games.RealTimeMultiplayer.leave(target.getApiClient(), target, target.lastRoomId);
        }
        target.lastRoomId = null;
    }

}
