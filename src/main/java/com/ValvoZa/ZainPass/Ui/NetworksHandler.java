/*
 * Message kind 3 shows a dialog titled with the connected SSID, and kind 4 passes a
 * NetworkMessage's code and payload to handleStatusNotify; any other kind is ignored.
 */
package com.ValvoZa.ZainPass.Ui;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.DebugLog;

/*
	Handler that shows the browser logon prompt and forwards network messages
	to the activity.
*/
final class NetworksHandler extends Handler {
    final NetworksActivity activity;

    NetworksHandler(NetworksActivity networksActivity) {
        this.activity = networksActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 3:
                // The dialog is built once and kept on the activity; later messages reuse it and
                // only refresh the title, because the connected SSID may have changed.
                if (activity.alertDialog == null) {
                    activity.alertDialog = new AlertDialog.Builder(this.activity).setTitle(this.activity.wlanController.getConnectedSsid()).setMessage(R.string.PromptBrowserLogon).setPositiveButton(R.string.Ok, new BrowserLogonOkListener(this)).setNegativeButton(R.string.Cancel, new BrowserLogonCancelListener(this)).create();
                } else {
                    activity.alertDialog.setTitle(this.activity.wlanController.getConnectedSsid());
                }
                // Only arg1 == 0 may show the dialog, and any other value is logged as unexpected.
                if (message.arg1 == 0) {
                    // Skipping while the dialog is already showing avoids stacking prompts, and
                    // skipping while the activity is finishing avoids showing a dialog on a
                    // closing window.
                    if (activity.alertDialog.isShowing() || this.activity.isFinishing()) {
                        DebugLog.info("OM.NetworksActivity", "browser logon already displayed");
                        return;
                    }
                    DebugLog.ui("OM.NetworksActivity", "prompting browser logon");
                    activity.alertDialog.show();
                    return;
                }
                DebugLog.error("OM.NetworksActivity", "unexpected browser logon message" + message.arg1);
                return;
            case 4:
                // obj must be a NetworkMessage here, or the cast throws.
                NetworkMessage networkMessage = (NetworkMessage) message.obj;
                this.activity.handleStatusNotify(networkMessage.what, networkMessage.payload);
                return;
            default:
        }
    }
}
