package com.ValvoZa.ZainPass.Auth;

import android.content.Context;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StopWatch;
import com.ValvoZa.ZainPass.Util.StoragePaths;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.Util.UrlResponse;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.http.HttpCallback;
import com.ValvoZa.ZainPass.http.HttpInterface;
import com.ValvoZa.ZainPass.http.HttpRequest2;
import com.ValvoZa.ZainPass.sqm.TraceListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

/**
 * GIS authentication module. Can register a callback with 
 * initialize(GisAuthCallback) to receive callbacks on GIS states.
 */
public class GisAuthenticator implements AuthTimeoutListener, HttpCallback {

    /**
     * State values only need to be distinct. GIS_CAPTCHA_POLLING and GIS_ABORT are named only in
     * getAuthState here and are never assigned.
     */
    private static final int GIS_ABORT = 6;
    private static final int GIS_CAPTCHA_POLLING = 8;
    private static final int GIS_INIT = 1;
    private static final int GIS_INITIAL_LOGIN = 2;
    private static final int GIS_LOGGED_IN = 4;

    private static final int GIS_LOGGING_IN = 3;
    private static final int GIS_LOGGING_OFF = 5;

    private static final int GIS_POLLING = 7;

    protected String accessLocation;
    protected int authState;
    protected AuthTimeoutTimer authTimer;

    /**
     * Static, so every instance reports through the callback set by the most recent initialize()
     * call.
     */
    protected static GisAuthCallback callback;
    protected int gisResponseCode;
    protected HttpInterface httpClient;
    protected String lastUrl;
    protected StopWatch loginTimer;
    protected String locationName;

    /**
     * Static, so the logoff URL from the latest successful login (code 50) outlives this instance
     * and is preferred by logoff().
     */
    protected static String logOffUrl = null;

    /** RedirectionURL of the latest successful login (code 50), shared like logOffUrl. */
    protected static String redirectionUrl = null;

    private String expectedResponse;

    protected String loginUrl = "";

    private String password;
    private int pendingCount;

    private int redirectCount;
    private int retryCount;

    private String sniffUrl = "http://sniff1.hotspot.example/";

    private int successCount;

    private String userName;
    /**
     * Pre-incremented in login(), so with several sniff URLs the first attempt uses index 1. With
     * 3 URLs the order is 1, 2, 0, 1, and with one URL it is always 0.
     */
    private int urlIndex = 0;

    protected TraceListener diagHelper = null;
    protected static Context context = null;

    //used to limit the number of redirects
    private static final int MAX_REDIRECT_COUNT = 6;

    //used to limit the number of "success" states
    private static final int MAX_SUCCESS_COUNT = 6;

    //used to limit the number of "authentication pending" states
    private static final int MAX_PENDING_COUNT = 40;

    //authentication timeout in seconds, also the longest GIS delay honoured
    private static final int AUTH_TIMEOUT_SECS = 40;

    /**
     * Default constructor.
     */
    public GisAuthenticator() {
        super();
        retryCount = 0;
        accessLocation = "";
        loginUrl = "";
        locationName = "";

    }
    
    /**
     * Create an authenticator for the given context.
     */
    public GisAuthenticator(Context context) {
        super();
        // Assigns the static context, which ConfigManager uses in login() for every instance.
        this.context = context;
        this.retryCount = 0;
        // Only this constructor creates httpClient. An instance built with the default constructor
        // has none for login or logoff.
        this.httpClient = new HttpInterface(this, StoragePaths.appName);
        accessLocation = "";
        loginUrl = "";
        locationName = "";

    }

    private void clearState() {
        this.loginUrl = "";
        this.accessLocation = "";
        this.locationName = "";
    }

    /**
     * Add a diagnostics trace for this HTTP transaction.
     */
    protected void addDiagnosticsTrace(HttpRequest2 request, GisInfo gis) {
        // Without a diagnostics helper no trace or reply message is recorded.
        if (this.diagHelper == null) return;

        // get the response data
        String response = httpClient.getResponseData();

        // add a diagnostics trace
        String message = null;
        switch (this.authState) {
        case GIS_INIT:
        case GIS_INITIAL_LOGIN:
        case GIS_LOGGING_IN:
        case GIS_POLLING:
            // In the discovery states, a missing GIS message or any code other than 201 is traced
            // as a discovery attempt. The early return also skips the reply message below.
            if(gis==null || gis.getReponseCode() != 201){
                diagHelper.addAuthDiscoveryAttemptTrace(request.getRequestUrl(), response);
                return;
            } else if(gis!=null && gis.getReponseCode() == 201){
                if(gis.getReponseCode() == 201)
                    diagHelper.addAuthLoginPollTrace(request.getRequestUrl(),response);
            }
            break;
        
        default:
            break;
        }

        // A pending (201) reply in those states, and any reply in other states, falls through to
        // record the GIS reply message if there is one.
        if(null!=gis){
            message = gis.getReplyMessage();
        }
        if (!StringUtils.isNullOrEmpty(message)) {
            // set the diag message
            diagHelper.setGisReplyMessage(message);
        }
    }

    /** Return the accessLocation. */
    public String getAccessLocation() {
        return accessLocation;
    }

    /** Return a String for a GIS state. */
    protected String getAuthState(int aState) {
        String stateName = "unknown";
        switch (aState) {
        case GIS_INIT:
            stateName = "GIS_INIT";
            break;
        case GIS_INITIAL_LOGIN:
            stateName = "GIS_INITIAL_LOGIN";
            break;
        case GIS_LOGGING_IN:
            stateName = "GIS_LOGGING_IN";
            break;
        case GIS_POLLING:
            stateName = "GIS_POLLING";
            break;
        case GIS_CAPTCHA_POLLING:
            stateName = "GIS_CAPTCHA_POLLING";
            break;
        case GIS_LOGGED_IN:
            stateName = "GIS_LOGGED_IN";
            break;
        case GIS_LOGGING_OFF:
            stateName = "GIS_LOGGING_OFF";
            break;
        case GIS_ABORT:
            stateName = "GIS_ABORT";
            break;

        }
        return stateName;

    }

    /** Return the GIS response code. */
    public int getGisResponseCode() {
        return gisResponseCode;
    }

    /** Return the location name. */
    public String getLocationName() {
        return locationName;
    }

    /** Return the LogOff URL */
    public String getLogOffURL() {
        return logOffUrl;
    }

    /** Return the RedirectionURL of the latest successful login. */
    public String getRedirectionURL() {
        return redirectionUrl;
    }

    /** Return the Last used login URL. */
    public String getLoginUrl() {
        return loginUrl;
    }

    /**
     * Parse the URL from the META REFRESH tag in a message body.
     */
    protected String getMetaRefreshUrl(String body) {
        // get all "meta" tags
        ArrayList<String> metaTags = new ArrayList<String>();
        // Searches run on a lower-cased copy so tag and attribute names match in any case. Text is
        // cut from the original body, so the URL keeps its case.
        if (body == null) return null;
        String lcBody = body.toLowerCase();
        // mstart++ moves past the tag just found so the next indexOf cannot return the same tag. A
        // "<meta" with no closing '>' is skipped.
        for (int mstart = 0; ; mstart++) {
            mstart = lcBody.indexOf("<meta", mstart);
            if (mstart == -1) break;

            int mend = lcBody.indexOf(">", mstart);
            if (mend != -1) {
                String metaEntry = body.substring(mstart, mend+1);
                DebugLog.info("OM.GISAuthenticator", "element: "+metaEntry);
                metaTags.add(metaEntry);
            }
        }

        String rURL = null;
        for (String ntry: metaTags) {
            String lcEntry = ntry.toLowerCase();

            // do/while(false) lets each failed check break out early. The checks test only that
            // each word appears somewhere in the tag, not their order.
            do {
                // check for the "http-equiv" attr
                int aloc= lcEntry.indexOf("http-equiv");
                if (aloc == -1) break;

                // check for the "refresh" value
                int vloc = lcEntry.indexOf("refresh");
                if (vloc == -1) break;

                // check for the "content" attr
                int cloc = lcEntry.indexOf("content");
                if (cloc == -1) break;

                // check for the "url" value
                int start = lcEntry.indexOf("url=");
                if (start == -1) break;

                int endQuote = lcEntry.indexOf("\"", start);
                int end = endQuote;
                if (endQuote == -1) {
                    end = lcEntry.indexOf(">", start);
                    if (end == -1) break;
                }

                rURL = ntry.substring(start+4, end);
                DebugLog.info("OM.GISAuthenticator", "found meta refresh url:"+rURL);
            } while(false);

            // The first meta tag that yields a URL wins.
            if (rURL != null) break;
        }
        return rURL;
    }

    /** Handle the case of GIS tags not being present. */
    protected void handleNoGisTags(int statusCode, String response) {
        // Location-header redirects and meta refreshes on a 302 share one redirectCount. The 7th
        // redirect in one login fails with 17502 instead of being followed.
        if (statusCode == 302) {
            // get the Location header
            String location = this.httpClient.getResponseHeader("location");
            if (location != null) {
                this.redirectCount ++;
                if (this.redirectCount > MAX_REDIRECT_COUNT) {
                    String msg = String.format("Exceeded %d redirects", MAX_REDIRECT_COUNT);
                    DebugLog.logDiagInfoEx("OM.GISAuthenticator", msg);

                    this.authState = GIS_INIT;
                    this.gisResponseCode = 17502;

                    // report the GIS failure
                    callback.gisAuthenticatorCallback();
                }
                else {
                    DebugLog.logDiagInfoEx("OM.GISAuthenticator", "processing redirect URL: ", location);
                    this.httpClient.sendHttpRequest(location, 0, null);
                    this.lastUrl = location;
                }           
            }
            else {
                // get the meta refresh tag (if there is one)
                String metaUrl = getMetaRefreshUrl(response);
                if (metaUrl != null) {
                    this.redirectCount ++;
                    if (this.redirectCount > MAX_REDIRECT_COUNT) {
                        String msg = String.format("Exceeded %d redirects", MAX_REDIRECT_COUNT);
                        DebugLog.logDiagInfoEx("OM.GISAuthenticator", msg);

                        this.authState = GIS_INIT;
                        this.gisResponseCode = 17502;

                        // report the GIS failure
                        callback.gisAuthenticatorCallback();
                    }
                    else {
                        DebugLog.logDiagInfoEx("OM.GISAuthenticator", "processing meta refresh URL: ", metaUrl);
                        this.httpClient.sendHttpRequest(metaUrl, 0, null);
                        this.lastUrl = metaUrl;
                    }           
                }
                else {
                    // A 302 with neither a Location header nor a meta refresh is reported as
                    // 14402.
                    DebugLog.logDiagInfoEx("OM.GISAuthenticator", "302 Location header not found");

                    this.authState = GIS_INIT;
                    this.gisResponseCode = 14402;

                    // special case for invalid redirection URL responses
                    callback.gisAuthenticatorCallback();
                }
            }            
        }
        else if (statusCode == 200) {
            // get the meta refresh tag (if there is one)
            String metaUrl = getMetaRefreshUrl(response);
            // A meta refresh on a 200 is followed without counting toward the redirect limit.
            if (metaUrl != null) {
                DebugLog.logDiagInfoEx("OM.GISAuthenticator", "processing meta refresh URL: ", metaUrl);
                this.httpClient.sendHttpRequest(metaUrl, 0, null);
                this.lastUrl = metaUrl;
            }
            else if(null!=response && authState != GIS_LOGGING_OFF) {
                // A sniff reply containing the configured expected text means access is already
                // open, so this reports logged in (14407) without posting credentials.
                if(!StringUtils.isNullOrEmpty(expectedResponse) && response.contains(expectedResponse)) {
                    DebugLog.logDiagInfoEx("OM.GISAuthenticator", "already logged in");
                    this.authState = GIS_LOGGED_IN;
                    this.gisResponseCode = 14407;
                    callback.gisAuthenticatorCallback();
                } else {
                    DebugLog.logDiagInfoEx("OM.GISAuthenticator", "response mismatch error");
                    this.authState = GIS_INIT;
                    this.gisResponseCode = -2;
                    callback.gisAuthenticatorCallback();
                }
            }
            else {
                // Reached when the response data is null, or during logoff.
                DebugLog.logDiagInfoEx("OM.GISAuthenticator", "no GIS tags/meta refresh/302 found");

                // if gis authenticator was in logging off state
                if(authState == GIS_LOGGING_OFF){
                    // During logoff, a reply with nothing to parse still counts as a successful
                    // logoff.
                    sendLogoffSuccess();
                }
                else{
                    // special case for no GIS tags
                    // this could be due completely to invalid sniff URL responses
                    // or a CP firewall/proxy blocking access to the URL

                    // if in the GIS_INITIAL_LOGIN state, report a distinct error code
                    if (this.authState == GIS_INITIAL_LOGIN)
                        this.gisResponseCode = 17103;
                    else
                        this.gisResponseCode = -1;

                    this.authState = GIS_INIT;

                    callback.gisAuthenticatorCallback();
                }
            }
        }
        else {
            // this should never happen 
            assert(false);
        }
    }

    /** HttpInterface callback. */
    @Override
    public void httpInterfaceCallback(HttpRequest2 request) {
        //get response from HttpInterface
        int statusCode = this.httpClient.getMappedStatusCode();

        DebugLog.logDiagInfoEx("OM.GISAuthenticator", "httpInterfaceCallback statusCode: ", String.valueOf(statusCode)," State: ",this.getAuthState(this.authState));

        // Handle the HTTP response.  
        switch (statusCode) {
        // Only 200 and 302 bodies are parsed for GIS data. Every other code is reported as a
        // failure.
        case 200:
        case 302:  // HTTP_REDIRECT           
            GisInfo gisInfo = null;

            // get the repsonse data
            String inMsg = this.httpClient.getResponseData();
            DebugLog.logDiagInfo("OM.GISAuthenticator", "AP/Gateway response: ", inMsg,"\n");

            // parse the GIS data 
            GisMessageParser parser = new GisMessageParser();
            if (parser.parse(inMsg)) {
                gisInfo = parser.GetGISInfo();
            }

            // handle messages with no GIS tags
            if (gisInfo == null) {
                // handle any "no GIS tags" cases
                handleNoGisTags(statusCode, inMsg);
            }
            else {
                // update the state from the GIS message
                processGISInfo(gisInfo);

                // process the GIS info
                postProcessGisInfo(gisInfo);
            }          

            // add a diagnostic trace
            addDiagnosticsTrace(request,gisInfo);
            break;

        default:
            // A negative mapped status is a socket exception and reports -2. Any other unexpected
            // status reports -1.
            if (statusCode < 0) {
                DebugLog.logDiagInfoEx("OM.GISAuthenticator", "socket exception: ", this.httpClient.getExceptionMessage());
                gisResponseCode = -2;
            }
            else {
                DebugLog.logDiagInfoEx("OM.GISAuthenticator", String.format("unexpected statusCode=%d", statusCode));
                gisResponseCode = -1;
            }

            if (this.diagHelper != null) {
                // set the error code for RA
                this.diagHelper.addErrorTrace(Integer.toString(statusCode), httpClient.getExceptionMessage());
            }          

            // report the GIS failure
            callback.gisAuthenticatorCallback(); 
            break;


        }
    }

    /**
     * Initialize this instance. Call this method first before calling
     * any other method.
     */
    public void initialize(GisAuthCallback aCallback) {
        // Must run before any request completes, since every result path calls the callback.
        authState = GIS_INIT; 
        this.callback = aCallback;
    }

    /** Login the current user using the next configured sniff URL. */
    public boolean login() {
        boolean retVal = true;

        //reset the redirect and succes count
        redirectCount = 0;
        // Limits apply per login attempt. The quick retry after code 100 calls login() again and
        // so resets them too.
        successCount = 0;
        pendingCount = 0;
        clearState();
        DebugLog.logDiagInfoEx("OM.GISAuthenticator", "******** LOGIN ********");
        DebugLog.info("OM.GISAuthenticator", "login started with initial state ",getAuthState(authState));

        String url;
        ArrayList<UrlResponse> urlList = ConfigManager.getInstance(context).getAmIOnList();

        if (urlList.size() == 0) {
            DebugLog.error("OM.GISAuthenticator", "No sniff URL configured");

            this.authState = GIS_INIT;

            gisResponseCode = -1;
            callback.gisAuthenticatorCallback();

            retVal = false;
        }
        else {
            //get the sniff url
            urlIndex = (urlIndex + 1) % urlList.size();
            url = urlList.get(urlIndex).getUrl();
            expectedResponse = urlList.get(urlIndex).getResponse();
            DebugLog.logDiagInfoEx("OM.GISAuthenticator", "Initial URL: ", url);

            // Initial login state is GIS_INITIAL_LOGIN
            this.authState = GIS_INITIAL_LOGIN;

            this.httpClient.sendHttpRequest(url, 0, null,0);

        }
        return retVal;
    }

    /** Logoff the currently logged in user, using the stored logoff URL
     *  or else the given one.
     */
    public boolean logoff(String ssid, String fallbackUrl) {
        DebugLog.logDiagInfoEx("OM.GISAuthenticator", "******** LOGOUT ********");
        // The stored logoff URL is preferred over the one passed in. With neither available,
        // success is reported without any request.
        if(logOffUrl!=null && logOffUrl.length()>0){
            this.authState = GIS_LOGGING_OFF;
            DebugLog.logDiagInfoEx("OM.GISAuthenticator", "logoff LogOff URL: "+ logOffUrl +" for SSID:"+ssid);
            this.httpClient.sendHttpRequest(logOffUrl,0,null);
        }
        else if(fallbackUrl!=null && fallbackUrl.length()>0){
            this.authState = GIS_LOGGING_OFF;
            DebugLog.logDiagInfoEx("OM.GISAuthenticator", "logOut LogOut URL: "+ fallbackUrl +" for SSID:"+ssid);
            this.httpClient.sendHttpRequest(fallbackUrl,0,null);
        }
        else {
            DebugLog.logDiagInfoEx("OM.GISAuthenticator", "WARNING: logoff URL not available");
            sendLogoffSuccess();
        }

        // Runs right after the request is sent, so location data is cleared whatever the logoff
        // reply turns out to be.
        clearState();
        return true;
    }

    /** Interface method for a timeout at the authentication level. */
    @Override
    public void onAuthTimeout() {
        DebugLog.info("OM.GISAuthenticator", "GIS AuthenticationTimeout triggered");

        // back to GIS_INIT state
        this.authState = GIS_INIT;

        // 17102 marks a timeout while waiting for the gateway's answer to the login post.
        this.gisResponseCode = 17102;
        callback.gisAuthenticatorCallback();
    }

    /**
     * Processing after handling the GIS info. Starts or stops the
     * authentication timer depending on the response code.
     */
    protected void postProcessGisInfo(GisInfo gisInfo) {
        // update the timer based on the response code
        switch (gisInfo.getReponseCode()) {

        // The timer starts only if code 0 led to a posted login. The paths that abort on a bad
        // login URL reset the state to GIS_INIT first.
        case 0:
            // Start the authentication timer once the login request is sent
            if (authState == GIS_LOGGING_IN)
                startAuthenticationTimer();
            return;

        case 150:
            return;

        // processGISInfo also increments successCount for each 200 message, so each one advances
        // the count by two before this check.
        case 200:
            // Check for the maximum number of proxy messages. 
            if (++successCount > MAX_SUCCESS_COUNT) {
                break;
            }
            return;

        case 201:   // authentication pending
            // pendingCount is likewise incremented in processGISInfo as well, so each 201 advances
            // it by two.
            if (++pendingCount <= MAX_PENDING_COUNT) {
                // A pending reply with no results URL, outside polling, stops the timer. With a
                // results URL, or while polling, the timer keeps running.
                if (gisInfo.getLoginResultsURL() == null && authState != GIS_POLLING)
                    stopAuthenticationTimer();
                return;
            }
            break;

        default:  
            break;
        }

        // stop the authentication timer
        stopAuthenticationTimer();
    }

    /**
     * Process a GISInfo object by notifying the callback as appropriate
     * and then handling the Url in the GIS info object.
     */
    protected void processGISInfo(GisInfo gisInfo) {
        String gisUrl = null;
        int gisCode = gisInfo.getReponseCode();

        DebugLog.logDiagInfoEx("OM.GISAuthenticator", "GIS message: ", gisInfo.toString());

        switch (gisCode) {
        case 0: { // Login request: send a login
            // get the login URL
            this.authState = GIS_LOGGING_IN;
            // A missing login URL aborts with 17300 before any credentials are sent.
            if (StringUtils.isNullOrEmpty(gisInfo.getLoginURL())) {
                DebugLog.logDiagInfoEx("OM.GISAuthenticator", "LoginUrl is null/empty, so aborting login attempt");
                gisResponseCode = 17300;

                //back to GIS INIT state
                this.authState = GIS_INIT;

                callback.gisAuthenticatorCallback(); 

                break;
            }

            // build the URL to post to
            gisUrl = gisInfo.getLoginURL().trim();

            // store the login Url
            loginUrl = gisUrl;

            locationName = gisInfo.getLocationName(); 

            // store the accessLocation
            accessLocation = gisInfo.getAccessLocation();

            //add a trace for this login url
            this.diagHelper.addAuthLoginUrlTrace(gisUrl);

            // make sure the protocol is "https"
            if (!gisUrl.toLowerCase(Locale.US).startsWith("https://")) {
                DebugLog.logDiagInfoEx("OM.GISAuthenticator", "Non-https protocol being used, so aborting login attempt");
                gisResponseCode = 14421;

                //back to GIS INIT state
                this.authState = GIS_INIT;
                callback.gisAuthenticatorCallback(); 

                break;
            }

            // build the post message
            String userName = this.userName;
            String passwd = this.password;
            StringBuffer xmlBuf = new StringBuffer();

            // With an empty password or username the post still goes out, but with an empty body.
            if(passwd==null || passwd.length()==0){
                DebugLog.error("OM.GISAuthenticator", "Password is empty!!");
            }else if(userName==null || userName.length()==0){
                DebugLog.error("OM.GISAuthenticator", "Username is empty!!");
            }else{
                // URL encode the username and password
                String username = URLEncoder.encode(this.userName.trim());
                String oPassword = passwd;
                String enEcodePasswd = URLEncoder.encode(oPassword);

                xmlBuf.append("Password=" + enEcodePasswd);
                xmlBuf.append("&FNAME=0");
                xmlBuf.append("&button=Login");
                xmlBuf.append("&OriginatingServer=" + sniffUrl);
                xmlBuf.append("&UserName=" + username);

                // log the post data with the password masked
                DebugLog.logDiagInfoEx("OM.GISAuthenticator", "Post data: ", 
                        xmlBuf.toString().replace(enEcodePasswd, (oPassword.length()>10) ? "****":"***"));
            }


            // send the GIS Info
            String postMsg = xmlBuf.toString() ;
            this.httpClient.sendHttpRequest(gisUrl, 1, postMsg);
            this.lastUrl = gisUrl;
            break;
        }

        case 50: { // Success message: login OK
            DebugLog.logDiagInfoEx("OM.GISAuthenticator", "processGISInfo Login Success.");
            DebugLog.logDiagInfoEx("OM.GISAuthenticator", "***************************** LOGIN END *****************************\n");

            // reset the GIS state
            this.authState = GIS_LOGGED_IN;
            retryCount = 0;
            // notify GIS callback of success
            gisResponseCode = 17050;
            redirectionUrl = gisInfo.getRedirectionURL();
            callback.gisAuthenticatorCallback();
            
            // Keep the logOffURL from the latest auth.
            logOffUrl = gisInfo.getLogoffURL();
            break;
        }

        case 100: { // Failure message: login failed
            DebugLog.logDiagInfoEx("OM.GISAuthenticator", "Login Failed. Error Desc: Invalid credentials.");
            DebugLog.logDiagInfoEx("OM.GISAuthenticator", "***************************** LOGIN END *****************************\n");

            // If auth fails within 3 seconds, retry the auth one more time
            loginTimer.stop();
            // Retries once only, and only if the rejection came within 3 seconds. A later
            // rejection or a second one reports 14403 and resets retryCount.
            boolean optAgain = (++retryCount == 1 && loginTimer.getElapsedTimeSecs() <= 3);

            // if we auth faled within 3 sec & did not retry before than retry again !
            if(optAgain){
                DebugLog.info("OM.GISAuthenticator", "auth failed within 3 seconds, retrying..");
                login();
            }
            else{
                retryCount = 0; 

                // notify GIS callback of failure
                gisResponseCode = 14403;
                callback.gisAuthenticatorCallback();

                // reset the GIS state
                this.authState = GIS_INIT;

                break;
            }
            break;
        }

        case 102: { // Radius server error/timeout
            DebugLog.logDiagInfoEx("OM.GISAuthenticator", "GIS Failed. Error Code: 102. Error Desc: Authentication server error/timeout.");
            DebugLog.logDiagInfoEx("OM.GISAuthenticator", "***************************** LOGIN END *****************************\n");

            // notify GIS callback of failure
            gisResponseCode = 102;
            callback.gisAuthenticatorCallback();

            // reset the GIS state
            this.authState = GIS_INIT;
            break;
        }

        case 105: { // Network Administrator Error: No authentication server enabled.
            DebugLog.logDiagInfoEx("OM.GISAuthenticator", "GIS Failed. Error Code: 105. Error Desc: No auth server enabled.");
            DebugLog.logDiagInfoEx("OM.GISAuthenticator", "***************************** LOGIN END *****************************\n");

            // notify GIS callback of failure
            gisResponseCode = 105;
            callback.gisAuthenticatorCallback();

            // reset the GIS state
            this.authState = GIS_INIT;
            break;
        }

        case 150: { // LogOff success
            DebugLog.logDiagInfoEx("OM.GISAuthenticator", "processGISInfo LogOff Success");
            DebugLog.logDiagInfoEx("OM.GISAuthenticator", "***************************** LOGOFF END *****************************\n");

            this.authState = GIS_INIT ;

            // notify GIS callback of SUCCESS
            gisResponseCode = 150;
            callback.gisAuthenticatorCallback();
            break;
        }

        case 255: { // Access gateway internal error.
            DebugLog.logDiagInfoEx("OM.GISAuthenticator", "GIS Failed. Error Code: 255. Error Desc: Access gateway internal error.");
            DebugLog.logDiagInfoEx("OM.GISAuthenticator", "***************************** LOGIN END *****************************\n");

            // notify GIS callback of failure
            gisResponseCode = 255 ;
            callback.gisAuthenticatorCallback();

            // reset the GIS state
            this.authState = GIS_INIT;
            break;
        }

        case 200: { // Proxy Detection/Repeat Operation message: pause and send NextURL
            try {
                // The gateway's delay blocks this thread, bounded to 0 to AUTH_TIMEOUT_SECS
                // seconds by gisDelayMillis.
                Thread.sleep(gisDelayMillis(gisInfo.getDelay()));
            } catch(InterruptedException e) {
                DebugLog.logDiagInfoEx("OM.GISAuthenticator", "processGISInfo Proxy Detect Sleep Interrupted");
            }

            successCount++;
            if (this.successCount > MAX_SUCCESS_COUNT) {
                DebugLog.logDiagInfoEx("OM.GISAuthenticator", "processGISInfo exceeded max number of <Proxy> messages");

                // reset the GIS state
                this.authState = GIS_INIT;

                // notify the callback
                gisResponseCode = 17502;
                callback.gisAuthenticatorCallback();
                break;
            }

            this.authState = GIS_POLLING;
            // get the URL to poll
            gisUrl = (gisInfo.getNextURL() != null) ? gisInfo.getNextURL() : lastUrl;

            //add a trace for this login url
            this.diagHelper.addAuthLoginUrlTrace(gisUrl);

            DebugLog.logDiagInfoEx("OM.GISAuthenticator", "processing Url: ", gisUrl);
            this.httpClient.sendHttpRequest(gisUrl, 0, null);
            this.lastUrl = gisUrl;
            break;
        }

        case 201: { // Authentication Pending message: send the LoginResultsURL
            try {
                Thread.sleep(gisDelayMillis(gisInfo.getDelay()));
            } catch(InterruptedException e) {
                DebugLog.logDiagInfoEx("OM.GISAuthenticator", "processGISInfo Proxy Detect Sleep Interrupted");
            }
            // After more than MAX_PENDING_COUNT pending messages the login gives up with -1.
            if (++pendingCount > MAX_PENDING_COUNT) {
                DebugLog.logDiagInfoEx("OM.GISAuthenticator", "timeout of authentication pending messages");            
                this.authState = GIS_INIT;
                gisResponseCode = -1;
                callback.gisAuthenticatorCallback();
            }
            else if(gisInfo.getLoginResultsURL()!=null){
                DebugLog.logDiagInfoEx("OM.GISAuthenticator", "processGISInfo: Auth Reply. Begin polling");

                this.authState = GIS_POLLING;
                gisUrl = gisInfo.getLoginResultsURL();
                DebugLog.logDiagInfoEx("OM.GISAuthenticator", "Proccesing url: ",gisUrl);

                //send a login
                this.httpClient.sendHttpRequest(gisUrl,0, null);  
                this.lastUrl = gisInfo.getLoginResultsURL();
            }else{
                //Poll,check
                if(this.authState == GIS_POLLING){
                    DebugLog.logDiagInfoEx("OM.GISAuthenticator", "processGISInfo: Auth Poll Reply");

                    gisUrl = lastUrl;
                    DebugLog.logDiagInfoEx("OM.GISAuthenticator", "Proccesing url: ",gisUrl);

                    //send a login
                    this.httpClient.sendHttpRequest(gisUrl,0, null);
                }else{
                    DebugLog.logDiagInfoEx("OM.GISAuthenticator", "processGISInfo: LoginResultsURL not found");

                    this.authState = GIS_INIT;
                    // 17301 means the gateway answered "pending" before polling began but gave no
                    // results URL.
                    gisResponseCode = 17301;
                    callback.gisAuthenticatorCallback();
                }
            }
            break;
        }

        default: {
            // handle a login failure event
            diagHelper.addErrorTrace("GIS Error", "Unknown GIS response code: " + gisCode);
            // Unknown codes, including 151, are reported with the same code as 105.
            gisResponseCode = 105;
            callback.gisAuthenticatorCallback();
            this.authState = GIS_INIT;
            DebugLog.logDiagInfoEx("OM.GISAuthenticator", String.format("GIS Failed. unkown error %d", gisCode));
            DebugLog.logDiagInfoEx("OM.GISAuthenticator",  "***************************** LOGIN END *****************************\n");
            break;
        }
        }
    }

    /** Convert a GIS delay in seconds to milliseconds, kept within the authentication timeout. */
    private static long gisDelayMillis(int delay) {
        // Clamps the delay to 0..AUTH_TIMEOUT_SECS seconds. A delay of 90 gives 40000 ms, -5 gives
        // 0, and 12 gives 12000.
        int secs = Math.max(0, Math.min(delay, AUTH_TIMEOUT_SECS));
        return secs * 1000L;
    }

    /**
     * Reports logoff success (150) locally and returns to GIS_INIT.
     */
    protected void sendLogoffSuccess() {
        // always send a logoff SUCCESS
        this.authState = GIS_INIT ;  
        gisResponseCode = 150;
        callback.gisAuthenticatorCallback();

    }

    /** Set password. */
    public void setPassword(String pass) {
        this.password = pass;
    }

    /** Set the SQM diagnostics-helper object. */
    public void setSQMDiagHelper(TraceListener aHelper) {
        this.diagHelper = aHelper;
    }

    /** Set username. */
    public void setUserName(String user) {
        this.userName = user;
    }

    /** Start the authentication timer. */
    protected void startAuthenticationTimer() {
        //Create and start the AuthenticationTimeout timer
        int delay = AUTH_TIMEOUT_SECS;

        // A new timer replaces the reference each time. Only the one held in authTimer can later
        // be stopped.
        authTimer = new AuthTimeoutTimer(this, delay);        
        authTimer.start();

        //Create and start the Login timer

        loginTimer = new StopWatch();
        loginTimer.start();
    }

    /** Stop the authentication timer. */
    protected void stopAuthenticationTimer() {
        // stop and clear the authentication timer
        if (authTimer != null) {
            authTimer.stop();
            authTimer = null;

            DebugLog.info("OM.GISAuthenticator", "stopped authetication timeout timer");
        }
    }
}
