/*
 * Parser listener that turns each configuration entry into an action and files it under its event
 * in the store's table.
 */
package com.ValvoZa.ZainPass.event;

import android.os.Bundle;

import com.ValvoZa.ZainPass.config.CustomEventListener;

import java.util.ArrayList;

final class ActionStoreLoader implements CustomEventListener {

	final ActionStore store;

	ActionStoreLoader(ActionStore store) {
		this.store = store;
	}

	@Override
	public final void add(EventType eventType,
            ActionType actionType,
            Bundle payload) {

		// The event key is created even when the factory returns null, which leaves an empty list
		// that hasActions counts as no actions.
		if( !store.actionsByEvent.containsKey(eventType) ) {
			ArrayList list = new ArrayList();
			store.actionsByEvent.put(eventType, list);
		}
		BaseAction action = ActionFactory.create(store.owner, actionType, payload);
		if( action != null ) {
			((ArrayList)store.actionsByEvent.get(eventType)).add(action);
		}
	}

}
