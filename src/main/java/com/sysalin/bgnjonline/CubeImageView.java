package com.sysalin.bgnjonline;

import android.widget.ImageView;

/**
 * Image view that reports its animation start and end to the activity and carries its own
 * RoundScore.
 */
public final class CubeImageView extends ImageView implements AnimationTarget {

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
        activity.animationEnd(this);
    }
}
