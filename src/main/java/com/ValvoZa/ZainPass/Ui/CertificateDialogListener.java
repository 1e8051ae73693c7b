/*
 * Click handler for a CertificateActivity dialog; onClick takes no action for any button index.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.DialogInterface;

final class CertificateDialogListener implements android.content.DialogInterface.OnClickListener {
    final CertificateActivity activity;

    CertificateDialogListener(CertificateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
    }
}
