/*
 * Pairs one enterprise field name with the WifiConfiguration Field found for it; that Field stays
 * null when no such field exists.
 */
package com.ValvoZa.ZainPass.Wlan;

import java.lang.reflect.Field;

final class FieldEntry
{
	FieldEntry(EnterpriseConfigReflector enterpriseconfigreflector, String name)
	{
		owner = enterpriseconfigreflector;
		this.name = name;
	}

	Field field;
	String name;
	final EnterpriseConfigReflector owner;
}
