package com.ValvoZa.ZainPass.Hotspot;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Swallows Search (84) and Back (4) with no message, so the network error dialog closes only
 * through OK.
 */
final class NetworkErrorKeyListener implements DialogInterface.OnKeyListener {
  @Override
  public final boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent) {
    boolean bool = true;
    if (paramInt != 84 && paramInt != 4)
      bool = false; 
    return bool;
  }
}
