/*
 * Keeps a toast on screen longer by showing it, then once more after a delay. With duration fixed
 * at 2 the delay is 1000 ms, and ToastShowTask does not repost, so each show() call gives at most
 * one repeat.
 */
package com.sysalin.bgnjonline;

import android.os.Handler;
import android.widget.Toast;

public final class ToastRepeater
{
	private int duration;
	private Handler handler;
	private Runnable showTask;
	private Toast toast;
	
	public ToastRepeater(Toast aToast) {
		toast = aToast;
		duration = 2;
	}
	
	public final void cancel()
	{
		if (toast == null)
			return;
		
		// The pending repeat is removed before the toast is cancelled, so it cannot bring the
		// toast back.
		if (handler != null) {
			handler.removeCallbacks(showTask);
			handler = null;
			showTask = null;
		}
		
		toast.cancel();
	}
	
	public final void show()
	{
		if (toast == null)
			return;
		
		toast.show();
		
		if (duration >= 2)
		{
			// Show the toast again after (duration - 1) seconds to keep it on screen
			long delay = (duration - 1) * 1000;
			
			if (handler == null) {
				handler = new Handler();
				showTask = new ToastShowTask(this, toast);
			}
			else
				handler.removeCallbacks(showTask);
			
			handler.postDelayed(showTask, delay);
		}
	}
}
