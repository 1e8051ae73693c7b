package com.ValvoZa.ZainPass.Ui;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * A dialog waiting for the foreground activity to show it with that activity's fragment manager.
 */
public interface PendingDialog {

    void showDialog(Context context, FragmentManager fragmentManager);
}
