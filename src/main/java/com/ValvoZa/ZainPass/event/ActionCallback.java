/*
 * Completion hook that an action fires when its work ends, used to wake a waiting runner.
 */
package com.ValvoZa.ZainPass.event;

interface ActionCallback {

	public void actionExecuted();
}
