/*
 * Runnable asking the activity to play sound 2 on whichever thread runs it.
 */
package com.sysalin.bgnjonline;

final class HitSoundTask implements Runnable {
        final BgMain activity;
        HitSoundTask(BgMain activity) {
            this.activity = activity;
        }
        @Override
        public final void run() {
            activity.playSound(2);
        }
    }
