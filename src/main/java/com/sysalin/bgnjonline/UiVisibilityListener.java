/*
 * Reacts to system UI visibility changes: exactly SYSTEM_UI_FLAG_VISIBLE makes the activity update
 * its UI visibility, exactly SYSTEM_UI_FLAG_HIDE_NAVIGATION reapplies immersive mode, and other
 * flag combinations are ignored.
 */
package com.sysalin.bgnjonline;

import android.view.View;

final class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

        final BgMain mainActivity;
        final BgMain activity;

        UiVisibilityListener(BgMain mainActivity, BgMain activity) {
            this.mainActivity = mainActivity;
            this.activity = activity;
        }

        @Override
        public final void onSystemUiVisibilityChange(int visibility) {
            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                activity.updateSystemUiVisibility();
            } else if (visibility == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
                BgMain.reapplyImmersiveMode(activity);
            }
        }
    }
