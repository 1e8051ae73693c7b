/*
 * Assembles a NAI string by expanding a format built as "%p" + authFormat + "%s". Callers set the
 * parts through the setters and then call naiString. naiString asks CredentialHelper, using the
 * application context, whether a domain already typed into the user name replaces the %d field.
 * Unset parts stay empty strings, so a missing part expands to nothing rather than "null".
 */
package com.ValvoZa.ZainPass.Util;

/**
 * Utility class that constructs a NAI string. It uses a format string, which contains
 * the string output
 */
public final class NaiBuilder {
	private static String TAG = "OM.NaiString";
	
	private String providerPrefix;
	private String uniqueSid;  
	private String customerPrefix;
	private String userName;
	private String domain;  
	private String providerSuffix;
	
	/**
	 * Inserted between the fixed %p and %s markers, so the provider prefix always leads the result
	 * and the suffix always ends it.
	 */
	private String authFormat = "";
	
	private boolean usidEnabled;
	
	private final String separator = "@";

	/**
	 * constructor
	 */
	public NaiBuilder() {
		providerPrefix = "";
		uniqueSid = "";
		customerPrefix = "";
		userName = "";
		domain = "";
		providerSuffix = "";
		authFormat = "";
		usidEnabled = false;
	}
	
	/**
     * get customer prefix
     * 
     * @return returns Customer prefix
     */
    public final String getCustomerPrefix() { return customerPrefix; }
	
	/**
     * get domain
     * 
     * @return returns domain
     */
    public final String getDomain() { return domain; }
    
    /**
	 * get provider prefix
	 * 
	 * @return returns provider prefix
	 */
    public final String getProviderPrefix() { return providerPrefix; }
    
    /**
     * get user name
     * 
     * @return returns userName
     */
    public final String getUserName() { return userName; }
    
	public final String naiString() {
		
		StringBuffer resultNai = new StringBuffer();
		String fmt = "%p" + authFormat + "%s";
		boolean needToStripDomain = false;
		
		// attempts to strip the domain out of the formatted string -- ONLY when 
		// - domain is not configured
		// - the user name already contains a domain (i.e. text after "@")
		needToStripDomain = (!CredentialHelper.isDomainConfigured(App.getContext())) && CredentialHelper.isDomainPresent(userName); 	
		
		String result = fmt;
		DebugLog.i(TAG, "authFormat: " + result);
		
		boolean formatOperazion = false;
		
		// Codes: p is the provider prefix, plus the usid and a '/' when usid is enabled and
		// non-empty. a is the customer prefix, u the user name, d the domain and s the suffix, and
		// "%%" gives a literal '%'. Any other code letter is dropped together with its '%'.
		for (int i = 0; i < fmt.length();  i++) {
			char ch = fmt.charAt(i);
			if (ch == '%') {
				if (formatOperazion) {					
					resultNai.append(ch);
				}
			} else {
				if (formatOperazion) {
					if (ch == 'p') {
						resultNai.append(providerPrefix);
						if (usidEnabled && uniqueSid.length() > 0) {
							resultNai.append(uniqueSid);
							resultNai.append('/');
						}
					} else if (ch == 'a') {
						resultNai.append(customerPrefix);
					} else if (ch == 'u') {
						resultNai.append(userName);
					} else if (ch == 'd') {
						// d - is either a domain string OR the domain part of the NAI string
						if (!needToStripDomain) {
							resultNai.append(domain);
						} else {
							try {
								// strip out "@" if it's the last character
								if (resultNai.toString().trim().endsWith("@")) {
									resultNai.deleteCharAt(resultNai.length()-1);
								}
							} catch (StringIndexOutOfBoundsException e) {
								DebugLog.e(TAG, "Exception: " + e.getMessage());
							} 
						}
					} else if (ch == 's') {
						resultNai.append(providerSuffix);
					}	
				} else {				
					resultNai.append(ch);
				}
			}

			// parsing
			if (ch == '%' && !formatOperazion) {
				formatOperazion = true;
			} else {
				formatOperazion = false;
			}
		}
		
		DebugLog.i(TAG, "output: " + resultNai.toString());
		
		return resultNai.toString();
	}

	/**
	 * set the authentication format
	 * 
	 * @param value is the authentication format
	 */
	public final void setAuthFormat(String value) {
		authFormat = value;
	}

	/**
	 * set customer prefix
	 * 
	 * @param value is the customer prefix
	 */
	public final void setCustomerPrefix(String value) { customerPrefix = value; }
    
    /**
     * set domain
     * 
     * @param value is the domain
     */
    public final void setDomain(String value) { domain = value; }
    
    /**
     * set provider prefix
     * 
     * @param value is the provider prefix
     */
    public final void setProviderPrefix(String value) { providerPrefix = value; }
    
    /**
     * set provider suffix
     * 
     * @param value is the provider suffix
     */
    public final void setProviderSuffix(String value) { providerSuffix = value; }
    
    /**
     * set the Unique Service Identifier (USID)
     * 
     * @param value is the USID
     */
	public final void setUniqueSID(String value) { uniqueSid = value; }
    
    /**
     * set the user name
     * 
     * @param value is the user name
     */
    public final void setUserName(String value) { userName = value; }
    
	/**
	 * set the usid enabled
	 * 
	 * @param value is the usid enabled
	 */
    public final void setUsidEnabled(boolean value) { usidEnabled = value; }
    
    /**
     * Lists every part for logging, including the usid even when it is disabled.
     */
    @Override
	public final String toString() {
		String result;
		StringBuilder sb = new StringBuilder();

		sb.append("authFormat= ").append(authFormat)
				.append(" provPrefix=").append(providerPrefix)
				.append(" usid=").append(uniqueSid)
				.append(" custPrefix=").append(customerPrefix)
				.append(" user=").append(userName)
				.append(" domain=").append(domain)
				.append(" provSuffix=").append(providerSuffix);
		result = sb.toString();

		return result;
	}
}
