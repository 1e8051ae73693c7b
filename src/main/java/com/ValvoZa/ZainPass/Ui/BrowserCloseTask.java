/*
 * Runnable that closes a BrowserActivity with a given result code, tearing down its help web view
 * first.
 */
package com.ValvoZa.ZainPass.Ui;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.DebugLog;

final class BrowserCloseTask implements Runnable {
    final BrowserActivity activity;
    final int resultCode;

    BrowserCloseTask(BrowserActivity activity, int resultCode) {
        this.activity = activity;
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {
        try {
            WebView webview = (WebView)activity.findViewById(R.id.help_webview);
            if(webview != null)
            {
                ViewGroup parent = (ViewGroup)webview.getParent();
                if(parent != null)
                {
                    // The view is detached from its parent before destroy; a web view that has no
                    // parent is left alone.
                    parent.removeView(webview);
                    webview.destroy();
                }
            }
            // setResult comes before finish so the code reaches the caller; an exception earlier
            // skips both, and the activity stays open.
            activity.setResult(resultCode);
            activity.finish();
        }
        catch(IllegalStateException e)
        {
            DebugLog.e("OM.BrowserActivity", "IllegalStateException:" + e.getMessage());
            return;
        }
        catch(Exception exception)
        {
            DebugLog.e("OM.BrowserActivity", "Exception: " + exception.getMessage());
        }
    }
}
