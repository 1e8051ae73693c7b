/*
 * Runs one queued action on a pool thread, passing a null waiter because nothing waits for it to
 * finish.
 */
package com.ValvoZa.ZainPass.event;

final class ActionRunner2 implements Runnable {

	final ActionRunner queue;
	final Action action;
	
	ActionRunner2(ActionRunner actionRunner, Action pendingAction)
    {
        queue = actionRunner;
        action = pendingAction;
    }

    public final void run()
    {
        action.execute(null);
    }
}
