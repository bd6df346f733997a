package com.sysalin.bgnjonline;

/**
 * Calls target.unlockButtons when run. Both fields are fixed at construction.
 */
final class NestedRunnable implements Runnable {

        final MatchButtonsLayout owner;
        final MatchButtonsLayout target;

        NestedRunnable(MatchButtonsLayout owner, MatchButtonsLayout target) {
            this.owner = owner;
            this.target = target;
        }

        @Override
        public final void run() {
            target.unlockButtons();
        }
    }
