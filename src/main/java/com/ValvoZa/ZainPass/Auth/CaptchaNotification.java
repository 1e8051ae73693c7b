/*
 * Message passed to gisCaptchaNotify: a notification code plus a captcha URL that stays null
 * unless setCaptchaUrl is called.
 */
package com.ValvoZa.ZainPass.Auth;

public class CaptchaNotification 
{
	private int responseCode;
	private String captchaUrl;
	
	public CaptchaNotification(int responseCode) 	{
		this.responseCode = responseCode; 		
	}
		
	public String getCaptchaUrl() {
		return captchaUrl;
	}
	public int getResponseCode() {
		return responseCode;
	}	
	
	public void setCaptchaUrl(String captchaUrl) {
		this.captchaUrl = captchaUrl;
	}
}
