/*
 * Turns connection-state events into RTN messages, sends them over DNS and feeds the server
 * replies back as authentication statuses. The native helper builds each outgoing message string
 * and parses each reply. DnsRequester carries the message. The parsed status is written into the
 * caller's RtnResult and passed to the one registered ResponseListener. A single shared instance
 * holds state across calls: the dialer counter used for headers, a host name the server may supply
 * for later messages, and a lock plus flag marking a running pre-auth. rtnMessageProcessor is the
 * entry point; waitForRTNPreAuthResponse lets another thread block until a pre-auth finishes.
 */
package com.evtavia.rtn;

import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.ExceptionThread;
import com.ValvoZa.ZainPass.config.ApplicationPrefs;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The Class RTNHelper.
 */
public class RtnHelper {

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static RtnHelper instance = null;
    /**
     * Transport for every outgoing message; it is reached only through sendDnsRequest, which logs
     * its failures.
     */
    DnsRequester dnsRequester = new DnsRequester();
    /**
     * Builds message strings and parses replies; each build call is guarded by
     * RTNJniHelper.libraryLoaded().
     */
    RTNJniHelper jniHelper = RTNJniHelper.getInstance();
    /**
     * Null until setResponseListener is called; every delivery checks for null, so results
     * produced before registration reach no listener.
     */
    private ResponseListener responseListener;
    /**
     * Local record store and HTTP uploader; ConnectionSuccessTask reaches it through this
     * package-visible field.
     */
    RtnUploader rtnRecordStore = RtnUploader.getInstance();
    /**
     * Copied from response.counter at the start of each process method; createHeader reads it, so
     * it must be set before a header is built.
     */
    int dialerCounter = 0;
    /**
     * Host name returned by the server in a parsed reply; before later messages in a sequence it
     * is copied into response.deviceId. It is only ever set to "" or a non-empty value, so an
     * empty string means no replacement.
     */
    private String nextHostName = "";
    /**
     * Set to true only while processLoggingIn holds preAuthLock, and reset in that method's
     * finally block.
     */
    private boolean preAuthInProgress = false;
    /**
     * Held by processLoggingIn for the whole pre-auth, including any key-exchange retry;
     * waitForRTNPreAuthResponse acquires it to wait until that work ends.
     */
    ReentrantLock preAuthLock = new ReentrantLock();

    /**
     * Sends nothing itself: it passes the server reply and the event code to the native parser,
     * which fills a fresh action object. A non-empty nextHostName in that action replaces the
     * stored host name; a null or empty one leaves the previous value in place.
     */
    private RTNResponseMsgAction sendRtnRequest(ApiConnectEvent eventType, String response) {
        RTNResponseMsgAction action = new RTNResponseMsgAction();

        jniHelper.rtnProcessResponse(eventType.getCode(), response, action);

        if (action.nextHostName != null) {
            if(action.nextHostName.length() > 0){
                nextHostName = action.nextHostName;
            }
        }
        return action;
    }

    /**
     * Copies action.data into sessionId and maps the numeric action code onto the AuthResult
     * constant with the same code, trying the constants in order and stopping at the first match.
     * If no constant matches, this method assigns no status.
     */
    private static RtnResult toRtnResponse(RTNResponseMsgAction action) {
        RtnResult response = new RtnResult();
        response.sessionId = action.data;
        if (AuthResult.UNKNOWN.getCode() == action.action){
            response.status = AuthResult.UNKNOWN;
        } else if (AuthResult.OK.getCode() == action.action){
            response.status = AuthResult.OK;
        } else if (AuthResult.SEND_AS_RTN_MSG.getCode() == action.action){
            response.status = AuthResult.SEND_AS_RTN_MSG;
        } else if (AuthResult.AUTH_SUCCESS.getCode() == action.action){
            response.status = AuthResult.AUTH_SUCCESS;
        } else if (AuthResult.AUTH_REJECTED.getCode() == action.action){
            response.status = AuthResult.AUTH_REJECTED;
        } else if (AuthResult.AUTH_UNRESOLVED.getCode() == action.action){
            response.status = AuthResult.AUTH_UNRESOLVED;
        } else if (AuthResult.AUTH_INVALID_JSON_OR_BAD_KEY.getCode() == action.action){
            response.status = AuthResult.AUTH_INVALID_JSON_OR_BAD_KEY;
        } else if (AuthResult.NOT_AN_IPASS_NETWORK.getCode() == action.action){
            response.status = AuthResult.NOT_AN_IPASS_NETWORK;
        } else if (AuthResult.AUTHENTICATE_USING_GIS.getCode() == action.action){
            response.status = AuthResult.AUTHENTICATE_USING_GIS;
        } else if (AuthResult.AUTHENTICATE_USING_DS.getCode() == action.action){
            response.status = AuthResult.AUTHENTICATE_USING_DS;
        } else if (AuthResult.SERVER_ECCDH_X_Y.getCode() == action.action){
            response.status = AuthResult.SERVER_ECCDH_X_Y;
        } else if (AuthResult.SERVICE_OUTAGE_INFO.getCode() == action.action){
            response.status = AuthResult.SERVICE_OUTAGE_INFO;
        } else if (AuthResult.SERVICE_OUTAGE_ABORT_ATTEMPT.getCode() == action.action){
            response.status = AuthResult.SERVICE_OUTAGE_ABORT_ATTEMPT;
        } else if (AuthResult.AUTH_RS_INACCESSIBLE.getCode() == action.action){
            response.status = AuthResult.AUTH_RS_INACCESSIBLE;
        } else if (AuthResult.AUTH_CUSTOMER_AAA_ERROR.getCode() == action.action){
            response.status = AuthResult.AUTH_CUSTOMER_AAA_ERROR;
        }

        DebugLog.info("OM.RTNHelper", "Received RTN response action: ", response.status.toString());

        return response;
    }

    /**
     * Handles both outage states like an authentication failure, which sends the failure message
     * and stores the record, and returns true whatever processAuthFail reports.
     */
    private Boolean handleServiceOutage(RtnParams response){
        processAuthFail(response);
        return true;
    }

    /**
     * Backslashes are doubled before quotes are escaped. In the other order, the backslash added
     * in front of each quote would be doubled as well. Example: a"b\ becomes a\"b\\. Null is
     * returned unchanged, and String.format then prints it as null.
     */
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Sends up to three messages in order, each in its own try block so one failure does not stop
     * the next: the connect attempt with retries, location info when location has two parts, and
     * platform info. All three reuse one header, so if createHeader returns null none are built.
     * The return value is the send result of the last message attempted.
     */
    private Boolean processAssociationSuccess(RtnParams response,
                                              RtnResult connectResponse) {

        Boolean sentMsg = false;

        RTNMessageHeader header = null;

        // Clears any host name left from earlier events, so only replacements received during this
        // sequence are applied to deviceId.
        nextHostName = "";

        try {
            // Set before createHeader, which copies dialerCounter into the header.
            dialerCounter = (int) response.counter;
            header = createHeader(response);

            DebugLog.info("OM.RTNHelper", "ProcessAssociationSuccess : SSID:  "
                    + response.ssid);
            if (RTNJniHelper.libraryLoaded() && header != null) {
                String rtnMessage = jniHelper.rtnMsgAPIConnectAttempt(header,
                        response.ssid, response.apMac, response.rssi,
                        response.clientIp, response.deviceId);
                DebugLog.info("OM.RTNHelper", rtnMessage);
                // The timeout starts at retryCount and grows by 500 ms before each attempt. For
                // example, retryCount 1000 gives 1500, 2000 and 2500 ms over the three attempts.
                int timeout = response.retryCount;

                // One builder is shared by all attempts; the loop stops as soon as any attempt
                // leaves it non-empty.
                StringBuilder svrResponse = new StringBuilder();
                for (int i=1; i <= 3; i++) {
                    DebugLog.info("OM.RTNHelper", "APIConnectAttempt, attempt#", String.valueOf(i));

                    timeout += 500;

                    sentMsg = sendDnsRequest(rtnMessage, timeout, svrResponse);

                    if (svrResponse.length() > 0) {
                        break;
                    }
                }


                // Only the connect-attempt reply becomes a status for connectResponse and the
                // listener; the two info replies below are parsed only so they can update the host
                // name.
                if (svrResponse.length() > 0) {
                    RTNResponseMsgAction action = sendRtnRequest(ApiConnectEvent.API_CONNECT_ATTEMPT, svrResponse.toString());
                    RtnResult result = toRtnResponse(action);
                    if (result != null) {
                        connectResponse.status = result.status;
                        connectResponse.sessionId = result.sessionId;

                        if (responseListener != null) {
                            responseListener.updateResponse(response, connectResponse);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            DebugLog.error("OM.RTNHelper", "Exception: " + ex.getMessage());
        }

        // A host name from the connect-attempt reply replaces deviceId before the location message
        // is built.
        String newServer = getNextHostName();
        if (newServer != null){
            if(newServer.length() > 0){
                response.deviceId = newServer;
            }
        }

        try {
            // location must split into exactly two comma-separated parts, e.g. "12.5,-3.1",
            // otherwise this message is skipped. A null location throws here and is logged,
            // skipping only this message.
            String[] locGis = response.location.split(",");
            if (locGis != null  && locGis.length == 2) {
                if (RTNJniHelper.libraryLoaded() && header != null) {
                    String rtnMessage = jniHelper.rtnMsgAPIConnectInfo15(header, locGis[0], locGis[1], response.locationSource, response.deviceId);
                    DebugLog.info("OM.RTNHelper", rtnMessage);
                    StringBuilder svrResponse = new StringBuilder();
                    // Info messages get a single attempt, with retryCount used as the timeout
                    // without any increase.
                    sentMsg = sendDnsRequest(rtnMessage, response.retryCount, svrResponse);

                    if (svrResponse.length() > 0) {
                        sendRtnRequest(ApiConnectEvent.API_CONNECT_INFO_15, svrResponse.toString());
                    }
                }
            }
        } catch (UnsatisfiedLinkError e) {
            DebugLog.error("OM.RTNHelper", "Exception: " + e.getMessage());
        } catch (Exception ex) {
            DebugLog.error("OM.RTNHelper", "Exception: " + ex.getMessage());
        }

        // Read again because the location reply may have supplied a newer host name for the
        // platform message.
        newServer = getNextHostName();
        if (newServer != null){
            if(newServer.length() > 0){
                response.deviceId = newServer;
            }
        }


        try {
            if (RTNJniHelper.libraryLoaded() && header != null) {
                String rtnMessage = jniHelper.rtnMsgAPIConnectInfo25(header, response.clientPlatform, response.getOSVersion(),
                        response.omVersion, response.clientMac, response.deviceId);
                DebugLog.info("OM.RTNHelper", rtnMessage);
                StringBuilder svrResponse = new StringBuilder();
                sentMsg = sendDnsRequest(rtnMessage, response.retryCount, svrResponse);

                if (svrResponse.length() > 0) {
                    sendRtnRequest(ApiConnectEvent.API_CONNECT_INFO_25, svrResponse.toString());
                }
            }
        } catch (UnsatisfiedLinkError e) {
            DebugLog.error("OM.RTNHelper", "Exception: " + e.getMessage());
        } catch (Exception ex) {
            DebugLog.error("OM.RTNHelper", "Exception: " + ex.getMessage());
        }

        // Reflects only the last sendDnsRequest call made, not whether any reply arrived.
        return sentMsg;
    }

    /**
     * Wraps the requester so that link errors and exceptions are logged and reported as false.
     * Callers detect a reply by svrResponse being non-empty afterwards, not by the returned flag.
     */
    private Boolean sendDnsRequest(String rtnMessage, int timeout, StringBuilder svrResponse){
        Boolean sentMsg = false;

        try {
            sentMsg = dnsRequester.sendDNSRequest(
                    rtnMessage, timeout, svrResponse);
        } catch (UnsatisfiedLinkError e) {
            DebugLog.error("OM.RTNHelper", "Exception: " + e.getMessage());
        } catch (Exception ex) {
            DebugLog.error("OM.RTNHelper", "Exception: " + ex.getMessage());
        }

        return sentMsg;
    }
    /**
     * This method is used to perform key exchange and then retry pre-auth
     * @param rtnClientInputParams - pre-auth input params
     * @param customizedHeader - header to be used for pre-auth
     * @param staleKey - used for verifying that new key is not same as this key.
     * @param credentialsLoginData - plain text login credentials
     * @param finalConnectResponse - final connection results to be send back to client
     */
    private void doKeyExchangeAndRetryPreAuth(RtnParams rtnClientInputParams, RTNMessageHeader customizedHeader,
                                       RtnKey staleKey, String credentialsLoginData, RtnResult finalConnectResponse) {

        try {
            RtnKeyManager rtnKeyManager = RtnKeyManager.getInstance();

            //Request a new RTN key over DNS
            rtnKeyManager.generateRTNKey(ExchangeMode.DNS);

            //Give the key exchange time to start
            Thread.sleep(1500);

            //Wait for key exchange to complete
            rtnKeyManager.waitForKeyExchange(6500);

            // RtnKey.equals is false for a null key, either key missing or keys of different
            // lengths, so the retry goes ahead unless the stored key matches the stale one byte
            // for byte.
            RtnKey newKey = rtnKeyManager.getStoredRTNKey();

            //make sure that new key is different than the stale one
            if (newKey != null && newKey.getRTNKey() != null && !newKey.equals(staleKey)) {
                byte[] myRTNKeyForAuth = newKey.getRTNKey();

                // Encrypt login data
                EccCrypto ecc = EccCrypto.getInstance();
                // getBytes uses the platform default charset, the same as the first pre-auth
                // attempt.
                String encLoginData = ecc.encrypt(credentialsLoginData.getBytes(), myRTNKeyForAuth);

                // Build RTN message to send
                String rtnMessage = jniHelper.rtnMsgAPIConnectAttemptAuth(
                        customizedHeader, encLoginData, rtnClientInputParams.deviceId);

                StringBuilder svrResponse = new StringBuilder();

                // The first attempt waits 6000 ms and each of the up to four later attempts waits
                // 2000 ms, so at most 14000 ms in total before giving up.
                int timeout = 2000;
                for (int i = 0; i < 5; i++) {
                    if(i == 0){
                        timeout = 6000;
                    }
                    DebugLog.debug("OM.RTNHelper", "doKeyExchangeAndRetryPreAuth: sendDNSRequest attempt#", String.valueOf(i + 1));
                    sendDnsRequest(rtnMessage, timeout, svrResponse);

                    if (svrResponse.length() > 0) {
                        break;
                    }

                    timeout = 2000;
                }

                // Overwrites the same result object that was already delivered for the bad-key
                // reply, and notifies the listener a second time with the retry outcome.
                if (svrResponse.length() > 0) {
                    RTNResponseMsgAction action = sendRtnRequest(ApiConnectEvent.API_CONNECT_ATTEMPT_AUTH, svrResponse.toString());
                    RtnResult response = toRtnResponse(action);
                    if (response != null) {
                        finalConnectResponse.status = response.status;
                        finalConnectResponse.sessionId = response.sessionId;
                        if (responseListener != null) {
                            responseListener.updateResponse(rtnClientInputParams, finalConnectResponse);
                        }
                    }
                }
            }
            else{
                // Without a new, different key no retry is made, and the result keeps the
                // AUTH_INVALID_JSON_OR_BAD_KEY status set by the caller.
                DebugLog.info("OM.RTNHelper", "doKeyExchangeAndRetryPreAuth:New RTN key is not available,cannot retry pre-auth");
            }
        } catch (Exception e) {
            // Any failure, including an interrupted sleep or wait, is logged only; the caller's
            // result is left as it was.
            DebugLog.error("OM.RTNHelper", "doKeyExchangeAndRetryPreAuth: ", e.getMessage());
        }
    }

    /**
     * Identifies the client by dialer id when one is set, otherwise by the lowercased client MAC.
     * For example, dialerId "12345" gives metaIsDialerID true and meta "12345", while an empty
     * dialerId with clientMac "AA:BB" gives meta "aa:bb". Exceptions are logged and the header is
     * returned as far as it was built.
     */
    private RTNMessageHeader createHeader(RtnParams response) {

        RTNMessageHeader header = null;

        try {
            header = new RTNMessageHeader();

            // An empty dialer id or "00000" counts as absent, the same check rtnMessageProcessor
            // makes before a pre-auth.
            if ((response.dialerId.length() > 0)
                    && (!response.dialerId.equals("00000"))) {
                header.metaIsDialerID = true;
                header.meta = response.dialerId;
                header.dialerCounter = dialerCounter;
            } else {
                header.metaIsDialerID = false;
                header.meta = response.clientMac.toLowerCase(Locale.US);
                header.dialerCounter = dialerCounter;
            }
        } catch (Exception ex) {
            DebugLog.error("OM.RTNHelper", "RTNHelper.createHeader() Exception: "
                    + ex.getMessage());
        }

        return header;
    }

    /**
     * Performs pre-auth: it encrypts the user name and password with the stored RTN key and sends
     * them in an auth message. It returns true once any reply has been parsed, even if the
     * key-exchange retry later fails, and false otherwise.
     */
    private Boolean processLoggingIn(RtnParams response,
                                     RtnResult connectResponse) {

        Boolean sentMsg = false;
        // Taken before the try block so the finally block always pairs it with an unlock and
        // clears the flag, including after the early return.
        preAuthLock.lock();
        try {
            // Applies any host name supplied by replies to earlier events.
            String newServer = getNextHostName();
            if (newServer != null){
                if(newServer.length() > 0){
                    response.deviceId = newServer;
                }
            }

            preAuthInProgress = true;

            StringBuilder svrResponse = new StringBuilder();
            dialerCounter = (int) response.counter;

            DebugLog.info("OM.RTNHelper", "processLoggingIn :  ",
                    response.ssid);
            if (RTNJniHelper.libraryLoaded()) {
                RtnKeyManager rtnKeyManager = RtnKeyManager.getInstance();
                RtnKey rtnKey = rtnKeyManager.getStoredRTNKey();

                if (rtnKey != null && rtnKey.getRTNKey() != null) {
                    byte[] myRTNKeyForAuth = rtnKey.getRTNKey();

                    ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(App.getContext());
                    // Uses the header stored alongside the key instead of createHeader, updating
                    // only its counter to the current value.
                    RTNMessageHeader header = appPrefs.getRTNKeyHeader();
                    header.dialerCounter = (int) response.counter;

                    // Encrypt login data
                    EccCrypto ecc = EccCrypto.getInstance();
                    // Credentials are JSON-escaped and inserted into a small JSON object, then
                    // encrypted with the stored key.
                    String credentialsLoginData = "{" + String.format("\"u\":\"%s\",\"p\":\"%s\"", escapeJson(response.getUserName()), escapeJson(response.getPassword())) + "}";
                    // Example: user "user1" with password p"w produces {"u":"user1","p":"p\"w"}
                    // before encryption.
                    String encLoginData = ecc.encrypt(credentialsLoginData.getBytes(), myRTNKeyForAuth);

                    // Build RTN message to send
                    String rtnMessage = jniHelper.rtnMsgAPIConnectAttemptAuth(
                            header, encLoginData, response.deviceId);

                    // Same schedule as the key-exchange retry: 6000 ms on the first attempt, then
                    // 2000 ms, for up to five attempts.
                    int timeout = 2000;

                    for (int i = 0; i < 5; i++) {
                        if(i == 0){
                            timeout = 6000;
                        }
                        DebugLog.debug("OM.RTNHelper", "processLoggingIn: sendDNSRequest attempt#", String.valueOf(i + 1));
                        sendDnsRequest(rtnMessage, timeout, svrResponse);

                        if (svrResponse.length() > 0) {
                            break;
                        }

                        timeout = 2000;
                    }

                    if (svrResponse.length() > 0) {
                        RTNResponseMsgAction action = sendRtnRequest(ApiConnectEvent.API_CONNECT_ATTEMPT_AUTH, svrResponse.toString());
                        RtnResult finalConnectResponse = toRtnResponse(action);
                        if (finalConnectResponse != null) {
                            connectResponse.status = finalConnectResponse.status;
                            connectResponse.sessionId = finalConnectResponse.sessionId;
                            if (responseListener != null) {
                                responseListener.updateResponse(response, connectResponse);
                            }
                            // A bad-key status triggers one key exchange and one resend of the
                            // same credentials. connectResponse is passed in so the retry outcome
                            // replaces this status.
                            if (connectResponse.status == AuthResult.AUTH_INVALID_JSON_OR_BAD_KEY) {
                                DebugLog.info("OM.RTNHelper", "processLoggingIn: Received AUTH_INVALID_JSON_OR_BAD_KEY, doing key exchnage and retrying pre-auth");
                                //execute key exchange and retry pre-auth
                                doKeyExchangeAndRetryPreAuth(response, header, rtnKey, credentialsLoginData, connectResponse);
                            }
                        }
                        return true;
                    } else {
                        DebugLog.error("OM.RTNHelper","processLoggingIn: No response from RTN server");
                    }
                } else {
                    DebugLog.error("OM.RTNHelper","processLoggingIn: No RTN key available");
                }
            }
        } catch (UnsatisfiedLinkError e) {
            DebugLog.error("OM.RTNHelper", "Exception: " + e.getMessage());
        } catch (Exception ex) {
            DebugLog.error("OM.RTNHelper", "Exception: " + ex.getMessage());
        } finally {
            preAuthInProgress = false;
            preAuthLock.unlock();
        }

        return sentMsg;
    }

    /**
     * Sends a single failure message carrying errorCode, SSID and AP MAC, then stores the record
     * whether or not the send succeeded. Nothing is sent or stored without the native library or a
     * header. A null errorCode throws before the store and is logged.
     */
    private Boolean processAuthFail(RtnParams response) {
        Boolean sentMsg = false;
        dialerCounter = (int) response.counter;
        // Built outside the try block because createHeader catches and logs its own exceptions.
        RTNMessageHeader header = createHeader(response);

        try {
            String newServer = getNextHostName();
            if (newServer != null){
                if(newServer.length() > 0){
                    response.deviceId = newServer;
                }
            }
            DebugLog.info("OM.RTNHelper", "ProcessAuthFail : SSID:  " + response.ssid);

            if (RTNJniHelper.libraryLoaded() && header != null) {
                String rtnMessage = jniHelper.rtnMsgAPIConnectionFailure(header,
                        response.errorCode.toString(), response.ssid,
                        response.apMac, response.deviceId);
                DebugLog.info("OM.RTNHelper", rtnMessage);
                StringBuilder svrResponse = new StringBuilder();
                sentMsg = sendDnsRequest(rtnMessage, response.retryCount, svrResponse);

                //Store the RTN record
                rtnRecordStore.writeRTNRecord(response);
            }
        } catch (UnsatisfiedLinkError e) {
            DebugLog.error("OM.RTNHelper", "Exception: " + e.getMessage());
        } catch (Exception ex) {
            DebugLog.error("OM.RTNHelper", "Exception: " + ex.getMessage());
        }

        DebugLog.info("OM.RTNHelper", "ProcessAuthFail : Completed");

        return sentMsg;
    }

    /**
     * Marks the parameters as connected before anything else, so the record later written by
     * ConnectionSuccessTask carries that flag. It sends the success message, then starts a thread
     * for storing and uploading, so this method returns without waiting for the upload.
     */
    private Boolean processConnectionSuccess(RtnParams response) {

        Boolean sentMsg = false;

        try {
            response.connected = true;
            String newServer = getNextHostName();
            if (newServer != null){
                if(newServer.length() > 0){
                    response.deviceId = newServer;
                }
            }
            DebugLog.info("OM.RTNHelper", "processConnectionSuccess : SSID:  "
                    + response.ssid);

            dialerCounter = (int) response.counter;
            RTNMessageHeader header = createHeader(response);

            if (RTNJniHelper.libraryLoaded() && header != null) {

                String rtnMessage = jniHelper.rtnMsgAPIConnectionSuccess(header,
                        response.ssid, response.apMac, response.deviceId);
                DebugLog.info("OM.RTNHelper", rtnMessage);
                StringBuilder svrResponse = new StringBuilder();
                sentMsg = sendDnsRequest(rtnMessage, response.retryCount, svrResponse);

                //Store the record and upload records in the background
                try {
                    // The task shares this response object with the new thread; it runs only when
                    // the library is loaded and the header is non-null.
                    new ExceptionThread(new ConnectionSuccessTask(this, response)).start();
                } catch (Exception e) {
                    DebugLog.error("OM.RTNHelper", e.getMessage());
                }
            }
        } catch (UnsatisfiedLinkError e) {
            DebugLog.error("OM.RTNHelper", "Exception: " + e.getMessage());
        } catch (Exception ex) {
            DebugLog.error("OM.RTNHelper", "Exception: " + ex.getMessage());
        }

        return sentMsg;
    }

    /**
     * Creates the instance on first use; the class lock is taken only while the instance is still
     * null, and the second check stops two threads that both saw null from each creating one.
     */
    public static RtnHelper getInstance() {
        if (instance == null) {
            synchronized (RtnHelper.class) {
                if (instance == null) {
                    instance = new RtnHelper();
                }
            }
        }

        return instance;
    }

    /**
     * Holds one listener only; each call replaces the previous one, so each new RtnManager takes
     * over delivery.
     */
    final void setResponseListener(ResponseListener responseObj) {
        responseListener = responseObj;
    }

    public String getNextHostName() {
        return nextHostName;
    }

    /**
     * Dispatches on the state code in usidSeed. Because the method is synchronized, only one event
     * is processed at a time on the shared instance. Unknown codes and 24 do nothing and return
     * false, as does any exception thrown inside the switch.
     */
    public synchronized Boolean rtnMessageProcessor(RtnParams response,
                                      RtnResult connectResponse) {

        Boolean sentMsg = false;
        try {
            switch (response.usidSeed) {

                case 12: // received IP address
                    DebugLog.info("OM.RTNHelper",
                            "Received ConnectionMgrState=RECEIVED_IP_ADDRESS : SSID:  " + response.ssid);
                    sentMsg = processAssociationSuccess(response, connectResponse);
                    break;

                case 20: // connected to internet
                    DebugLog.info("OM.RTNHelper",
                            "Received ConnectionMgrState=CONNECTED_TO_INTERNET : SSID:  " + response.ssid);
                    sentMsg = processConnectionSuccess(response);
                    break;

                case 24: // disconnected
                    DebugLog.info("OM.RTNHelper",
                            "Received ConnectionMgrState=DISCONNECTED : SSID:  " + response.ssid);
                    break;

                case 16: // association failed
                    DebugLog.info("OM.RTNHelper",
                            "Received ConnectionMgrState=ASSOCIATION_FAILED : SSID:  " + response.ssid);
                    //Store the RTN record
                    rtnRecordStore.writeRTNRecord(response);
                    // States 16 and 17 only store the record locally without sending a message,
                    // and report true.
                    sentMsg = true;
                    break;

                case 18: // authentication failed
                    DebugLog.info("OM.RTNHelper",
                            "Received ConnectionMgrState=AUTHENTICATION_FAILED : SSID:  " + response.ssid);
                    sentMsg = processAuthFail(response);
                    break;

                case 17: // failed to obtain IP address
                    DebugLog.info("OM.RTNHelper",
                            "Received ConnectionMgrState=FAILED_TO_OBTAIN_IP_ADDRESS : SSID:  " + response.ssid);
                    //Store the RTN record
                    rtnRecordStore.writeRTNRecord(response);
                    sentMsg = true;
                    break;

                case 22: // no network access
                    DebugLog.info("OM.RTNHelper",
                            "Received ConnectionMgrState=NO_NETWORK_ACCESS : SSID:  " + response.ssid);
                    // For state 22, and for 33, 34 and 35 below, the failure path runs but its
                    // result is not assigned, so these cases return false.
                    processAuthFail(response);
                    break;

                case 14: // logging in
                    // A null dialerId throws here, is caught below, and the method returns false
                    // without a pre-auth.
                    if (response.dialerId.equals("00000")) {
                       DebugLog.info("OM.RTNHelper",
                               "Dialer id is not available,cannot do RTN pre-auth");
                       sentMsg = false;
                    } else {
                       DebugLog.info("OM.RTNHelper",
                               "Received ConnectionMgrState=LOGGING_IN : SSID:  " + response.ssid);
                        sentMsg = processLoggingIn(response, connectResponse);
                     }
                    break;

                case 34: // service outage info
                    DebugLog.info("OM.RTNHelper",
                            "Received ConnectionMgrState=SERVICE_OUTAGE_INFO : SSID:  " + response.ssid);
                    handleServiceOutage(response);
                    break;
                case 35: // service outage, abort attempt
                    DebugLog.info("OM.RTNHelper",
                            "Received ConnectionMgrState=SERVICE_OUTAGE_ABORT_ATTEMPT : SSID:  " + response.ssid);
                    handleServiceOutage(response);
                    break;
                case 33: // not an iPass network
                    DebugLog.info("OM.RTNHelper",
                            "Received ConnectionMgrState=NOT_AN_IPASS_NETWORK : SSID:  " + response.ssid);
                    processAuthFail(response);
                    break;
                default:
                    break;
            } // end switch
        } catch (Exception ex) {
            DebugLog.error("OM.RTNHelper", "Exception: " + ex.getMessage());
        }

        return sentMsg;
    }

    /**
     * Waits for the completion of the RTN pre-auth response.
     * @param timeout - timeout value specifying for how long to
     * wait before returning to caller if lock is not available
     */
    public void waitForRTNPreAuthResponse(final int timeout){
        try{
            DebugLog.debug("OM.RTNHelper", "entered waitForRTNPreAuthResponse");

            DebugLog.debug("OM.RTNHelper", "Waiting for RTN auth response with timeout=", String.valueOf(timeout), " ms");

            if(this.preAuthLock.tryLock(timeout, TimeUnit.MILLISECONDS)){
                if(preAuthInProgress){
                    DebugLog.debug("OM.RTNHelper", "RTN pre auth attempt is still in progress..");
                }
                else{
                    DebugLog.debug("OM.RTNHelper", "RTN pre auth attempt is completed..");
                }
            }
            else{
                DebugLog.debug("OM.RTNHelper", "Unable to obtain lock, RTN pre auth is still in progress..");
            }
        }
        catch(InterruptedException ex){
            DebugLog.error("OM.RTNHelper", ex.getMessage());
        }
        catch(IllegalMonitorStateException ime){
            DebugLog.error("OM.RTNHelper", ime.getMessage());
        }
        catch(Exception ex){
            DebugLog.error("OM.RTNHelper", ex.getMessage());
        }
        finally{
            // Only unlocks if tryLock succeeded, because unlocking a ReentrantLock that this
            // thread does not hold throws IllegalMonitorStateException.
            if(this.preAuthLock.isHeldByCurrentThread()){
                this.preAuthLock.unlock();
            }
        }


        DebugLog.debug("OM.RTNHelper", "exiting waitForRTNPreAuthResponse");
    }
}
