/*
 * Key listener for the search progress dialog: Back aborts the request and notifies the UI, and
 * the Search key is swallowed.
 */
package com.ValvoZa.ZainPass.Hotspot;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ProgressKeyListener implements DialogInterface.OnKeyListener {

    final HotspotSearchHandler owner;

    ProgressKeyListener(HotspotSearchHandler owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (this.owner.httpClient != null) {
                    this.owner.httpClient.resetConnection();
                    // Setting httpClient to null makes httpInterfaceCallback drop any late
                    // response. BACKKEY_PRESSED is sent even when the client was already cleared.
                    this.owner.httpClient = null;
                    this.owner.progressDialog.dismiss();

                }
                this.owner.uiHandler.sendEmptyMessage(HotspotEventType.BACKKEY_PRESSED.ordinal());
                return true;

            case KeyEvent.KEYCODE_SEARCH:
                return true;

            default:
                return false;
        }
    }
}
