package com.sysalin.bgnjonline;

/**
 * Calls the activity's runPendingAction on whichever thread runs it.
 */
final class PendingActionTask implements Runnable {
            final BgMain activity;
            PendingActionTask(BgMain activity) {
                this.activity = activity;
            }
            @Override
            public final void run() {
                BgMain.runPendingAction(activity);
            }
        }
