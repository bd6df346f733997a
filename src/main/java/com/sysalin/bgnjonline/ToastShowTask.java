/*
 * Runs once after ToastRepeater's delay, showing the same toast again.
 */
package com.sysalin.bgnjonline;

import android.widget.Toast;

final class ToastShowTask implements Runnable
{
	final ToastRepeater owner;
	final Toast toast;
	
	ToastShowTask(ToastRepeater aOwner, Toast aToast) {
		owner = aOwner;
		toast = aToast;
	}
	
	@Override
	public final void run() {
		toast.show();
	}
}
