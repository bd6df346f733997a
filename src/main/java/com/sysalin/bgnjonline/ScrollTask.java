/*
 * Scrolls a ChatWebView to a stored vertical offset, then shows it when visible is set.
 */
package com.sysalin.bgnjonline;

import android.view.View;

final class ScrollTask implements Runnable
{
	final ChatWebView view;
	final int scrollY;
	final boolean visible;
	
	ScrollTask(ChatWebView aView, int aScrollY, boolean aVisible) {
		view = aView;
		scrollY = aScrollY;
		visible = aVisible;
	}
	
	@Override
	public final void run()
	{
		view.scrollTo(0, scrollY);

		if (visible)
			view.setVisibility(View.VISIBLE);
	}
}
