/*
 * Final step queued after the first-launch actions. When none of them was aborted, it rebuilds the
 * manager's listener state as for a normal launch and dispatches a generic event.
 */
package com.ValvoZa.ZainPass.event;

import com.ValvoZa.ZainPass.EventMgr.EventManager;
import com.ValvoZa.ZainPass.EventMgr.GenericEvent;

import java.util.Iterator;
import java.util.List;

final class FirstLaunchAction implements Action {

	final EventActionMgr manager;
	final List actions;

	FirstLaunchAction(EventActionMgr manger, List actions) {
		this.manager = manger;
		this.actions = actions;
	}

	@Override
	public final boolean execute(ActionCallback callback) {
		boolean notAborted = true;
		Iterator iter = this.actions.iterator();
		while (iter.hasNext()) {
			// A NotifyAction dismissed without a button is marked aborted, which stops the state
			// reset.
			if (((Action) iter.next()).isAborted()) {
				notAborted = false;
				break;
			}
		}
		if (notAborted) {
			manager.state = new ActionState();
			manager.state.initListeners(false);
			EventManager.getInstance().dispatchEvent(new GenericEvent(), 4);
		}
		return true;
	}

	@Override
	public final boolean isSynchronous() {
		// Fixed values: this step is always synchronous and never aborted itself.
		return true;
	}

	@Override
	public final boolean isAborted() {
		return false;
	}
}
