/*
 * OK button for the no-record dialog; it posts nothing, so a click only closes the dialog.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.content.DialogInterface;

final class NoRecordOkListener implements DialogInterface.OnClickListener {
  @Override
  public final void onClick(DialogInterface dialog, int which) {}
}
