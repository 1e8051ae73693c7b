/*
 * Builds a concrete action from one parsed configuration entry, reading the name, scope and
 * synchronous flag from the payload bundle.
 */
package com.ValvoZa.ZainPass.event;

import android.os.Bundle;

final class ActionFactory {

	static BaseAction create(StoreOwner owner, ActionType type, Bundle payload) {

		BaseAction action = null;
		boolean isSynchronous = true;
		String t;

		// Bundle.getBoolean returns false when the key is absent, so actions default to
		// asynchronous despite the initial true.
		isSynchronous = payload.getBoolean("IsSynchronous");
		String name = payload.getString("name");
		ActionScope scope = ActionScope.ANY;
		// A missing scope keeps ANY; valueOf throws IllegalArgumentException for an unknown name,
		// and that exception reaches the caller.
		if( (t = payload.getString("scope")) != null ) {
			scope = ActionScope.valueOf(t);
		}

		switch( type ) {
		case ConnectAction: {
			String ssid = payload.getString("ssid");
			action = new ConnectAction(name, scope, owner, payload.getBoolean("IsSynchronous"), ssid);
			break;
		}
		case DisconnectAction:
			action = new DisconnectAction(name, scope, owner, isSynchronous);
			break;
		case UpdateAction:
			action = new UpdateAction(name, scope, owner, isSynchronous);
			break;
		case DeactivateAction:
			action = new DeactivateAction(name, scope, owner, isSynchronous);
			break;
		case NotifyAction:
			String notificationId = payload.getString("NotificationId");
			// A missing or empty notification id builds no action, so the caller gets null.
			if( notificationId != null && notificationId.length() > 0 ) {
				action = new NotifyAction(name, scope, owner, payload.getBoolean("IsSynchronous"), notificationId);
			}
			break;
		case DoNothing:
			action = new DoNothingAction(name, scope, owner, isSynchronous);
			break;
		// Uninitialized and unmatched types return null, so callers must check the result.
		case Uninitialized: break;
			default: break;
		}

		return action;
	}

}
