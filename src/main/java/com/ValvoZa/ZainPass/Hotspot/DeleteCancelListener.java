/*
 * Cancel button for the delete warning dialog; it posts nothing and only lets the dialog close.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnClickListener {
  @Override
  public final void onClick(DialogInterface dialog, int which) {}
}
