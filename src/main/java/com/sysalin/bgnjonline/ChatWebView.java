package com.sysalin.bgnjonline;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view that shows the chat transcript; ScrollTask scrolls it.
 */
public final class ChatWebView extends WebView {
    public ChatWebView(Context context) {
        super(context);
    }
}
