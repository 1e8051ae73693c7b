/*
 * Forces the app's resources to US English when the device language is Persian or Arabic, keeping
 * the decision in a lazily created singleton.
 */
package com.ValvoZa.ZainPass.Util;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public final class LocaleUtil 
{
	private static LocaleUtil instance = null;
	
	private Locale locale = null;
	private boolean rtlLocale = false;

	public static LocaleUtil getInstance()
	{
		if (instance == null)
			instance = new LocaleUtil();

		return instance;
	}
	
    private static boolean isRtlLanguage(String lang)
    {
    	// Matches exactly on the language code returned by Locale.getLanguage.
    	String [] rtlLangs = {"fa", "ar"};	// persian and arabic language codes
    	for (String rtlLang:rtlLangs)
    		if (rtlLang.compareTo(lang) == 0)
    			return true;
    				
    	return false;	// no match with rtl language
    }
	
	/**
	 * With adjust true the system locale is read again; with false the last decision is reapplied,
	 * which does nothing before the first true call. E.g. system ar_EG sets rtlLocale and applies
	 * Locale.US, while fr_FR leaves the configuration alone.
	 */
	public final void adjustLocale(boolean adjust)
	{
		if (adjust)
		{
			Locale systemLocale = Locale.getDefault();
			String lang = systemLocale.getLanguage();
			locale = systemLocale;
			rtlLocale = isRtlLanguage(lang);
			if (rtlLocale)
				locale = Locale.US;		// fall back to US English for RTL languages
			
			DebugLog.i("OM.LocaleUtil", "Current locale = " + systemLocale.toString() + ", should Default (en) = " + isRtlLanguage(lang));
		}
		
		if (rtlLocale)
		{
			Resources resources = App.getContext().getResources();
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		}
	}
}
