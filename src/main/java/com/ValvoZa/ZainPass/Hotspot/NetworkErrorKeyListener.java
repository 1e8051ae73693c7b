/*
 * Swallows the back and search keys on the network error dialog without posting anything, so back
 * can't close it; other keys pass through.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class NetworkErrorKeyListener implements DialogInterface.OnKeyListener {
  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    boolean consumed = true;
    if (keyCode != KeyEvent.KEYCODE_SEARCH && keyCode != KeyEvent.KEYCODE_BACK)
      consumed = false; 
    return consumed;
  }
}
