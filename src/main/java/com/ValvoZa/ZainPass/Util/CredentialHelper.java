/*
 * Reads stored credentials from UserPref and account settings from ConfigManager, both to decide
 * whether login data is complete and to assemble the NAI login string through NaiBuilder. A domain
 * typed inside the user name counts only when the accounts configuration has no domain of its own.
 * NaiBuilder.naiString applies the same rule through isDomainConfigured and isDomainPresent. Every
 * call reads the stored values fresh.
 */
package com.ValvoZa.ZainPass.Util;

import android.content.Context;

import com.ValvoZa.ZainPass.config.AccountsParser;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.UserPref;

public final class CredentialHelper {
	
	/**
	 * Checks if credentials are already set
	 *
	 * @param context Application context
	 * @return boolean indicates if credentials are already set
	 */
	public static boolean areCredentialsSet(Context context) {
		AccountsParser accounts = ConfigManager.getInstance(context).getAccounts();
		UserPref upr = UserPref.getInstance(context);
		
		String userName = upr.getUserName();
		String password = upr.getPassword();
		String domain = upr.getDomain();
		String prefix = upr.getPrefix();

		boolean nullUserName = StringUtils.isNullOrEmpty(userName);
		boolean nullPassword = StringUtils.isNullOrEmpty(password);
		boolean nullDomain = StringUtils.isNullOrEmpty(domain);
		boolean nullPrefix = StringUtils.isNullOrEmpty(prefix);
		
		// When a domain is configured, hasDomain is forced false, so only a stored domain or
		// prefix can satisfy the last clause below.
		boolean hasDomain = !accounts.isDomainConfigured() ? isDomainPresent(userName) : false;
		
		boolean result = !StringUtils.isNullOrEmpty(userName) && 
			!nullUserName &&
			!nullPassword &&
			( hasDomain || !nullDomain || !nullPrefix);

		return result; 
	}
	
	/**
	 * Get NAI string built from the stored user credentials.
	 * 
	 * @param context Application context
	 * @return String of entered NAI
	 */
	public static String getFormattedNai(Context context) {
    	String userName = "";
    	String domain = "";
    	String prefix = "";
    	String authFormat = "";
    	
    	// Get current values
    	UserPref upr = UserPref.getInstance(context);
    	AccountsParser accounts = ConfigManager.getInstance(context).getAccounts();
    	
    	NaiBuilder nai = new NaiBuilder();
    	
    	// authentication format for "nai"
    	authFormat = accounts.getAuthFormat();
    	nai.setAuthFormat(authFormat);

    	// Prefix
    	if (!StringUtils.isNullOrEmpty(upr.getPrefix())) {
    		prefix = upr.getPrefix();
    		nai.setCustomerPrefix(prefix);
    	}
    	
    	// User Name field
    	if (!StringUtils.isNullOrEmpty(upr.getUserName())) {
    		userName = upr.getUserName();
    		nai.setUserName(userName);
    	}
    	
    	// Domain field
    	if (!StringUtils.isNullOrEmpty(upr.getDomain())) {
    		domain = upr.getDomain();
    		nai.setDomain(domain);
    	}
    	
    	// set output as String
    	String output = "";
    	// An empty user name gives an empty result even when a prefix and domain are stored,
    	// because naiString is never called.
    	if (!StringUtils.isNullOrEmpty(userName)) {
			output = nai.naiString();
    	}
    	
    	// If there is an extra "@", strip it out before returning the string in case there is no domain provided
    	if (output.endsWith("@")) {
    		StringBuffer buf = new StringBuffer(output);
    		buf.deleteCharAt(buf.length()-1);
    		output = buf.toString();
    	}
    	return output;
	}
	
	/**
	 * Checks if domain is configured
	 * 
     * @param context Application context
	 * @return boolean indicating if domain is configured
	 */
	public static boolean isDomainConfigured(Context context) {
		ConfigManager conf = ConfigManager.getInstance(context);
		AccountsParser accounts = conf.getAccounts();
		
		return accounts.isDomainConfigured();
	}
	
	
	/**
	 * Checks if domain is present in the user name
	 * 
	 * @param userName user name
	 * @return boolean indicating if domain is present
	 */
	public static boolean isDomainPresent(String userName) {
		boolean result = false;
		
		String[] userNameAr = userName.split("@");
		if (userNameAr != null && userNameAr.length > 1) {
			String userNameSecondPart = userNameAr[1];
			if (userNameSecondPart.length() > 0) {
				result = true;
			} 
		}
		
		return result;
	}
}
