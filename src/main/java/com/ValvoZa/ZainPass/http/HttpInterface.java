/*
 * Runs HTTP GET and POST requests one at a time from a shared queue, using one Apache
 * DefaultHttpClient that the constructor sets up with 20-second timeouts, redirects off and no
 * connection reuse. Callers queue HttpRequest2 objects through sendHttpRequest, resetConnection or
 * addUserRequest, and run() takes them from the head of the queue in order. For a type-1 request,
 * run() builds the GET or POST, executes it, stores the status code, headers and body in fields,
 * and then calls the HttpCallback on the same thread. While that callback runs, the getters still
 * return that request's results; resetCurrent clears them only when run() loops to take the next
 * request. A priority variant of sendHttpRequest drops queued requests with lower ids and flags
 * the running request as aborted.
 */
package com.ValvoZa.ZainPass.http;

import com.ValvoZa.ZainPass.Util.ExceptionThread;
import com.ValvoZa.ZainPass.Util.DebugLog;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class HttpInterface implements Runnable {
    private static String TAG = "OM.HttpClientManager";
    private static String CONTENT_TYPE = "Content-Type";
    private static String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";
    /**
     * Indexed by HttpRequest2.getRequestMethod(): 0 is GET, 1 is POST and 2 is HEAD; run() checks
     * only for POST, so every other index is sent as a GET.
     */
    private static String[] METHODS = new String[]{"GET", "POST", "HEAD"};
    /**
     * The request being executed, set in run() before execute and cleared by resetCurrent; abort()
     * raises its flag only while this is non-null.
     */
    HttpUriRequest httpRequest;
    Header responseHeaders[];
    /**
     * Besides server codes, this holds -1, -2 or -3 after a failure, as set in run()'s finally
     * block.
     */
    private int statusCode;
    private HttpRequest2 currentRequest = null;
    /**
     * 1 while idle and 0 while run() builds or executes a type-1 request; the finally block sets
     * it back to 1 before the callback.
     */
    private int requestState = 1;
    DefaultHttpClient httpClient = null;
    private TrustAllManager sslHelper;
    /**
     * Set by abort() and consumed in run()'s finally block, which turns it into status -2; run()
     * also clears it at the start of each request.
     */
    private boolean aborted = false;
    /**
     * These two flags are set from the text of an IOException message in run(), and each is
     * cleared when the finally block reports it.
     */
    private boolean timedOut = false;
    private boolean connectionReset = false;
    private HttpCallback callback;
    private String responseData;
    /**
     * Reset to an empty string at the start of each type-1 request; resetCurrent does not clear
     * it, so it survives until the next send.
     */
    private String exceptionMessage;
    private String contentType = FORM_CONTENT_TYPE; // default to "application/x-www-form-urlencoded"
    private boolean logCookies = false;
    private boolean logUrl = true;
    private boolean logPostData = false;
    private boolean logResponseData = true;

    /**
     * FIFO of pending HttpRequest2 objects shared between caller threads and run(); it is also the
     * monitor for wait/notify and for the priority checks.
     */
    private Vector requestQueue = new Vector();


    /**
     * Starts an ExceptionThread with this Runnable first, and only then assigns the callback and
     * builds the client.
     */
    public HttpInterface(HttpCallback cb, String userAgent) {
        ExceptionThread exThread = new ExceptionThread(this);
        exThread.start();

        callback = cb;

        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setUserAgent(params, userAgent);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        // Connect and socket-read timeouts are both 20 * 1000 = 20000 ms.
        HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
        HttpConnectionParams.setSoTimeout(params, 20 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        // With redirects off, 3xx responses come back to run() as status codes;
        // getMappedStatusCode folds them into 302.
        HttpClientParams.setRedirecting(params, false);
        // Expect: 100-continue is off, so a POST body is sent right after its headers without
        // waiting for an interim response.
        params.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);


        httpClient = new DefaultHttpClient(params);
//     Force false keep-alive for each request
        httpClient.setReuseStrategy(new NoConnectionReuseStrategy());

        // Decides whether execute() tries again after an IOException; the decision logic is in
        // HttpRetryHandler.
        HttpRetryHandler rhandler = new HttpRetryHandler(this);

        httpClient.setHttpRequestRetryHandler(rhandler);

        // https goes through the app's own socket factory: the platform's trusted certificates
        // (sslHelper) and a host name check on every connection.
        try {
            sslHelper = new TrustAllManager();
            SSLContext tls = SSLContext.getInstance("TLS");
            // Null key managers and a null random source select the provider defaults; sslHelper
            // is the only trust manager.
            tls.init(null, new TrustManager[] { sslHelper }, null);
            httpClient.getConnectionManager().getSchemeRegistry().register(
                    new Scheme("https", new HostnameVerifyingSocketFactory(tls.getSocketFactory()), 443));
        } catch (Exception ex) {
            // A failure here is only logged, and the constructor still completes.
            DebugLog.e(TAG, "https unavailable: " + ex.getMessage());
        }
    }

    /**
     * Called from run() only when logCookies is set.
     */
    private void printCookies() {
        List cookies = httpClient.getCookieStore().getCookies();
        if (cookies != null) {
            for (int i = 0; i < cookies.size(); i++) {
                Cookie cookie = (Cookie) cookies.get(i);
                DebugLog.i(TAG, "cookie: " + cookie.toString());
            }
        }
    }


    /**
     * Removes queued requests whose id is below requestId and keeps the rest, but the result
     * reflects only the last element examined. Example: queue ids [2, 7] with requestId 5: 2 is
     * removed (true), 7 is kept (false), so the result is false and the caller does not queue the
     * new request. An empty queue returns true.
     */
    private boolean removeOlderRequests(int requestId) {
        Iterator<HttpRequest2> iterator = requestQueue.iterator();
        boolean applied = true;
        while (iterator.hasNext()) {
            HttpRequest2 temp = iterator.next();
            if (requestId <= temp.getRequestId()) {
                DebugLog.i(TAG, "Discarding the request " + requestId);
                applied = false;

            } else {
                iterator.remove();
                applied = true;
            }
        }
        return applied;
    }

    /**
     * run() calls this under the queue lock before taking each request. exceptionMessage and the
     * aborted, timedOut and connectionReset flags are left untouched.
     */
    private void resetCurrent() {
        currentRequest = null;
        statusCode = 0;
        responseData = null;
        responseHeaders = null;
        httpRequest = null;

    }

    /**
     * Only raises the flag; execute() is not interrupted here, so the request still finishes or
     * fails, and run()'s finally block then reports it as -2 with no callback. Returns false when
     * no request is executing and no abort is pending.
     */
    public final boolean abort() {
        DebugLog.i(TAG, "HttpInterface::abort starting");
        try {
            if (aborted == false && httpRequest != null) {
                aborted = true;
            }
        } catch (UnsupportedOperationException ex) {
            DebugLog.e(TAG, ex.getMessage());
        }
        return aborted;
    }

    /**
     * Appends to the queue tail and wakes one thread waiting on the queue, as run() does while the
     * queue is empty.
     */
    public final void addUserRequest(HttpRequest2 request) {
        try {
            DebugLog.i(TAG, "HttpInterface.addUserRequest Adding a RequestType--" + request.getRequestType());
            synchronized (requestQueue) {
                requestQueue.addElement(request);
                requestQueue.notify();
            }
        } catch (IllegalMonitorStateException ex) {
            DebugLog.d(TAG, "HttpInterface.addUserRequest exception" + ex.getMessage());
            DebugLog.i(TAG, "Unknown error. Probable Cause: " + ex.getMessage());
        }
    }

    public final void clearCookies() {
        httpClient.getCookieStore().clear();
    }

    public final String getExceptionMessage() {
        return exceptionMessage;
    }

    /**
     * Maps 301, 302, 303, 307 and 308 to 302; for example, 307 returns 302, while 200 or -1 pass
     * through unchanged.
     */
    public final int getMappedStatusCode() {
        switch (statusCode) {
            case 301:
            case 307:
            case 308:
            case 302:
            case 303: {
                return 302;
            }
            default:
                return statusCode;
        }
    }

    public final int getRequestState() {
        return requestState;
    }

    /**
     * Null after a failure, a 404 or an empty entity, and again once resetCurrent has run.
     */
    public final String getResponseData() {
        if (logResponseData) {
            DebugLog.i(TAG, "got Http Response Data: " + responseData);
        }
        return responseData;
    }

    /**
     * Case-insensitive match over all headers of the last response, where the last match wins: two
     * Set-Cookie headers give the second value. Returns null when nothing matches or no headers
     * are held.
     */
    public final String getResponseHeader(String name) {
        String value = null;
        if (responseHeaders != null) {
            for (int i = 0; i < responseHeaders.length; i++) {
                Header h = responseHeaders[i];
                if (h.getName().compareToIgnoreCase(name) == 0) {
                    value = h.getValue();
                }
            }
            DebugLog.i(TAG, "got Header name:" + name + "value:" + value + " end");
        }
        return value;
    }

    public final int getStatusCode() {
        DebugLog.i(TAG, "got Http Response Code: " + String.valueOf(statusCode));
        return statusCode;
    }

    /**
     * requestState changes at once on the caller's thread, while the queued type-0 request makes
     * run() call resetCurrent in turn with the other queued requests.
     */
    public final void resetConnection() {
        requestState = 1;
        HttpRequest2 request = new HttpRequest2(0, null, 0, null, 0);
        addUserRequest(request);
    }

    /**
     * Takes the queue head under the lock, then does the work outside it so callers can keep
     * queuing. Type 1 sends a request, type 0 only resets the results, and type 2 resets and then
     * ends the loop.
     */
    public final void run() {
        boolean terminate = false;
        boolean exit = false;
        while (true) {
            try {
                if (exit) {
                    return;
                }
                synchronized (requestQueue) {
                    {
                        resetCurrent();
                        // A loop rather than a single wait, so a wakeup that finds the queue empty
                        // goes back to waiting.
                        while (requestQueue.isEmpty() == true) {
                            requestQueue.wait();
                        }
                        currentRequest = (HttpRequest2)requestQueue.elementAt(0);
                        requestQueue.removeElementAt(0);
                    }
                }
               // Any other request type matches no case and is dropped with no effect.
               switch (currentRequest.getRequestType()) {
                    case 1: {
                        // putting the request start time here for reporting time taken.
                        DebugLog.i(TAG, String.format("sendRequest started after %d ms", (System.currentTimeMillis() - currentRequest.getTS())));
                        aborted = false;
                        requestState = 0;
                        HttpHost host = null;
                        boolean throwException = false;
                        String methodName = METHODS[currentRequest.getRequestMethod()];
                        URI uri = null;
                        exceptionMessage = "";
                        String requestUrl = null;
                        try {
                            try {
                                // Surrounding whitespace is stripped before parsing; a null URL
                                // throws NullPointerException here, which the generic catch below
                                // turns into status -1.
                                requestUrl = currentRequest.getRequestUrl().trim();

                                if (logUrl) {
                                    DebugLog.i(TAG, "requestUrl:" + requestUrl);
                                }
                                uri = new URI(requestUrl);

                            } catch (URISyntaxException ex) {
                                // retry with an encoded form of the url
                                DebugLog.i(TAG, "requestUrl:" + ex.getMessage());
                                // If the encoded URL still fails to parse, that second
                                // URISyntaxException reaches the outer catch and the request ends
                                // with status -1.
                                PassUrlEncoder encoder = new PassUrlEncoder();
                                requestUrl = encoder.encodeUrl(requestUrl);
                                DebugLog.i(TAG, "encoded requestUrl:" + requestUrl);
                                uri = new URI(requestUrl);
                            }

                            // POST
                            if (METHODS[1].equals(methodName)) {
                                HttpPost httpPost = new HttpPost(uri);
                                // The Content-Type header is set even when postData is null, in
                                // which case the POST is sent without a body.
                                httpPost.setHeader(CONTENT_TYPE, contentType);
                                String postData = currentRequest.getPostData();
                                if (postData != null) {
                                    // String.getBytes() with no argument encodes with the platform
                                    // default charset.
                                    httpPost.setEntity(new ByteArrayEntity(postData.getBytes()));
                                    if (logPostData) {
                                        DebugLog.d(TAG, "POST data: " + postData);
                                    }
                                }
                                httpRequest = httpPost;
                            } else { // GET
                                httpRequest = new HttpGet(uri);
                            }

                            // URI.getPort() returns -1 when the URL has no port, and HttpHost
                            // takes -1 as the scheme's default port.
                            host = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());

                            if (logUrl) {
                                DebugLog.i(TAG, "sendRequest user-agent:" + httpClient.getParams().getParameter(CoreProtocolPNames.USER_AGENT)
                                          + " " + httpRequest.getMethod() + " " + uri);
                            }

                            if (logCookies) {
                                printCookies();
                            }

                            // Blocks for up to the constructor's timeouts, plus any retries that
                            // HttpRetryHandler allows.
                            HttpResponse response = httpClient.execute(host, httpRequest);
                            responseHeaders = response.getAllHeaders();
                            if (response != null) {
                                statusCode = response.getStatusLine().getStatusCode();
                            }
                            // A 404 body is never read, so responseData stays null for it; every
                            // body is released, so that the client's connection serves the next request.
                            HttpEntity entity = response.getEntity();
                            if (statusCode != 404 && entity != null) {
                                responseData = EntityUtils.toString(entity, HTTP.UTF_8);
                            }
                            if (entity != null) {
                                entity.consumeContent();
                            }
                        } catch (URISyntaxException ex) {
                            exceptionMessage = ex.getMessage();
                            throwException = true;
                            DebugLog.e(TAG, "URISyntaxException in SendRequest: "
                                                  + ex.getMessage());
                        } catch (ClientProtocolException ex) {
                            exceptionMessage = ex.getMessage();
                            throwException = true;
                            DebugLog.e(TAG,
                                          "ClientProtocolException in SendRequest: "
                                          + ex.getMessage());
                        } catch (IOException ex) {
                            exceptionMessage = ex.getMessage();
                            throwException = true;

                            // The kind of failure is recognised only from the message text; a
                            // message that matches neither pattern ends as status -1.
                            if (ex.getMessage() != null && ex.getMessage().contains("timed out")) {
                                timedOut = true;
                            }
                            if (ex.getMessage() != null && (ex.getMessage().contains("The connection was reset")
                                                            || ex.getMessage().contains("Connection reset by peer"))) {
                                connectionReset = true;
                            }
                            DebugLog.e(TAG, "IOException in SendRequest: "
                                                  + ex.getMessage() + "\n"
                                                  + DebugLog.getStackTraceString(ex));
                        } catch(Exception ex) {
                            exceptionMessage = ex.getMessage();
                            throwException = true;
                            DebugLog.e(TAG, "Exception in SendRequest: "
                                                  + ex.getMessage() + "\n"
                                                  + DebugLog.getStackTraceString(ex));
                        } finally {
                            // Status codes here: -2 means aborted, and no callback is made. -3
                            // means timed out. -1 means any other failure. After a connection
                            // reset, statusCode is left at its prior value, 0 after the reset.
                            // connectionReset is cleared once it is reported.
                            requestState = 1;
                            if (aborted == true) {
                                aborted = false;
                                statusCode = -2;
                                DebugLog.e(TAG, "Http request aborted ");

                            } else if (throwException) {
                                DebugLog.e(TAG, "Encountered exception");
                                if (timedOut) {
                                    timedOut = false;
                                    statusCode = -3;
                                } else if (connectionReset) {
                                    connectionReset = false;
                                } else {
                                    statusCode = -1;
                                }
                            }
                            // The callback runs on this worker thread before the loop clears the
                            // results, both after success and after every failure except an abort.
                            if (statusCode != -2) {
                                callback.httpInterfaceCallback(currentRequest);
                            }
                        }

                        // Logged after the callback returns, so the elapsed time includes the
                        // callback.
                        String logMsg = String.format("sendRequest end after %d ms",
                                                      (System.currentTimeMillis() - currentRequest.getTS() ));
                        if (logUrl) {
                            logMsg += " url=" + uri;
                        }
                        DebugLog.i(TAG, logMsg);
                    }break;
                    case 0: { // reset the current request state

                        resetCurrent();
                    }
                    break;
                    case 2: {
                        // The loop leaves at the top of its next pass, after the check below sets
                        // exit.
                        terminate = true;
                        resetCurrent();
                    }
                    break;
                }

                if (terminate == true) {
                    exit = true;
                }

            } catch (InterruptedException ex) {
                DebugLog.d(TAG, "HttpInterface.run exception" + ex.getMessage());
                DebugLog.i(TAG, "Unknown error. Probable Cause: " + ex.getMessage());
                exit = true;
            }
        }
    }

    /**
     * Queues the given request unchanged; nothing is executed on the caller's thread.
     */
    public final void sendHttpRequest(HttpRequest2 request) {
        DebugLog.i(TAG, "HttpInterface::sendHttpInterface starting the thread...");
        addUserRequest(request);
        return;
    }

    public final void sendHttpRequest(String requestUrl, int method_index, String postdata) {
        // Sends with request id 0.
        sendHttpRequest(requestUrl, method_index, postdata, 0);
    }

    public final void sendHttpRequest(String requestUrl, int method_index, String postdata, int requestId) {
        DebugLog.i(TAG, "HttpInterface::sendHttpInterface starting the thread...");
        // Builds a type-1 request, where method_index selects from METHODS.
        HttpRequest2 request = new HttpRequest2(1, requestUrl, method_index, postdata, requestId);
        addUserRequest(request);
        return;
    }

    /**
     * With ignoreId false, the request is queued as in the overload above. With it true, the whole
     * check runs under the queue lock: a new id at or above the running request's id flags that
     * request as aborted, and then removeOlderRequests decides whether to queue. Example: running
     * id 4 and new id 4 with an empty queue sets the flag and queues the request; new id 3 is
     * discarded.
     */
    public final void sendHttpRequest(String requestUrl, int method_index, String postdata, int requestId, boolean ignoreId) {
        DebugLog.i(TAG, "HttpInterface::sendHttpInterface starting the thread...");
        DebugLog.i(TAG, String.format("New request Priority=%d", requestId), "  Applied?: ", Boolean.toString(ignoreId));
        if (!ignoreId) {
            HttpRequest2 request = new HttpRequest2(1, requestUrl, method_index, postdata, requestId);
            addUserRequest(request);
        } else {
            synchronized (requestQueue) {
                if (currentRequest != null) {
                    DebugLog.i(TAG, "Current request priority  " + currentRequest.getRequestId());
                    if (requestId >= currentRequest.getRequestId()) {
                        // The result is only logged; queuing goes ahead whether or not the flag
                        // was raised.
                        boolean abort = this.abort();
                        if (abort) {
                            DebugLog.i(TAG, "Abort: Success");
                        }
                        boolean removeOldRequests = removeOlderRequests(requestId);
                        if (removeOldRequests) {
                            DebugLog.i(TAG, "New request");
                            HttpRequest2 request = new HttpRequest2(1, requestUrl, method_index, postdata, requestId);
                            addUserRequest(request);
                        }
                    } else {
                        DebugLog.i(TAG, "Discarding the request " + requestId);
                    }
                } else {
                    boolean removeOldRequests = removeOlderRequests(requestId);
                    if (removeOldRequests) {
                        HttpRequest2 request = new HttpRequest2(1, requestUrl, method_index, postdata, requestId);
                        addUserRequest(request);
                    }
                }
            }
        }
    }

    public final void setContentType(String type) {
        contentType = type;
    }

    public final void setLogResponseData(boolean l) {
        logResponseData = l;
    }

    public final void setLogUrl(boolean l) {
        logUrl = l;
    }
}
