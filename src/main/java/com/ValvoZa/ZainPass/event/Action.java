/*
 * Contract for event actions: run with a completion callback, and report whether they are
 * synchronous and whether they were aborted.
 */
package com.ValvoZa.ZainPass.event;

public interface Action {

	public boolean execute(ActionCallback callback);
	public boolean isSynchronous();
	public boolean isAborted();
}
