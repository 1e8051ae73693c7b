/*
 * Action that posts a notification branded for its owning store and completes through
 * NotificationDismissListener when the user responds.
 */
package com.ValvoZa.ZainPass.event;

import com.ValvoZa.ZainPass.Ui.notifications.Brand;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationId;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationsManager;
import com.ValvoZa.ZainPass.Util.DebugLog;

final class NotifyAction extends BaseAction {

	private static String TAG = "OMEventActionMgr.NotifyAction";
	final NotificationId notification;

	NotifyAction(String name, ActionScope scope, StoreOwner store, boolean isSynchronous, String notificationId) {
		super(name, scope, store, isSynchronous);

		// The brand follows the owning store, with iPass as the default.
		Brand brand = Brand.iPass;
		switch( store ) {
		case iPass: break;
		case Customer: brand = Brand.Customer; break;
		case Partner: brand = Brand.Partner; break;
		default: break;
		}

		notification = new NotificationId(brand, notificationId);
	}

	@Override
	public final boolean execute(ActionCallback callback) {
		boolean result = false;
		try {
			// Reset so a reused action does not keep the aborted flag from an earlier dismissal.
			aborted = false;
			result = NotificationsManager.getInstance().postNotification(
					this.notification,
					new NotificationDismissListener(this, callback) );

		} catch (Exception e) {
			DebugLog.error(TAG, e.toString());
			e.printStackTrace();
		}
		// Returns the inverse of postNotification: false when the notification was posted, since
		// the listener fires the callback later, and true when posting failed or threw.
		return result ? false : true;
	}

}
