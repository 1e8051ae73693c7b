/*
 * Handles each HTTP response of a GIS-style hotspot login, adding redirect following and a captcha
 * step on top of GisAuthenticator. httpInterfaceCallback parses 200 and 302 bodies with
 * GisMessageParser and sends bodies without GIS data to handleNoGisTags. Parsed data is dispatched
 * on its response code, and every code other than 201 ends in the inherited processGISInfo. For
 * 201 the method waits the given delay, reads any captcha reply with CaptchaMessageParser2, then
 * either fetches the login results URL or requests lastUrl again. authState, lastUrl, pollCount,
 * captchaRetryCount and captchaSolved carry the exchange from one callback to the next.
 */
package com.ValvoZa.ZainPass.Auth;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.http.HttpRequest2;

public final class GCAuthenticator extends GisAuthenticator {
    /**
     * Failed captcha replies counted since the last response that carried a login results URL;
     * more than 15 ends the login.
     */
    private int captchaRetryCount;
    /**
     * Re-polls of lastUrl made in authState 8; once it reaches 60, the next poll step reports
     * 20002 instead of polling.
     */
    private int pollCount;
    /**
     * Once true, later 201 responses skip captcha parsing until login clears it.
     */
    private boolean captchaSolved;

    /**
     * Creates a GIS authenticator that also handles captcha replies.
     * @param ctx context within which the authenticator is used.
     */
     public GCAuthenticator(Context ctx) {
        super(ctx);

        captchaRetryCount = 0;
        pollCount = 0;
        captchaSolved = false;

        DebugLog.i("OM.GCAuthenticator", "******** GCAuthenticator ********");

        context = ctx;
    }

    /**
     * Handles only 302: the Location header is tried first, then a meta refresh URL from the body,
     * and each path sends a new request and records lastUrl for later polling; any other status
     * goes to the base class.
     */
    @Override
    protected final void handleNoGisTags(int mappedStatusCode, String mResponseData){
        if(mappedStatusCode == 302) { // handle redirect
            String redirectURL = httpClient.getResponseHeader("location");
            
			if (redirectURL != null) {
				DebugLog.logDiagInfoEx("OM.GCAuthenticator", "processing redirect URL: "	+ redirectURL);
				httpClient.sendHttpRequest(redirectURL, 0, null);
				super.lastUrl = redirectURL;
			} else {
				String metaRefreshURL = getMetaRefreshUrl(mResponseData);
				if (metaRefreshURL != null) {
					DebugLog.logDiagInfoEx("OM.GCAuthenticator", "processing Meta redirect URL: "
							+ metaRefreshURL);
					httpClient.sendHttpRequest(metaRefreshURL, 0, null);
					super.lastUrl = metaRefreshURL;
				} else {
					DebugLog.logDiagInfoEx("OM.GCAuthenticator", "302 Location header not found");
	                authState = 1;
	                gisResponseCode = 14402;
	                callback.gisAuthenticatorCallback();
				}
            }
        } else {
            super.handleNoGisTags(mappedStatusCode, mResponseData);
        }
    }

    @Override
    public final void httpInterfaceCallback(HttpRequest2 request) {
        GisMessageParser parser;
        GisInfo gisInfo;
        String mResponseData;
        int mappedStatusCode = httpClient.getMappedStatusCode();
        switch(mappedStatusCode) {
            // Both branches of this case end in break, so 200 and 302 never fall into default.
            case 200:
            case 302:
                if(authState == 5) {       //If logoff is in progress redirect should be ignored
                    DebugLog.logDiagInfoEx("OM.GCAuthenticator", "Ignoring redirect during log off");
                    authState = 1;
                    gisResponseCode = 150;
                    callback.gisAuthenticatorCallback();
                    break;
                } else {
                    mResponseData = httpClient.getResponseData();
                    DebugLog.logDiagInfo("OM.GCAuthenticator", "AP/Gateway response: ", mResponseData);
                    // A new parser for each response, so no tag state carries over between
                    // responses.
                    parser = new GisMessageParser();

                    if (parser.parse(mResponseData)) {
                        gisInfo = parser.GetGISInfo();
                    } else {
                        gisInfo = null;
                    }

                    // A body that fails to parse is treated the same as one without GIS tags.
                    if(gisInfo == null) {
                        handleNoGisTags(mappedStatusCode, mResponseData);
                    } else {

                    int responseCode = gisInfo.getReponseCode();

                    DebugLog.logDiagInfoEx("OM.GCAuthenticator", "processGISnCaptchaInfo started with GIS Message: " + gisInfo.toString());
                    // Labelled so the captcha-failure branch can leave the switch and still reach
                    // addDiagnosticsTrace after the block.
                    responseHandling:
                    {
                        switch(responseCode) {
                            case 0:
                                {
                                    // Cookies of both the HTTP client and the WebView
                                    // CookieManager are reset before the login starts; a
                                    // CookieManager exception is only logged, so processGISInfo
                                    // and then postProcessGisInfo still run.
                                    authState = 3;
                                    String loginURL = gisInfo.getLoginURL();
                                    httpClient.clearCookies();
                                    try {
                                        CookieSyncManager.createInstance(context).sync();
                                        CookieManager cookieManager = CookieManager.getInstance();
                                        cookieManager.setAcceptCookie(true);
                                        cookieManager.removeAllCookie();
                                        cookieManager.setCookie(loginURL, cookieManager.getCookie(loginURL));
                                    } catch(Exception e) {
                                        DebugLog.e("OM.GCAuthenticator", "Exception occured :" + e.getMessage());
                                    }
                                    super.processGISInfo(gisInfo);
                                    super.postProcessGisInfo(gisInfo); // the login and its timers start
                                }
                                break;

                            // default appears before cases 50 and 100 only in the text; Java
                            // matches case labels by value, so the order has no effect.
                            default:
                                super.processGISInfo(gisInfo);
                                break;

                            case 50:
                                    super.stopAuthenticationTimer(); //stop auth timeout
                                    super.processGISInfo(gisInfo);
                                break;

                            // A 100 reply also resets the HTTP client's connection before the
                            // shared processing.
                            case 100:
                                    super.stopAuthenticationTimer(); //reset succ, stop auth timeout
                                    httpClient.resetConnection();
                                    DebugLog.i("OM.GCAuthenticator", "GISAuthenticator::reset : Sucess ");
                                    super.processGISInfo(gisInfo);
                                break;

                            case 201:
                                try {
                                        // Blocks the calling thread for the delay in seconds, so a
                                        // delay of 5 sleeps 5000 ms; an interrupt is logged and
                                        // processing goes on.
                                        Thread.sleep(1000 * gisInfo.getDelay()); //wait at least delay sec
                                } catch(InterruptedException interruptedexception) {
                                        DebugLog.e("OM.GCAuthenticator", "processGISnCaptchaInfo, Sleep Interrupted");
                                }

                                if(!captchaSolved) {
                                    CaptchaMessageParser2 captchaParser = new CaptchaMessageParser2();
                                    String responseData = httpClient.getResponseData();
                                    // Only a page that holds a literal captcha reply tag and also
                                    // parses is examined; any other page falls through to the URL
                                    // check below.
                                    if(captchaParser.isCaptchaAvailable(responseData) && captchaParser.parse(responseData)) {
                                        // Captcha codes other than 50 and 100 change no state.
                                        switch(captchaParser.getReponseCode()) {
                                            default:
                                                break;
                                            case 50:
                                                //Captcha Success
                                                 DebugLog.logDiagInfoEx("OM.GCAuthenticator", "Captcha Success");
                                                 // captchaSolved stops captcha parsing on later 201
                                                 // responses until login runs again; authState 7 and
                                                 // a fresh authentication timer follow notification
                                                 // 13.
                                                 captchaSolved = true;
                                                 callback.gisCaptchaNotify(new CaptchaNotification(13));
                                                 authState = 7;
                                                 super.startAuthenticationTimer(); //start timeout for captcha
                                             break;

                                            case 100:
                                                captchaRetryCount++;
                                                DebugLog.logDiagInfoEx("OM.GCAuthenticator", "Captcha Failed. Retry Count = "+captchaRetryCount);
                                                // The 16th failed captcha triggers logoff and
                                                // reports 20003; break responseHandling skips the polling
                                                // step.
                                                if(captchaRetryCount > 15) {
                                                    DebugLog.logDiagInfoEx("OM.GCAuthenticator", "Max number of captcha attempts exceeded");
                                                    logoff("", "");
                                                    captchaRetryCount = 0;
                                                    authState = 1;
                                                    gisResponseCode = 20003;
                                                    callback.gisAuthenticatorCallback();
                                                    break responseHandling;
                                                }
                                            break;
                                        }
                                    }
                                }

                                // A login results URL moves the exchange to authState 8, sends
                                // notification 11 with the redirection URL, resets both counters
                                // and fetches that URL, keeping it in lastUrl so later 201
                                // responses poll it.
                                if(gisInfo.getLoginResultsURL() != null) {
                                    authState = 8;
                                    logOffUrl = gisInfo.getLogoffURL();

                                    //funnel captcha notification callback
                                    CaptchaNotification captchaNotification = new CaptchaNotification(11);
                                    captchaNotification.setCaptchaUrl(gisInfo.getRedirectionURL());
                                    callback.gisCaptchaNotify(captchaNotification);

                                    pollCount = 0;
                                    captchaRetryCount = 0;

                                    //Check the captcha html loginResult url
                                    DebugLog.logDiagInfoEx("OM.GCAuthenticator", "Sending HTTP GET for url: ", gisInfo.getLoginResultsURL());
                                    httpClient.sendHttpRequest(gisInfo.getLoginResultsURL(), 0, null);
                                    this.lastUrl = gisInfo.getLoginResultsURL();

                                } else {

                                    // pollCount rises only in authState 8, so polling in other
                                    // states is not capped by it; in state 8 the values 0 to 59
                                    // each allow one more request, and 60 ends the login with
                                    // 20002.
                                    if(pollCount < 60) {
                                        if (authState == 8) {
                                                DebugLog.logDiagInfoEx("OM.GCAuthenticator" , "processGISnCaptchaInfo polling captcha url");
                                                pollCount++;
                                        } else {
                                                DebugLog.logDiagInfoEx("OM.GCAuthenticator", "polling GIS auth status");
                                        }
                                        // Repeats the last URL requested, whether it came from a
                                        // redirect or from the login results step.
                                        httpClient.sendHttpRequest(this.lastUrl, 0, null);

                                    } else {
                                        DebugLog.logDiagInfoEx("OM.GCAuthenticator", "processGISnCaptchaInfo: poll timeout");
                                        authState = 1;
                                        gisResponseCode=20002;
                                        callback.gisAuthenticatorCallback();
                                    }
                                }
                            break;
                        }

                    }
                    }
                    
                    // Also runs when gisInfo is null, after handleNoGisTags.
                    addDiagnosticsTrace(request, gisInfo);
                break;
                } 
                
            default:
                // A negative mapped code is reported as -2 and any other unhandled status as -1;
                // the error trace needs diagHelper, but the callback runs either way.
                if (mappedStatusCode < 0) {
                    DebugLog.logDiagInfoEx("OM.GCAuthenticator", "socket exception: " + httpClient.getExceptionMessage());
                    gisResponseCode = -2;
                } else {
                    DebugLog.logDiagInfoEx("OM.GCAuthenticator", String.format(
                        "unexpected statusCode=%d", mappedStatusCode));
                    gisResponseCode = -1;
                }
                
                if (diagHelper != null) {
                    diagHelper.addErrorTrace(Integer.toString(mappedStatusCode), 
                        httpClient.getExceptionMessage());
                }

                callback.gisAuthenticatorCallback();
        }
    }

    /**
     * Clearing captchaSolved first lets the captcha replies of the new attempt be parsed.
     */
    @Override
    public final boolean login() {
        captchaSolved = false;
        return super.login();
    }

    /**
     * Restarts the 60-poll budget of the captcha polling step.
     */
    public final void resetCaptchaTimeOut() {
    	synchronized(this) {
    		pollCount = 0;
    	}
    }
}
