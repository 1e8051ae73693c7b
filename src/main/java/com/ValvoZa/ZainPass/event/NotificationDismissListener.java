/*
 * Routes a notification's dismissal back to the NotifyAction that posted it. A chosen button runs
 * the matching action at once, a dismissal without a button marks the action aborted, and a null
 * result does neither; in every case the action's callback fires afterwards.
 */
package com.ValvoZa.ZainPass.event;

import android.os.Bundle;

import com.ValvoZa.ZainPass.Ui.notifications.ButtonType;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationButton;
import com.ValvoZa.ZainPass.Ui.notifications.NotificationListener;

final class NotificationDismissListener implements NotificationListener {

	final NotifyAction action;
	final ActionCallback callback;

	NotificationDismissListener(NotifyAction action, ActionCallback callback) {
		this.action = action;
		this.callback = callback;
	}

	@Override
	public final void onNotificationDismissed(NotificationButton result) {

		if( result != null ) {
			if( result.getType() != ButtonType.Uninitialized ) {

				// The action built for the button is attributed to the owner of the notifying
				// action.
				final StoreOwner store = action.store;

				ActionType type = ActionType.DoNothing;
				switch( result.getAction() ) {
	            case Connect: type = ActionType.ConnectAction; break;
	            case Disconnect: type = ActionType.DisconnectAction; break;
	            case Deactivate: type = ActionType.DeactivateAction; break;
	            case Update: type = ActionType.UpdateAction; break;
                default:
                    break;
				}

				// The empty bundle gives a null name, ANY scope and the asynchronous flag; the
				// action runs on this thread with no callback.
				ActionFactory.create(store, type, new Bundle()).execute(null);

			} else {
				// Read by FirstLaunchAction to skip its state reset.
				action.aborted = true;
			}
		}
		action.onCompleted(callback);
	}

}
