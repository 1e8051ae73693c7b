package com.ValvoZa.ZainPass.Ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Ui.dialog.ActivationPresenter;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.EncryptionUtil;
import com.ValvoZa.ZainPass.config.ActivationResponseParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Web activation. The activation page (extra ACTIVATION_URL) is requested with the app's RSA public
 * key posted as "publicKey"; after each page the hidden activation fields come back through the
 * "HTMLOUT" bridge (ActivationJsInterface), and once provisioning runs its result arrives through
 * ProvisionReceiver2.
 */
public class ActivationBrowser extends BaseActivity {
    static final String TAG = "OM.ActivationBrowser";

    WebView webView;
    View loadingIndicator;
    ActivationResponseParser responseParser = new ActivationResponseParser();
    /** Shows the progress and error dialogs; named after its use by the JS bridge. */
    ActivationPresenter jsInterface;
    private final BroadcastReceiver provisionReceiver = new ProvisionReceiver2(this);
    private boolean receiverRegistered;

    /** The page delivered activation data: follow provisioning until it completes. */
    static void resumeProvisioning(ActivationBrowser browser) {
        synchronized (browser) {
            if (!browser.receiverRegistered) {
                LocalBroadcastManager.getInstance(browser.getApplicationContext()).registerReceiver(browser.provisionReceiver,
                        new IntentFilter("com.ValvoZa.ZainPass.intent.Provision"));
                browser.receiverRegistered = true;
            }
        }
    }

    /** Provisioning succeeded: the dashboard takes over. */
    final void onProvisionSuccess() {
        Intent intent = new Intent(getApplicationContext(), MainDashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_activity);
        jsInterface = new ActivationPresenter(getSupportFragmentManager(), this);
        loadingIndicator = findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.help_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new ActivationJsInterface(this), "HTMLOUT");
        webView.setWebViewClient(new ActivationWebViewClient(this));
        if (EncryptionUtil.getPublicKey() == null) {
            EncryptionUtil.init();
        }
        String url = getIntent().getStringExtra("ACTIVATION_URL");
        DebugLog.i(TAG, "loading " + url);
        try {
            webView.postUrl(url, ("publicKey=" + URLEncoder.encode(EncryptionUtil.getPublicKey(), "UTF-8")).getBytes());
        } catch (UnsupportedEncodingException e) {
            DebugLog.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        synchronized (this) {
            if (receiverRegistered) {
                LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(provisionReceiver);
                receiverRegistered = false;
            }
        }
        super.onDestroy();
    }
}
