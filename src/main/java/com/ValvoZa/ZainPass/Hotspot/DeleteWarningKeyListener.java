/*
 * Key handling for the delete warning dialog. Search is swallowed, and back posts BACKKEY_PRESSED
 * and is consumed, so the dialog's own back-key cancel never runs; other keys pass through.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;

final class DeleteWarningKeyListener implements DialogInterface.OnKeyListener {
  final Handler handler;
  
  DeleteWarningKeyListener(Handler handler) {
    this.handler = handler;
  }
  
  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    boolean consumed = true;
    if (keyCode != KeyEvent.KEYCODE_SEARCH) {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        this.handler.sendEmptyMessage(HotspotEventType.BACKKEY_PRESSED.ordinal());
      } else {
        consumed = false;
      }
    }
    return consumed;
  }
}
