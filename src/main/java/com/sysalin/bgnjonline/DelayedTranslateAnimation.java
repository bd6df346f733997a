package com.sysalin.bgnjonline;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

// A translate animation that applies its start delay itself, and also sets
// the animation values in the target view so that it can track them.
public final class DelayedTranslateAnimation extends TranslateAnimation implements Runnable
{
	public View view;
	
	public DelayedTranslateAnimation(View aView, int newX, int newY, int endLeft, int endTop, long delay, long duration, int animationCode, boolean delayByPost, DecelerateInterpolator interpolator) {
		// ABSOLUTE values are pixels from the view's own position, so it moves from (0, 0) to
		// (newX, newY).
		super(Animation.ABSOLUTE, 0,		// from X
			  Animation.ABSOLUTE, newX,		// to X
			  Animation.ABSOLUTE, 0,		// from Y
			  Animation.ABSOLUTE, newY);	// to Y

		// Other views still animate; they just get no animation values.
		if (aView instanceof AnimationTarget)
		{
			// Let the target view keep track of these animation values
			AnimationValues values = ((AnimationTarget)aView).getAnimationValues();

			values.enabled = true;
			values.endLeft = endLeft;
			values.endTop = endTop;
			values.animationCode = animationCode;
		}

		view = aView;
		
		setDuration(duration);
		setInterpolator(interpolator);

		// With delayByPost the delay runs on the view's message queue and run() starts the
		// animation. Otherwise it is attached now with a start time delay ms ahead.
		if (delayByPost)
			aView.postDelayed(this, delay);
		else
		{
			setStartTime(AnimationUtils.currentAnimationTimeMillis() + delay);

			view.setAnimation(this);
			view.invalidate();
		}
	}
	
	@Override
	public final void run() {
		view.startAnimation(this);
		view.invalidate();
	}
}
