/*
 * After each page load, hides the loading indicator and runs script that passes the page's
 * activationData and decryptKey field values to ActivationJsInterface.processHTML.
 */
package com.ValvoZa.ZainPass.Ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ValvoZa.ZainPass.Util.DebugLog;

public final class ActivationWebViewClient extends WebViewClient {
    final ActivationBrowser browser;

    public ActivationWebViewClient(ActivationBrowser browser) {
        this.browser = browser;
    }

    @Override
    public final void onPageFinished(WebView webview, String url) {
        super.onPageFinished(webview, url);
        DebugLog.i("OM.ActivationBrowser", "ActivationWebView: Enter onPageFinished");
        if(browser.loadingIndicator.isShown())
            browser.loadingIndicator.setVisibility(View.GONE);
        DebugLog.i("OM.ActivationBrowser", "ActivationWebView: calling loadUrl");
        // The script reaches Java through the name HTMLOUT, so the interface must be registered on
        // this web view under that name; if either element is missing, the script fails before the
        // call.
        browser.webView.loadUrl("javascript:window.HTMLOUT.processHTML(document.getElementById('activationData').value,document.getElementById('decryptKey').value);");
        DebugLog.i("OM.ActivationBrowser", "ActivationWebView: Finished loadUrl. Exit onPageFinished");
    }
}
