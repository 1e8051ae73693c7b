/*
 * OK button for the network error dialog; it posts ERROR_DIALOG_OK, the same code the general
 * error dialog's OK sends, so the handler can't tell the two apart.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.content.DialogInterface;
import android.os.Handler;

final class NetworkErrorOkListener implements DialogInterface.OnClickListener {
  final Handler handler;
  
  NetworkErrorOkListener(Handler handler) {
    this.handler = handler;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    this.handler.sendEmptyMessage(HotspotEventType.ERROR_DIALOG_OK.ordinal());
  }
}
