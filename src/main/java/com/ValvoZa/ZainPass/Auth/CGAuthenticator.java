/*
 * Extends the GIS login flow with captcha-style pre-login handling: responses carrying PreLogin or
 * PreLoginStatusReply tags are handled here, and every other non-empty response goes to the base
 * class. A PreLogin reply with a URL stores the captcha URL, results URL and retry limit, then
 * requests the results URL. Each later status reply either re-polls that URL, re-runs the base
 * login, or ends with a result code and gisAuthenticatorCallback. pollCount, retryLimit,
 * preLoginResultsUrl and the redirect count carry state between callbacks, so the PreLogin reply
 * is what sets the URL the later polls use.
 */
package com.ValvoZa.ZainPass.Auth;

import android.content.Context;

import com.ValvoZa.ZainPass.http.HttpRequest2;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StringUtils;

public final class CGAuthenticator extends GisAuthenticator 
{
	private String preLoginResultsUrl = "" ;
	private int retryLimit = 0;
	private int pollCount = 0;
	
	/**
	 * Static, so the captcha URL is shared by every instance and kept until the next PreLogin
	 * reply overwrites it.
	 */
	private static String captchaUrl;
	
	/**
	 * Number of code-50 redirects in the current login, capped by MAX_CAPTCHA_REDIRECTS.
	 */
	private int captchaRedirectCount = 0;
	private final static int MAX_CAPTCHA_REDIRECTS = 3;
	/**
	 * Pause before each re-poll; with the 60-poll cap this gives roughly 60 × 4 = 240 seconds of
	 * waiting plus request time.
	 */
	private int sleepSeconds = 4;

	private final static int GIS_CAP_NOTIFICATION_AUTHENTICATING = 13;
	private final static int GIS_CAP_NOTIFICATION_AUTHENTICATION_FAILED = 14;
	
	public CGAuthenticator(Context appContext)
	{
		super(appContext);	
		
		DebugLog.i("OM.CGAuthenticator", "********CGAuthenticator ********");

		this.context = appContext;
	}
		
	@Override
	public final void httpInterfaceCallback(HttpRequest2 request) 
	{
		// Negative values mark a socket-level failure, as the default branch shows.
		int statusCode = httpClient.getMappedStatusCode();
		String responseData = httpClient.getResponseData();
		
		if (StringUtils.isNullOrEmpty(responseData) == false)
			DebugLog.logDiagInfo("OM.CGAuthenticator", "AP/Gateway response: ", responseData);

		// Responses without PreLogin tags go through the regular GIS handling only.
		if (StringUtils.isNullOrEmpty(responseData) == false 
			&& !responseData.contains("<PreLogin>")
				&& !responseData.contains("<PreLoginStatusReply>"))
		{
			//if its not captcha result, process regular gis response...
			super.httpInterfaceCallback(request);				
			return;
		}
		
		
		// An empty or null body skips the base handling and lands here; with status 200 or 302 the
		// parser then rejects it and handleNoGisTags runs.
		switch(statusCode)
		{
		case 200:
		case 302:		
			CGInfo cgInfo = null;
			CaptchaMessageParser cgParser = new CaptchaMessageParser();
			
			// parse returns true once a gateway block is cut out, so cgInfo can be non-null yet
			// hold only default values.
			if (cgParser.parse(responseData)) {
				cgInfo = cgParser.GetCGInfo();	
			}

			if(cgInfo == null)
				handleNoGisTags(statusCode, responseData);
			else  {
				
				// A non-empty PreLoginURL marks the initial PreLogin reply; status replies carry
				// no URL and go to the response-code switch.
				if(StringUtils.isNullOrEmpty(cgInfo.getPreLoginUrl()) == false) {
					
					captchaUrl = cgInfo.getPreLoginUrl();
					// Starts a new polling round, so the first pending reply will send the captcha
					// URL to the UI.
					pollCount = 0;

					preLoginResultsUrl = cgInfo.getPreLoginResultsURL();
					
					try {
						// If the RetryLimit tag was absent the limit is 0, so the first pending
						// reply already satisfies RetryCount 0 >= 0 and ends the attempt.
						retryLimit = cgInfo.getPreLoginRetryLimit();
					} catch (NumberFormatException ex) {
						DebugLog.e("OM.CGAuthenticator", "NumberFormatException: " + ex.getMessage());
					}

					DebugLog.logDiagInfoEx("OM.CGAuthenticator", "Processing url: ", preLoginResultsUrl);
 
					httpClient.sendHttpRequest(preLoginResultsUrl, 0, null);
					
				} else {				
					DebugLog.logDiagInfoEx("OM.CGAuthenticator","processCaptchaInfo: " + cgInfo.toString());

					// Any response code not listed leaves this switch with no callback and no new
					// request.
					switch(cgInfo.getReponseCode()) 
					{
					case 50:
						callback.gisCaptchaNotify(new CaptchaNotification(GIS_CAP_NOTIFICATION_AUTHENTICATING));

						captchaRedirectCount++;

						// Example: with the limit of 3, the first three code-50 replies each rerun
						// the base login and the fourth ends with 20001.
						if(captchaRedirectCount <= MAX_CAPTCHA_REDIRECTS) {
							super.login();
						} else {
							DebugLog.logDiagInfoEx("OM.CGAuthenticator", "Exceeded captcha redirects");							
							this.authState = 1;
							this.gisResponseCode = 20001;
							this.callback.gisAuthenticatorCallback();
						}
						break;
							
					// Codes 100, 105 and 102 each end the attempt with that same code as
					// gisResponseCode.
					case 100:
						DebugLog.logDiagInfoEx("OM.CGAuthenticator", "Login Failed");

						gisResponseCode = 100;
						this.authState = 1;
						callback.gisAuthenticatorCallback();
						break;

					case 105:
						DebugLog.logDiagInfoEx("OM.CGAuthenticator", "Captcha Failed: Server Disabled");

						gisResponseCode = 105;
						this.authState = 1;
						callback.gisAuthenticatorCallback();
						break;

					case 102:
						DebugLog.logDiagInfoEx("OM.CGAuthenticator", "Captcha Failed: Timeout.");

						gisResponseCode = 102;
						this.authState = 1;
						callback.gisAuthenticatorCallback();
						break;

					case 201:
						try {
							// Blocks the calling thread for sleepSeconds before deciding whether
							// to poll again; an interrupt only cuts the wait short and is logged.
							Thread.sleep(sleepSeconds * 1000);
						} catch (InterruptedException interruptedException) {
							DebugLog.e("OM.CGAuthenticator", "processCaptchaInfo, Sleep Interrupted");
						}

						DebugLog.logDiagInfoEx("OM.CGAuthenticator", "Captcha Authentication: Pending");
						DebugLog.logDiagInfoEx("OM.CGAuthenticator", "Retry Count = "+ cgInfo.getPreLoginRetryCount());
						
						// The limit comes from the gateway's RetryCount; pollCount is a separate
						// local cap of 60 polls, giving code 20002.
						if(cgInfo.getPreLoginRetryCount() >= retryLimit) {

							DebugLog.logDiagInfoEx("OM.CGAuthenticator", "Exceeded max retry limit");							

							// pollCount is still 0 only when this is the first pending reply of
							// the round, so only then is notification 14 sent before the result.
							if (pollCount == 0) {
								DebugLog.logDiagInfoEx("OM.CGAuthenticator", "gateway has rejected the login attempt");							
								callback.gisCaptchaNotify(new CaptchaNotification(GIS_CAP_NOTIFICATION_AUTHENTICATION_FAILED));
							} 
							
							gisResponseCode = 20003;
							authState = 1;
							callback.gisAuthenticatorCallback();
							break;
						} 

						// Checked after the retry limit, so a gateway limit reached on the same
						// reply wins with 20003.
						if(pollCount >= 60) {
							
							DebugLog.logDiagInfoEx("OM.CGAuthenticator", "Captcha timed-out");							
							gisResponseCode = 20002;
							authState = 1;
							callback.gisAuthenticatorCallback();							
							break;
						}
						
						// The first pending reply sends notification 11 with the stored captcha
						// URL so it can be shown to the user; later replies only re-poll.
						if (pollCount == 0) {					
							CaptchaNotification notification = new CaptchaNotification(11);
							notification.setCaptchaUrl(captchaUrl);
							callback.gisCaptchaNotify(notification);
							pollCount++;								
							httpClient.sendHttpRequest(preLoginResultsUrl, 0, null);						
						} else {
							pollCount++;
							DebugLog.logDiagInfoEx("OM.CGAuthenticator", "Sendind HTTP GET request for url", preLoginResultsUrl);
							httpClient.sendHttpRequest(preLoginResultsUrl, 0, null);
						}
						
						break;
					}
				}
			}
			// Runs for every 200 or 302 outcome here, including a null cgInfo.
			addDiagnosticsTrace(request, cgInfo);

			break;
		default:
			// Example: a mapped status of -1 gives gisResponseCode -2, while an empty-bodied 404
			// gives -1.
			if (statusCode < 0){
				DebugLog.e("OM.CGAuthenticator", "socket exception: " + httpClient.getExceptionMessage());	
				gisResponseCode = -2;
			} else{
				DebugLog.e("OM.CGAuthenticator", String.format("unexpected statusCode=%d", statusCode));
				gisResponseCode = -1;
			}
			
			// diagHelper is optional; the callback still runs when it is null.
			if(diagHelper != null)
				diagHelper.addErrorTrace(Integer.toString(statusCode), httpClient.getExceptionMessage());
			callback.gisAuthenticatorCallback();
			break;
		}
	}
	
	/**
	 * Resets the redirect count only for logins started from outside; the code-50 path calls
	 * super.login() directly, so its count keeps growing.
	 */
	@Override
	public final boolean login() {
		//reset the captcha redirect count
		captchaRedirectCount = 0;
		return super.login();
	}
	
	/**
	 * Restarts the local 60-poll budget. It is synchronized, but the callback updates pollCount
	 * without a lock.
	 */
	public final void resetCaptchaTimeOut() {
		
		synchronized (this) {
			pollCount = 0;
		}
	}
}
