package com.ValvoZa.ZainPass.Ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.security.KeyChain;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.cert.CertManager;
import com.ValvoZa.ZainPass.cert.Certificate;

import java.util.Iterator;

/**
 * Opened from the "security updates available" notification. Each CA certificate a profile
 * brought and the platform store still lacks is handed to the system installer in turn; at the end
 * the user is told whether the certificates are now installed.
 */
public class CertificateActivity extends BaseActivity implements DialogInterface.OnDismissListener {
    private static final String TAG = "OM.CertificateActivity";
    private Iterator<Certificate> pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CertManager.getInstance().needToInstallCerts();
        pending = CertManager.getInstance().getPendingCerts().iterator();
        installNext();
    }

    private void installNext() {
        while (pending.hasNext()) {
            Certificate cert = pending.next();
            try {
                Intent intent = KeyChain.createInstallIntent();
                intent.putExtra(KeyChain.EXTRA_CERTIFICATE, cert.getX509().getEncoded());
                intent.putExtra(KeyChain.EXTRA_NAME, cert.getUname());
                startActivityForResult(intent, 1);
                return;
            } catch (Exception e) {
                DebugLog.e(TAG, "cannot install " + cert + ": " + e.getMessage());
            }
        }
        boolean missing = CertManager.getInstance().needToInstallCerts();
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.security_updates_available, getString(R.string.entity_name)))
                .setMessage(missing ? R.string.certificates_not_installed : R.string.certificates_installed)
                .setPositiveButton(android.R.string.ok, new CertificateDialogListener(this)).create();
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.i(TAG, "installer result " + resultCode);
        installNext();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
