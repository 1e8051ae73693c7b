/*
 * Click handler for the hotspot download screen's delete button. It shows the shared
 * delete-warning dialog with the activity's UI context, its status handler, an empty string and
 * the localized warning text.
 */
package com.ValvoZa.ZainPass.Ui;

import android.view.View;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Hotspot.HotspotUtils;

final class DeleteButtonClickListener
  implements View.OnClickListener
{
  final HotspotDownloadActivity activity;

  DeleteButtonClickListener(HotspotDownloadActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    String warning = this.activity.getResources().getString(R.string.delete_warning);
    HotspotUtils.displayDeleteWarningDialog(this.activity.uiContext, this.activity.statusHandler, "", warning);
  }
}
