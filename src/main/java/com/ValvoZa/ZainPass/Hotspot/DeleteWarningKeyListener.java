package com.ValvoZa.ZainPass.Hotspot;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;

/**
 * Consumes Search (84) and Back (4) on the delete warning, and Back sends BACKKEY_PRESSED.
 */
final class DeleteWarningKeyListener implements DialogInterface.OnKeyListener {
  final Handler handler;
  
  DeleteWarningKeyListener(Handler paramHandler) {
    this.handler = paramHandler;
  }
  
  @Override
  public final boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent) {
    boolean bool = true;
    if (paramInt != 84) {
      if (paramInt == 4) {
        this.handler.sendEmptyMessage(HotspotEventType.BACKKEY_PRESSED.ordinal());
      } else {
        bool = false;
      }
    }
    return bool;
  }
}
