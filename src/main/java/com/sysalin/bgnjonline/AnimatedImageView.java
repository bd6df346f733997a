package com.sysalin.bgnjonline;

import android.widget.ImageView;

/**
 * Image view that reports its animation start and end to the activity and carries its own
 * AnimationValues.
 */
public final class AnimatedImageView extends ImageView implements AnimationTarget, Runnable {

    private BgMain activity;
    private AnimationValues animationValues;

    public AnimatedImageView(BgMain activity) {
        super(activity);
        this.activity = activity;
        animationValues = new AnimationValues();
    }

    @Override
    public final AnimationValues getAnimationValues() {
        return animationValues;
    }

    @Override
    public final void onAnimationStart() {
        super.onAnimationStart();
        activity.animationStart(this);
    }

    @Override
    public final void onAnimationEnd() {
        super.onAnimationEnd();
        // The splash's fade ends while its parent draws its children, and the end removes the splash
        // and may add or replace views: that waits until the draw is done.
        if (!animationValues.enabled) {
            post(this);
            return;
        }
        activity.animationEnd(this);
    }

    @Override
    public final void run() {
        activity.animationEnd(this);
    }
}
