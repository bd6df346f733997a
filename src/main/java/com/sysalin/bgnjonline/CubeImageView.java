package com.sysalin.bgnjonline;

import android.widget.ImageView;

/**
 * Image view that reports its animation start and end to the activity and carries its own
 * RoundScore.
 */
public final class CubeImageView extends ImageView implements AnimationTarget, Runnable {

    private BgMain activity;
    private RoundScore cubeModel;

    public CubeImageView(BgMain activity) {
        super(activity);
        this.activity = activity;
        cubeModel = new RoundScore();
    }

    @Override
    public final RoundScore getCubeModel() {
        return cubeModel;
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
        if (!cubeModel.enabled) {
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
