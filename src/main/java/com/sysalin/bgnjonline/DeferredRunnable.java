package com.sysalin.bgnjonline;

/**
 * Calls the activity's onDeferredAction on whichever thread runs it.
 */
final class DeferredRunnable implements Runnable {
            final BgMain activity;
            DeferredRunnable(BgMain activity) {
                this.activity = activity;
            }
            @Override
            public final void run() {
                activity.onDeferredAction();
            }
        }
