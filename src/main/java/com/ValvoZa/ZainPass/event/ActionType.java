/*
 * Kinds of action the factory can build; Uninitialized builds nothing.
 */
package com.ValvoZa.ZainPass.event;

public enum ActionType {
	Uninitialized,
	DoNothing,
	ConnectAction,
	DisconnectAction,
	NotifyAction,
	UpdateAction,
	DeactivateAction;
}
