/*
 * WebViewClient for BrowserActivity that keeps every link inside the same web view, hides the
 * activity's loading indicator when a page finishes and logs load errors.
 */
package com.ValvoZa.ZainPass.Ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ValvoZa.ZainPass.Util.DebugLog;

public final class BrowserWebViewClient extends WebViewClient {
    final BrowserActivity activity;

    public BrowserWebViewClient(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView webview, String url) {
        DebugLog.i("OM.iPassWebViewClient", "Finished loading page" + url);
        super.onPageFinished(webview, url);
        try
        {
            // The indicator is hidden only if it is shown, and any exception from it is only
            // logged, so the page-finished callback still completes.
            if(activity.loadingIndicator.isShown())
                activity.loadingIndicator.setVisibility(View.GONE);
        }
        catch(Exception exception)
        {
            DebugLog.e("OM.iPassWebViewClient", "Exeption: " + exception.getMessage());
        }
    }

    @Override
    public final void onPageStarted(WebView webview, String url, Bitmap bitmap)
    {
        super.onPageStarted(webview, url, bitmap);
    }

    @Override
    public final void onReceivedError(WebView webview, int errorCode, String description, String failingUrl)
    {
        super.onReceivedError(webview, errorCode, description, failingUrl);
        // Only the code, description and URL are logged; no message is shown to the user here.
        DebugLog.e("OM.iPassWebViewClient", "Error:" + errorCode + " " + description + "URL:" + failingUrl);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String url)
    {
        // Every navigation, link clicks included, is loaded in this same view rather than handed
        // to another app.
        webview.loadUrl(url);
        // Handled here; returning false as well would load the page a second time.
        return true;
    }
}
