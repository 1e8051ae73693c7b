/*
 * Owners of the action configuration files; masking priority comes from buildActionTable, not from
 * this declaration order.
 */
package com.ValvoZa.ZainPass.event;

public enum StoreOwner {
	iPass,
	Customer,
	Partner;
}
