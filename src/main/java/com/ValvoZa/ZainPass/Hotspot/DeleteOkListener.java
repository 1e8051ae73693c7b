/*
 * OK button for the delete warning dialog; it posts an empty DELETE_OK message to the handler,
 * with the enum ordinal as its what code.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.content.DialogInterface;
import android.os.Handler;

final class DeleteOkListener implements DialogInterface.OnClickListener {
  final Handler handler;
  
  DeleteOkListener(Handler handler) {
    this.handler = handler;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    this.handler.sendEmptyMessage(HotspotEventType.DELETE_OK.ordinal());
  }
}
