/*
 * Gesture listener that hands double taps and flings to the activity and returns its result as
 * whether the event was consumed; other gestures keep the base class defaults.
 */
package com.sysalin.bgnjonline;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        final BgMain activity;

        GestureHandler(BgMain activity) {
            super();
            this.activity = activity;
        }

        @Override
        public final boolean onDoubleTap(MotionEvent e) {
            return activity.handleDoubleTap(e);
        }

        @Override
        public final boolean onFling(MotionEvent start, MotionEvent finish, float xVel, float yVel) {
            return activity.handleFling(start, finish, xVel, yVel);
        }
    }
