package com.ValvoZa.ZainPass.Wlan;

import java.lang.reflect.Field;

/**
 * Pairs a WifiConfiguration field name with the Field found for it; field stays null until
 * matched.
 */
final class FieldEntry
{
	FieldEntry(EnterpriseConfigReflector enterpriseconfigreflector, String s)
	{
		owner = enterpriseconfigreflector;
		name = s;
	}

	Field field;
	String name;
	final EnterpriseConfigReflector owner;
}
