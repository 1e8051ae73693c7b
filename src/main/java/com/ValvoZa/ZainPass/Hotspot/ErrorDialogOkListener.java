/*
 * OK button for the error dialog; it posts an empty ERROR_DIALOG_OK message, coded by enum
 * ordinal, for the handler to act on.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.content.DialogInterface;
import android.os.Handler;

final class ErrorDialogOkListener implements DialogInterface.OnClickListener {
  final Handler handler;
  
  ErrorDialogOkListener(Handler handler) {
    this.handler = handler;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    this.handler.sendEmptyMessage(HotspotEventType.ERROR_DIALOG_OK.ordinal());
  }
}
