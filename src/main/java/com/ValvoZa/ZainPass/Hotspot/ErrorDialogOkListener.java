package com.ValvoZa.ZainPass.Hotspot;

import android.content.DialogInterface;
import android.os.Handler;

/**
 * OK on an error dialog sends ERROR_DIALOG_OK, the same event NetworkErrorOkListener sends.
 */
final class ErrorDialogOkListener implements DialogInterface.OnClickListener {
  final Handler handler;
  
  ErrorDialogOkListener(Handler paramHandler) {
    this.handler = paramHandler;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
    this.handler.sendEmptyMessage(HotspotEventType.ERROR_DIALOG_OK.ordinal());
  }
}
