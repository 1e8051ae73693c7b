/*
 * Sets enterprise Wi-Fi settings by name on a WifiConfiguration. These include the EAP method,
 * phase 2, identity, password and CA certificate. A lazily built single instance looks up, once,
 * the matching public fields of WifiConfiguration and the setValue method of its nested
 * EnterpriseField class. setEnterpriseField writes through those when the named field was found,
 * and otherwise uses the WifiEnterpriseConfig setters.
 */
package com.ValvoZa.ZainPass.Wlan;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;

import com.ValvoZa.ZainPass.cert.CertManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class EnterpriseConfigReflector
{
	// Looks up the enterprise fields of WifiConfiguration and EnterpriseField.setValue via reflection
	private EnterpriseConfigReflector() 
	{
		enterpriseFieldClassName = "android.net.wifi.WifiConfiguration$EnterpriseField";
		// Eight names; each entry's field stays null until the scan below finds a public
		// WifiConfiguration field with that name.
		fields = (new FieldEntry[] {
				new FieldEntry(this, "eap"), new FieldEntry(this, "phase2"), new FieldEntry(this, "identity"), new FieldEntry(this, "anonymous_identity"), new FieldEntry(this, "ca_cert"), new FieldEntry(this, "client_cert"), new FieldEntry(this, "password"), new FieldEntry(this, "private_key")
				});
		try
		{
			Field afield[] = WifiConfiguration.class.getFields();
			int i = afield.length;
			for (int j = 0; j < i; j++)
			{
				Field field = afield[j];
				int k = fields.length;
				// The inner loop stops at the first entry whose name matches, so each
				// WifiConfiguration field fills at most one entry.
				for (int l = 0; l < k; l++)
				{
					FieldEntry fieldentry = fields[l];
					if (field.getName().equals(fieldentry.name))
					{
						fieldentry.field = field;
						break;
					}
				}
				
			}
			// Ends true only when all eight names were found; a single missing field makes it
			// false.
			fieldsAvailable = true;
			int entryCount = fields.length;
			for (int entryIndex = 0; entryIndex < entryCount; entryIndex++)
			{
				FieldEntry fieldentry = fields[entryIndex];
				if (fieldentry.field == null)
					fieldsAvailable = false;
			}
			// Throws ClassNotFoundException where the nested class does not exist. The catch below
			// then leaves setValueMethod null, while the field lookups already done are kept.
			Method amethod[] = Class.forName(enterpriseFieldClassName).getMethods();
			int methodCount = amethod.length;
			for (int methodIndex = 0; methodIndex < methodCount; methodIndex++)
			{
				Method method = amethod[methodIndex];
				if (method.getName().equals("setValue"))
				{
					setValueMethod = method;
					// Stops at the first public method named setValue.
					return;
				}

			}
			return;
		}
		catch (ClassNotFoundException classnotfoundexception)
		{
			classnotfoundexception.printStackTrace();
		}
		catch (IllegalArgumentException illegalargumentexception)
		{
			illegalargumentexception.printStackTrace();
		}
	}

	public static EnterpriseConfigReflector getInstance()
	{
		// Built on the first call and reused after that.
		if (instance == null)
			instance = new EnterpriseConfigReflector();
		return instance;
	}

	/**
	 * Writes value into the enterprise field named name. It returns false when the name is unknown
	 * or the reflective call fails.
	 */
	final boolean setEnterpriseField(String name, String value, WifiConfiguration wificonfiguration)
	{
		Field field = null;
		int i = 0;
		do
		{
			int j = fields.length;
			if (i >= j)
				break;
			// Linear search by name; an unknown name, or a name whose field was not found, leaves
			// field null and takes the fallback path.
			FieldEntry fieldentry = fields[i];
			if (name.equals(fieldentry.name))
			{
				field = fields[i].field;
				break;
			}
			i++;
		} while (true);
		// Since API 18 the fields are set through WifiConfiguration.enterpriseConfig instead.
		if (field == null)
			return setEnterpriseConfig(name, value, wificonfiguration.enterpriseConfig);
		try
		{
			// field.get returns the EnterpriseField object held by this configuration, and
			// setValue stores the string in it.
			setValueMethod.invoke(field.get(wificonfiguration), value);
			return true;
		}
		catch (IllegalArgumentException illegalargumentexception)
		{
			illegalargumentexception.printStackTrace();
		}
		catch (IllegalAccessException illegalaccessexception)
		{
			illegalaccessexception.printStackTrace();
		}
		catch (InvocationTargetException invocationtargetexception)
		{
			invocationtargetexception.printStackTrace();
		}
		return false;
	}
	
	/**
	 * The same fields through WifiEnterpriseConfig (API 18 and later, where EnterpriseField is
	 * gone): eap and phase2 by method name ("PEAP", "auth=MSCHAPV2"), ca_cert from the certificate
	 * file. Returns false for a name or value it cannot set.
	 */
	private static boolean setEnterpriseConfig(String name, String value, WifiEnterpriseConfig config)
	{
		try
		{
			// Each branch maps one name to one setter. client_cert, private_key and a ca_cert
			// whose path is not an existing file fall to the final else and return false. For
			// phase2 only the text after the first '=' names the constant: for "auth=MSCHAPV2"
			// indexOf gives 4, so substring(5) is "MSCHAPV2". With no '=', indexOf gives -1 and
			// the whole value is used.
			if (name.equals("eap"))
				config.setEapMethod(WifiEnterpriseConfig.Eap.class.getField(value).getInt(null));
			else if (name.equals("phase2"))
				config.setPhase2Method(WifiEnterpriseConfig.Phase2.class.getField(value.substring(value.indexOf('=') + 1)).getInt(null));
			else if (name.equals("identity"))
				config.setIdentity(value);
			else if (name.equals("anonymous_identity"))
				config.setAnonymousIdentity(value);
			else if (name.equals("password"))
				config.setPassword(value);
			else if (name.equals("ca_cert") && value != null && new File(value).isFile())
				config.setCaCertificate(CertManager.getKey(new File(value)).getX509());
			else
				return false;
			return true;
		}
		catch (Exception exception)
		{
			// An eap or phase2 value with no matching constant (NoSuchFieldException), or a
			// failing certificate load, ends here and gives false.
			exception.printStackTrace();
			return false;
		}
	}

	private static EnterpriseConfigReflector instance;
	private final String enterpriseFieldClassName;
	/**
	 * Filled in the constructor and searched by setEnterpriseField.
	 */
	private FieldEntry fields[];
	private boolean fieldsAvailable;
	/**
	 * Stays null when EnterpriseField or its setValue method cannot be found.
	 */
	private Method setValueMethod;
}
