/*
 * Holds the fields of one parsed GIS reply, with string lookups that make them readable in logs.
 * GisAuthenticator gets an instance from its message parser and reads it, chiefly getReponseCode,
 * to pick the next step: post a login, poll a URL, report success or failure. Two static maps,
 * built once when the class loads, turn the numeric message type and response code into text for
 * toString. The setters only store values; nothing here checks them.
 */
package com.ValvoZa.ZainPass.Auth;

import com.ValvoZa.ZainPass.Util.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class GisInfo {
    private String accessLocation;
    private String locationName;
    private String loginUrl;
    private String abortLoginUrl;
    private String loginResultsUrl;
    private String nextUrl;
    private String logoffUrl;
    private String redirectionUrl;

    /**
     * Treated as seconds: GisAuthenticator passes it through gisDelayMillis, which clamps it to
     * 0..40 seconds, so a delay of 5 becomes a 5000 ms sleep before polling.
     */
    private int delay;
    private int messageType;
    /**
     * Drives GisAuthenticator's state machine. 0 posts a login, 50 means logged in, 200 and 201
     * mean poll again, and 100, 102, 105 and 255 are failures. A code missing from its switch,
     * such as 151, falls to its default branch and is reported as 105.
     */
    private int responseCode;

    private int retry;

    private String replyMessage;

    @SuppressWarnings("unused")
    private String accessProcedure;

    //responseCode map
    private static final Map responseCodes;

    //messageType map
    private static final Map messageTypes;

    // populate the maps
    static {
        // initialize the messageType map
        messageTypes = new HashMap();
        // The keys are autoboxed Integer values, so a lookup only matches when it passes an int or
        // Integer, not a String or Long.
        messageTypes.put(100, "Initial redirect message");
        messageTypes.put(110, "Proxy notification");
        messageTypes.put(120, "Authentication notification");
        messageTypes.put(130, "Logoff notification");
        messageTypes.put(140, "Response to Authentication Poll");
        messageTypes.put(150, "Response to Abort Login");

        // initialize the GIS response codes map
        responseCodes = new HashMap();

        // success
        responseCodes.put(0, "No Error");
        responseCodes.put(50, "Login succeeded (Access ACCEPT)");

        // failure
        responseCodes.put(100, "Login failed (Access REJECT)");
        responseCodes.put(102, "Authentication server error/timeout");
        responseCodes.put(105, "Network Administrator Error: No authentication server enabled");

        // success/pending
        responseCodes.put(150, "Logoff succeeded");
        responseCodes.put(151, "Login aborted");

        // failure
        responseCodes.put(200, "Proxy detection/repeat operation");

        // success/pending
        responseCodes.put(201, "Authentication pending");

        // failure
        responseCodes.put(255, "Access gateway internal error");
    }

    /**
     * Returns the access location.
     */
    public String getAccessLocation() {
        return this.accessLocation;
    }

    /**
     * Returns the delay.
     */
    public int getDelay() {
        return this.delay;
    }

    public String getLocationName() {
        return this.locationName;        
    }

    /**
     * On code 201 a non-null value starts polling this URL. A null value repeats the last URL only
     * if polling has already begun; otherwise GisAuthenticator fails with 17301.
     */
    public String getLoginResultsURL() {
        return this.loginResultsUrl;        
    }

    public String getLoginURL() {
        return this.loginUrl;        
    }

    /**
     * Saved on code 50 as the logoff URL for later logoff calls; the newest successful login
     * replaces the one before.
     */
    public String getLogoffURL() {
        return this.logoffUrl;        
    }

    public int getMessageType() {
        return this.messageType;
    }

    public String getNextURL() {
        return this.nextUrl;        
    }

    /**
     * Read only on code 50, where GisAuthenticator copies it into its static redirectionUrl.
     */
    public String getRedirectionURL() {
        return this.redirectionUrl;        
    }

    public String getReplyMessage() {
        return this.replyMessage;        
    }

    /**
     * Returns the response code.
     */
    public int getReponseCode() {
        // Stays 0, Java's default for an int, if never set, and GisAuthenticator treats code 0 as
        // a request to log in.
        return this.responseCode;
    }


    /**
     * Return the verbose message type (debugging).
     */
    protected String getVerboseMessageType() {
        String msgType = null;
        try {
            // The int is autoboxed for the map lookup. A type not in the map gives null, and
            // toString then leaves out the verbose line; for example, type 120 gives
            // "Authentication notification".
            msgType = (String)messageTypes.get(this.messageType);
        }
        catch (NumberFormatException e) {
            DebugLog.error("GISInfo", e.getMessage());
            msgType = "";
        }
        return msgType;
    }

    /**
     * Return the verbose response code (debugging).
     */
    protected String getVerboseResponseCode() {
        String respCode = null;
        try {
            // Same lookup pattern as the message type: a code of 201 gives "Authentication
            // pending", while a code not in the map, such as 17, gives null.
            respCode = (String)responseCodes.get(this.responseCode);
        }
        catch (NumberFormatException e) {
            DebugLog.error("GISInfo", e.getMessage());
            respCode = "";
        }
        return respCode;
    }

    /**
     * Sets an abort login URL.
     *
     */
    public void setAbortLoginURL(String value) {
        this.abortLoginUrl = value;
    }

    /**
     * Sets the access location.
     *
     */
    public void setAccessLocation(String value) {
        this.accessLocation = value;
    }

    /**
     * Sets the access procedure.
     *
     */
    public void setAccessProcedure(String value) {
        this.accessProcedure = value;
    }

    /**
     * Sets a delay amount.
     *
     */
    public void setDelay(int value) {
        this.delay = value;
    }

    /**
     * Sets a location name.
     *
     */
    public void setLocationName(String value) {
        this.locationName = value;
    }

    /**
     * Sets the login results URL.
     *
     */
    public void setLoginResultsURL(String value) {
        this.loginResultsUrl = value;
    }

    /**
     * Sets a login URL.
     *
     */
    public void setLoginURL(String value) {
        this.loginUrl = value;
    }

    /**
     * Sets the logoff URL.
     *
     */
    public void setLogoffURL(String value) {
        this.logoffUrl = value;
    }

    /**
     * Sets the message type.
     *
     */
    public void setMessageType(int value) {
        this.messageType = value;
    }

    /**
     * Sets the next URL.
     *
     */
    public void setNextURL(String value) {
        this.nextUrl = value;
    }

    /**
     * Sets the redirection URL.
     *
     */
    public void setRedirectionURL(String value) {
        this.redirectionUrl = value;
    }

    /**
     * Sets the reply message.
     *
     */
    public void setReplyMessage(String value) {
        this.replyMessage = value;
    }

    /**
     * Sets the response code.
     *
     */
    public void setReponseCode(int value) {
        this.responseCode = value;
    }

    /** Return a string representation of this object. */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("\nGISInfo [");
        buf.append("\n   AccessLocation    = ").append(this.accessLocation);
        buf.append("\n   LocationName      = ").append(this.locationName);
        buf.append("\n   LoginURL          = ").append(this.loginUrl);
        buf.append("\n   AbortLoginURL     = ").append(this.abortLoginUrl);
        buf.append("\n   LoginResultsURL   = ").append(this.loginResultsUrl);
        buf.append("\n   NextURL           = ").append(this.nextUrl);
        buf.append("\n   Delay             = ").append(this.delay);
        buf.append("\n   MessageType       = ").append(this.messageType);
        buf.append("\n   ReponseCode       = ").append(this.responseCode);
        buf.append("\n   LogOffURL         = ").append(this.logoffUrl);
        // Nothing in this class sets retry, so it prints as 0 here.
        buf.append("\n   Retry\t\t       = ").append(this.retry);
        buf.append("\n   RedirectionURL\t   = ").append(this.redirectionUrl);
        buf.append("\n]");

        // add a verbose message type
        String msgType = getVerboseMessageType();
        // A null result means the type has no entry in the map, so only the raw number above is
        // printed for it.
        if (msgType != null) {
            buf.append(String.format("\n Message Type %d=%s", this.messageType, msgType));
        }

        // add a verbose response code
        String rCode = getVerboseResponseCode();
        if (rCode != null) {
            buf.append(String.format("\n Response code %d=%s", this.responseCode, rCode));
        }    

        return buf.toString();
    }
}
