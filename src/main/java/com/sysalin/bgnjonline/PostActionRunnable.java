package com.sysalin.bgnjonline;

/**
 * Calls the activity's runAutoPlayStep on whichever thread runs it.
 */
final class PostActionRunnable implements Runnable {

            final BgMain activity;

            PostActionRunnable(BgMain activity) {
                this.activity = activity;
            }

            @Override
            public final void run() {
                BgMain.runAutoPlayStep(activity);
            }
        }
