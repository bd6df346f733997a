/*
 * A Runnable that calls resume on the manager only while it is not signed in; when the manager is
 * already signed in, a run does nothing.
 */
package com.sysalin.bgnjonline;

final class RetryStartTask implements Runnable {

    final MultiplayerManager outer;
    final MultiplayerManager target;

    RetryStartTask(MultiplayerManager outer, MultiplayerManager target) {
        this.outer = outer;
        this.target = target;
    }

    @Override
    public final void run() {
        if (!target.signedIn) {
            target.resume();
        }
    }

}
