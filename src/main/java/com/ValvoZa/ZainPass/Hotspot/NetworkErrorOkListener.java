package com.ValvoZa.ZainPass.Hotspot;

import android.content.DialogInterface;
import android.os.Handler;

/**
 * OK on the network error dialog sends ERROR_DIALOG_OK.
 */
final class NetworkErrorOkListener implements DialogInterface.OnClickListener {
  final Handler handler;
  
  NetworkErrorOkListener(Handler paramHandler) {
    this.handler = paramHandler;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
    this.handler.sendEmptyMessage(HotspotEventType.ERROR_DIALOG_OK.ordinal());
  }
}
