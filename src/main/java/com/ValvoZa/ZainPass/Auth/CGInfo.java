/*
 * Holds the pre-login fields of a gateway reply on top of the base GIS message type and response
 * code. CaptchaMessageParser fills it through the setters and CGAuthenticator reads the getters.
 * Unset strings stay empty and unset counts stay 0.
 */
package com.ValvoZa.ZainPass.Auth;

public final class CGInfo extends GisInfo {

	private String preLoginMethod = "";
	private String preLoginUrl = "";
	private String preLoginResultsUrl = "";

	/**
	 * Stays 0 when the RetryLimit tag is absent; CGAuthenticator compares it directly against
	 * RetryCount.
	 */
	private int preLoginRetryLimit;
	private int preLoginRetryCount;

	public String getPreLoginResultsURL() {		
		return preLoginResultsUrl;
	}
	
	public int getPreLoginRetryCount() {
		return preLoginRetryCount;		
	}
	
	public int getPreLoginRetryLimit() {		
		return preLoginRetryLimit;
	}
	
	public String getPreLoginUrl() {		
		return preLoginUrl;
	}

	public void setPreLoginMethod(String preLoginMethod) {
		this.preLoginMethod = preLoginMethod;
	}
	
	public void setPreLoginResultsUrl(String preloginResultsUrl) {
		this.preLoginResultsUrl = preloginResultsUrl;
	}

	public void setPreLoginRetryCount(int preLoginRetryCount) {
		this.preLoginRetryCount = preLoginRetryCount;
	}

	public void setPreLoginRetryLimit(int preLoginRetryLimit) {
	
		this.preLoginRetryLimit = preLoginRetryLimit;
	}

	public void setPreLoginUrl(String preLoginUrl) {
		this.preLoginUrl = preLoginUrl;
	}
	
	@Override
	public String toString() {

		// Builds a multi-line dump for diagnostic logs; the verbose message type and response code
		// lines are added only when the base class returns non-null text for them.
		StringBuffer sb = new StringBuffer();
	
		sb.append('\n').append("CGInfo [");
		sb.append("\n PreLoginURL     \t\t =").append(preLoginUrl);
		sb.append("\n PreLoginMethod  \t\t =").append(preLoginMethod);
		sb.append("\n PreLoginResultsURL  \t =").append(preLoginResultsUrl);
		sb.append("\n RetryLimit\t\t\t =").append(preLoginRetryLimit);
		sb.append("\n MessageType\t\t\t =").append(getMessageType());
		sb.append("\n ResponseCode          =").append(getReponseCode());
		sb.append("\n RetryCount\t\t\t =").append(preLoginRetryCount);
		sb.append("\n]");
		
		String mt = getVerboseMessageType();
		if(mt != null)
			sb.append(String.format("\n Message Type %d=%s", getMessageType(), mt));

		String rc = getVerboseResponseCode();
		if(rc != null)
			sb.append(String.format("\n Response code %d=%s", getReponseCode(),rc));
		
		return sb.toString();	
	}
}
