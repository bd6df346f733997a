package com.sysalin.bgnjonline;

/**
 * Plays sound 2 when run, so posting it with a delay delays the sound.
 */
final class DelayedAction implements Runnable {
        final BgMain activity;
        DelayedAction(BgMain activity) {
            this.activity = activity;
        }
        @Override
        public final void run() {
            activity.playSound(2);
        }
    }
