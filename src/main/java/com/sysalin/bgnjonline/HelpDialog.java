/*
 * Shows a page in a full-screen dialog, either the bundled help file or a given URL, with an
 * optional title resource; any button click dismisses it.
 */
package com.sysalin.bgnjonline;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public final class HelpDialog extends Dialog implements View.OnClickListener
{
	public HelpDialog(BgMain activity) {
		this(activity, 0, null);
	}
	
	public HelpDialog(BgMain activity, int titleID, String loadUrl)
	{
		super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		
		setContentView(R.layout.dialog_help);
		setCancelable(true);
		setOwnerActivity(activity);
		
		((Button)findViewById(R.id.help_done)).setOnClickListener(this);

		WebView webView = (WebView)findViewById(R.id.help_webview);
		
		// Only the bundled help page gets configureWebView with the background colour; a given URL
		// loads into the unconfigured view.
		if (loadUrl == null)
			GameUtil.configureWebView(webView, 0xFFECAA60);
		
		// A titleID of 0 keeps the layout's own title.
		if (titleID != 0)
			((TextView)findViewById(R.id.help_title)).setText(activity.getString(titleID));
			
		webView.loadUrl(loadUrl != null ? loadUrl : "file:///android_asset/help.html");
	}
	
	@Override
	public void onClick(View v) {
		dismiss();
	}
}
