/*
 * Drains an ActionRunner's queue on the calling thread while holding the runner's queueLock, so
 * only one drain runs at a time. Synchronous actions run inline and may block the drain on the
 * runner's monitor. Other actions go to the runner's thread pool. The drain stops once pollAction
 * returns null.
 */
package com.ValvoZa.ZainPass.event;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import com.ValvoZa.ZainPass.Util.DebugLog;

final class ActionDrainTask implements Runnable {

	final ActionRunner queue;
	
	ActionDrainTask(ActionRunner actionRunner)
    {
        queue = actionRunner;
    }

    public final void run()
    {
        boolean locked = false;
        ActionRunner actionRunner;
        ReentrantLock reentrantLock;
        try
        {
            // Waits at most 20 ms for the lock; if another drain still holds it, this run returns
            // without touching the queue.
            locked = queue.queueLock.tryLock(20L, TimeUnit.MILLISECONDS);
            if (locked) {
                for (actionRunner = queue; ; )
                {
                    Action action = actionRunner.pollAction();
                    if (action == null)
                        break;
                    DebugLog.info("OM.EventActionsMgr.Executor", (new StringBuilder()).append("Executing action: ").append(action.toString()).toString());
                    if (action.isSynchronous()) {
                        synchronized(actionRunner.monitor) {
                            // Block until the action signals completion unless it finished immediately
                            if (!action.execute(new ActionWaiter(actionRunner))) {
                                actionRunner.monitor.wait();
                            }
                        }
                        continue;
                    }
                    // ActionRunner2 runs the action with a null waiter, so the drain moves on
                    // without waiting for it.
                    actionRunner.executor.execute(new ActionRunner2(actionRunner, action));
                }
            }
        }
        catch (InterruptedException e)
        {
            DebugLog.info("OM.EventActionsMgr.Executor", (new StringBuilder()).append("Exception occurred while processing queued actions... ").append(e.toString()).toString());
            e.printStackTrace();
        }
        finally {
        	// ReentrantLock.unlock throws unless the caller holds the lock, so it is skipped when
        	// tryLock failed or timed out.
        	if (locked) {
	            reentrantLock = queue.queueLock;
	            reentrantLock.unlock();
	        }
        }
    }
}
