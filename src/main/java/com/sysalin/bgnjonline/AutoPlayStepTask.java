package com.sysalin.bgnjonline;

/**
 * Calls the activity's runAutoPlayStep on whichever thread runs it.
 */
final class AutoPlayStepTask implements Runnable {

            final BgMain activity;

            AutoPlayStepTask(BgMain activity) {
                this.activity = activity;
            }

            @Override
            public final void run() {
                BgMain.runAutoPlayStep(activity);
            }
        }
