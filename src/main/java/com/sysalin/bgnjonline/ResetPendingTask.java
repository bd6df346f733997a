/*
 * A Runnable that, while signed in, starts auto-match with abortPrevRoom set, then clears
 * matchPending so RoomController's scheduleStartTimer can post another delayed start.
 */
package com.sysalin.bgnjonline;

final class ResetPendingTask implements Runnable {

    final MultiplayerManager outer;
    final MultiplayerManager target;

    ResetPendingTask(MultiplayerManager outer, MultiplayerManager target) {
        this.outer = outer;
        this.target = target;
    }

    @Override
    public final void run() {
        if (!target.signedIn) {
            return;
        }
        RoomController.startAutoMatch(target, true);
        target.matchPending = false;
    }

}
