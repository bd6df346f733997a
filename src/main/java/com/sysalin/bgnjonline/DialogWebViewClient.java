package com.sysalin.bgnjonline;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class DialogWebViewClient extends WebViewClient
{
	final MatchAnalysisDialog owner;
	final MatchAnalysisDialog dialog;
	
	DialogWebViewClient(MatchAnalysisDialog anOwner, MatchAnalysisDialog aDialog) {
		owner = anOwner;
		dialog = aDialog;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Pass the last path segment of the URL on to the main activity
		int slash = url.lastIndexOf('/');
		
		if (slash != -1)
			url = url.substring(slash + 1);
		
		dialog.main.showAnalysisPosition(url);
		
		// Returning true stops the WebView from loading the URL.
		return true;
	}
}
