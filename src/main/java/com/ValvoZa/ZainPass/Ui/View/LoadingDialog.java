/*
 * Shows the progress layout in a dialog built with the ProgressDialog style and keeps a reference
 * to its progress bar, looked up by id.
 */
package com.ValvoZa.ZainPass.Ui.View;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.ValvoZa.ZainPass.R;

// Custom progress dialog
public final class LoadingDialog extends Dialog {
    
    private ProgressBar progressBar;

    public LoadingDialog(Context context) {
        super(context, R.style.ProgressDialog);
        this.setContentView(R.layout.progress);
        progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
    }

}
