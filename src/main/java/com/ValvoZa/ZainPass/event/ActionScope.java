/*
 * Visibility rule that decides whether a same-named action in a lower-priority store is masked.
 */
package com.ValvoZa.ZainPass.event;

enum ActionScope {

	PRIVATE,
	PARTNER,
	ANY
}
