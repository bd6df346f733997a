/*
 * A Runnable that, while the target manager is signed in, has RoomController re-read the
 * connection state; when signed out it does nothing.
 */
package com.sysalin.bgnjonline;

final class ConnectionCheckTask implements Runnable {

    final MultiplayerManager outer;
    final MultiplayerManager target;

    ConnectionCheckTask(MultiplayerManager outer, MultiplayerManager target) {
        this.outer = outer;
        this.target = target;
    }

    @Override
    public final void run() {
        if (!target.signedIn) {
            return;
        }
        RoomController.refreshConnectionState(target);
    }

}
