/*
 * ChatDialog posts this in full-screen mode to clear FLAG_FULLSCREEN from its window.
 */
package com.sysalin.bgnjonline;

import android.view.WindowManager;

final class ClearFlagTask implements Runnable
{
	final ChatDialog dialog;
	
	ClearFlagTask(ChatDialog theDialog)
	{
		dialog = theDialog;
	}
	
	@Override
	public final void run()
	{
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
