package com.ValvoZa.ZainPass.Hotspot;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;

/**
 * Consumes Search (84) and Back (4), and Back also sends BACKKEY_PRESSED. Other keys pass on to
 * the dialog.
 */
final class NoRecordKeyListener implements DialogInterface.OnKeyListener {
  final Handler handler;
  
  NoRecordKeyListener(Handler paramHandler) {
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
