package com.ValvoZa.ZainPass.Ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import com.ValvoZa.ZainPass.Auth.CaptchaNotification;
import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Wlan.ConnectionManager;
import com.ValvoZa.ZainPass.Wlan.StatusListener;

/**
 * In-app browser for the hotspot's captcha page (extra "CaptchaUrl"). It follows the connection
 * manager while shown and closes itself with RESULT_OK when the captcha is accepted, the login
 * completes or the network is online, 3 when the attempt limit is reached and 2 when the login fails. Back offers to give
 * up the login, which disconnects.
 */
public class BrowserActivity extends BaseActivity implements StatusListener {
    static final int RESULT_FAILED = 2;
    static final int RESULT_CAPTCHA_MAX = 3;

    View loadingIndicator;
    ConnectionManager connectionManager;
    private final Handler handler = new Handler();

    /** The user gave up the login and the network was dropped. */
    static void onDisconnected(BrowserActivity activity) {
        activity.close(RESULT_CANCELED);
    }

    final void close(int resultCode) {
        handler.post(new BrowserCloseTask(this, resultCode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_activity);
        loadingIndicator = findViewById(R.id.progress_bar);
        connectionManager = ConnectionManager.getInstance(getApplicationContext());
        WebView webView = (WebView) findViewById(R.id.help_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new BrowserWebViewClient(this));
        String url = getIntent().getStringExtra("CaptchaUrl");
        DebugLog.i("OM.BrowserActivity", "loading " + url);
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        connectionManager.registerCallback(this);
    }

    @Override
    protected void onPause() {
        connectionManager.unregisterCallback();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this).setMessage(R.string.captcha_cancel_prompt)
                .setPositiveButton(android.R.string.ok, new ResetConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, new CancelPromptListener(this)).show();
    }

    @Override
    public void onConnectionMgrStatusNotify(int status, Object data) {
        DebugLog.i("OM.BrowserActivity", "status " + status);
        if (status == 26 && data instanceof CaptchaNotification) {
            int code = ((CaptchaNotification) data).getResponseCode();
            if (code == 12) {
                close(RESULT_OK);
            } else if (code == 14) {
                close(RESULT_CAPTCHA_MAX);
            }
        } else if (status == 4 || status == 20) {
            close(RESULT_OK);
        } else if (status == 30) {
            close(RESULT_FAILED);
        }
    }
}
