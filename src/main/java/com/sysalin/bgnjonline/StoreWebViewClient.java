/*
 * Intercepts every navigation from the store page and always returns true, so the WebView never
 * loads a link. When the store dialog's suppressUrls is false, the link's last path segment picks
 * a purchase option: BuyUnlimitedPlay3mo gives 0 and BuyUnlimitedPlay6mo gives 1, and that value
 * is passed with the array {0, 1} to the activity's setLayerValues. TipsUnlimitedPlay and any
 * other link do nothing.
 */
package com.sysalin.bgnjonline;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class StoreWebViewClient
    extends WebViewClient
{
    final StoreDialog helpDialog;

    final StoreDialog helpDialogRef;
    
    StoreWebViewClient(final StoreDialog helpDialog, final StoreDialog helpDialogRef)
    {
        this.helpDialog = helpDialog;
        this.helpDialogRef = helpDialogRef;
    }
    
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // All store links are handled here instead of being loaded.
        int[] olv = { 0, 1 };
        int unlockLayer = -1;
        
        int slash = url.lastIndexOf('/');

        if (!helpDialogRef.suppressUrls) {
            if (slash != -1) {
                url = url.substring(slash + 1);
            }
            unlockLayer = -1;
            if (!url.equals("TipsUnlimitedPlay")) {
                // Map the store link to a purchase option
                if (url.equals("BuyUnlimitedPlay3mo")) {
                    unlockLayer = 0;
                } else if (url.equals("BuyUnlimitedPlay6mo")) {
                    unlockLayer = 1;
                }
                if (unlockLayer != -1) {
                    helpDialogRef.activity.setLayerValues(unlockLayer, olv);
                }
            }
        }
        return true;
    }
}
