/*
 * Shared state for running queued actions: a pending-action list guarded by synchronizing on the
 * list itself, a lock for draining it, a monitor for synchronous waits and a cached thread pool.
 */
package com.ValvoZa.ZainPass.event;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

final class ActionRunner {
	
	ExecutorService executor = Executors.newCachedThreadPool();
	
	LinkedList queue = new LinkedList();
	
    Object monitor = new Object();
    
    ReentrantLock queueLock = new ReentrantLock();

    /**
     * Removes and returns the oldest action, or null once the queue is empty.
     */
    final Action pollAction()
    {
        Action action;
        synchronized (queue) {
            action = (Action)queue.poll();
        }
        return action;
    }
}
