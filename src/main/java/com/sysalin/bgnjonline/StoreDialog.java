/*
 * Shows the store page, whose HTML comes from native code, in a full-screen dialog that reuses the
 * help layout. Links on the page are handled by StoreWebViewClient rather than loaded, and the
 * activity receives the dialog's cancel and dismiss events. suppressUrls is package-visible and
 * read by both loadStore and the client, so while it is true no page loads and links are ignored.
 */
package com.sysalin.bgnjonline;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.sysalin.bgnjonline.swig.bgnjJNI;

/**
 * Shows the store page in a WebView.
 */
public final class StoreDialog
    extends Dialog
    implements View.OnClickListener
{
    BgMain activity;
    
    boolean suppressUrls;
    
    public StoreDialog(BgMain activity)
    {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.activity = activity;
        setContentView(R.layout.dialog_help);
        setCancelable(true);
        setOnCancelListener(activity);
        setOnDismissListener(activity);
        setOwnerActivity(activity);
        
        final Button b = (Button)findViewById(R.id.help_done);
        b.setOnClickListener(this);

        final TextView tv = (TextView)findViewById(R.id.help_title);
        tv.setText(activity.getString(R.string.Store));

        final WebView webView = (WebView)findViewById(R.id.help_webview);
        GameUtil.configureWebView(webView, -1);
        webView.setWebViewClient(new StoreWebViewClient(this, this));

        activity.refreshMessages();
        loadStore();
    }
    
    /**
     * Loads the store HTML from native code into the WebView.
     */
    public final void loadStore()
    {
        if (suppressUrls) {
            return;
        }
        // The native size includes a trailing terminator byte, which storeLen - 1 drops: a size of
        // 500 decodes 499 bytes. A size of 0 makes the String constructor throw, and the catch
        // returns without loading anything.
        final int storeLen = bgnjJNI.BG_GetStoreSize();
        byte[] storeBytes = new byte[storeLen];
        bgnjJNI.BG_GetStore(storeBytes);

        String html;
        try {
            html = new String(storeBytes, 0, storeLen - 1, "UTF-8");
            final WebView webView = (WebView)findViewById(R.id.help_webview);
            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        } catch (Exception ex) {
            return;
        }
    }

    @Override
    public final void onClick(View v)
    {
        // Done is the only view registered with this listener, so any click closes the dialog.
        dismiss();
    }
}
