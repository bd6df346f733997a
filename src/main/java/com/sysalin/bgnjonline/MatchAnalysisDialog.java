/*
 * Shows analysis HTML in the help layout, titled Match Analysis. Link clicks go through
 * DialogWebViewClient, which passes the last URL path segment to main.showAnalysisPosition, while
 * cancel and dismiss events go to the activity's listeners.
 */
package com.sysalin.bgnjonline;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public final class MatchAnalysisDialog extends Dialog implements View.OnClickListener
{
	/**
	 * Package-private so DialogWebViewClient can reach the activity.
	 */
	BgMain main;
	
	public MatchAnalysisDialog(BgMain activity, String contents)
	{
		super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		
		main = activity;
		
		setContentView(R.layout.dialog_help);
		setCancelable(true);
		setOnCancelListener(activity);
		setOnDismissListener(activity);
		setOwnerActivity(activity);
		
		((Button)findViewById(R.id.help_done)).setOnClickListener(this);
		((TextView)findViewById(R.id.help_title)).setText(activity.getString(R.string.Match_Analysis));
		
		WebView webView = (WebView)findViewById(R.id.help_webview);

		GameUtil.configureWebView(webView, 0xFFECAA60);
		
		// Link clicks are handed on to the main activity
		webView.setWebViewClient(new DialogWebViewClient(this, this));

		webView.loadDataWithBaseURL("file:///android_asset/", contents, "text/html", "utf-8", null);
	}
	
	@Override
	public void onClick(View v) {
		// Hiding keeps the dialog and its loaded page and does not fire the dismiss listener.
		hide();
	}
}
