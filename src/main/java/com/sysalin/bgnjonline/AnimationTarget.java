package com.sysalin.bgnjonline;

/**
 * A view that keeps the values of its running DelayedTranslateAnimation, which the activity reads
 * when the animation starts and ends.
 */
public interface AnimationTarget {
    AnimationValues getAnimationValues();
}
