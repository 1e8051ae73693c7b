/*
 * Dialog button handler that closes the GcmActivity when pressed; the dialog and the button index
 * are ignored.
 */
package com.ValvoZa.ZainPass.Ui;

import android.content.DialogInterface;

final class GcmDialogOkListener implements DialogInterface.OnClickListener {
    final GcmActivity activity;

     GcmDialogOkListener(GcmActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int i) {
       
        activity.finish();
        
    }
}
