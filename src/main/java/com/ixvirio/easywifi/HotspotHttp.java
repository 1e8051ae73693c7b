/*
 * Performs HTTP GET and form POST requests through one shared DefaultHttpClient. The client is
 * created on first use, with 10-second connect and read timeouts and automatic redirects turned
 * off. Each call returns four strings (status code, body text, request URL, Location header), or
 * null on failure. Before each request the client's https scheme is re-registered as either a
 * TrustAllSocketFactory (when reset is true) or the client's original https scheme, and GET
 * requests can also switch connection reuse off. A 302 is followed by hand, by calling
 * httpFetchUrl again on the Location target.
 */
package com.ixvirio.easywifi;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HotspotHttp {
    /**
     * The reuse strategy and https scheme are captured from the fresh client so that later calls
     * can restore them after overriding them.
     */
    private static ConnectionReuseStrategy connReuseStrategy = null;
    private static Scheme httpsScheme = null;

    private static final Object clientLock = new Object();
    private static DefaultHttpClient httpClient = null;

    /**
     * Turning off http.protocol.handle-redirects makes the client return a 302 as-is, so the fetch
     * methods decide whether to follow it. If anything here throws, the exception is only logged
     * and any fields already assigned keep their values.
     */
    private static void initClient() {
        final HttpParams params = new BasicHttpParams();
        params.setBooleanParameter("http.protocol.handle-redirects", false);
        try {
            final int timeout = 10000; // milliseconds
            HttpConnectionParams.setConnectionTimeout(params, timeout);
            // SO_TIMEOUT for time spent waiting for data to be read & acknowledged
            HttpConnectionParams.setSoTimeout(params, timeout);
            httpClient = new DefaultHttpClient(params);
            connReuseStrategy = httpClient.getConnectionReuseStrategy();
            httpsScheme = httpClient.getConnectionManager().getSchemeRegistry().get("https");
        }
        catch (Exception e) {
            Hotspot.hotspotLog("HotspotHttp", "httpFetchUrl: HttpClient exception " + e);
        }
    }

    /**
     * redirect controls whether a 302 is followed. secure turns keep-alive off, and that setting
     * stays on the shared client until the next call sets it again. reset selects the https socket
     * factory. headerNames and headerValues are paired by index.
     */
    public static String[] httpFetchUrl(String url, boolean redirect, boolean secure, boolean reset, String[] headerNames, String[] headerValues) {
        HttpResponse response;
        String responseText;
        String[] result = null;

        try {
            if (httpClient == null) {
                initClient();
            }

            if (secure) {
                httpClient.setReuseStrategy(new NoReuseStrategy());
            }
            else {
                httpClient.setReuseStrategy(connReuseStrategy);
            }

            // Registering a scheme named https replaces the earlier registration. The shared
            // client therefore keeps whichever choice the last call made, and httpPostForm works
            // the same way.
            if (reset) {
                TrustAllSocketFactory trustAllFactory;
                try {
                    trustAllFactory = new TrustAllSocketFactory();
                }
                catch (Exception e) {
                    Hotspot.hotspotLog("HotspotHttp", "TrustAll exception " + e);
                    return null;
                }
                Scheme scheme = new Scheme("https", trustAllFactory, 443);
                SchemeRegistry sr = httpClient.getConnectionManager().getSchemeRegistry();
                sr.register(scheme);
            }
            else {
                SchemeRegistry sr = httpClient.getConnectionManager().getSchemeRegistry();
                sr.register(httpsScheme);
            }

            // post holds a GET request.
            HttpGet post = new HttpGet(url);
            result = new String[4];
            if (headerNames != null) {
                for (int i = 0; i < headerNames.length; i++) {
                    post.setHeader(headerNames[i], headerValues[i]);
                }
            }

            try {
                response = httpClient.execute(post);

                // On a 302 with redirect on, the Location target is fetched with the same flags
                // and headers, and that result replaces this one. A 302 with no Location header
                // throws here, and the catch below then returns null.
                boolean flag302 = (response.getStatusLine().getStatusCode() == 302);
                if (flag302 && redirect) {
                    Header h = response.getFirstHeader("location");
                    result = httpFetchUrl(h.getValue(), redirect, secure, reset, headerNames, headerValues);
                }
                else {
                    // result[3] stays null when there is no Location header, e.g. a 200 response
                    // gives {"200", body, url, null}.
                    result[0] = Integer.toString(response.getStatusLine().getStatusCode());
                    responseText = httpGetResponseText(response);
                    result[1] = responseText;
                    result[2] = url;
                    Header header = response.getFirstHeader("location");
                    if (header != null) {
                        result[3] = header.getValue();
                    }
                }
            }
            catch (Exception e) {
                Hotspot.hotspotLog("HotspotHttp", "Exception #2 " + e);
                return null;
            }
        }
        catch (Throwable e) {
            Hotspot.hotspotLog("HotspotHttp", "Something bad " + e.toString());
            return null;
        }

        return result;
    }

    /**
     * Reads the body line by line in the platform default charset and appends "\n" after each
     * line, so a body with no trailing newline gains one. A missing entity or a read failure is
     * returned as an error text in place of the body, not thrown.
     */
    public static String httpGetResponseText(HttpResponse response) {
        String string = null;
        InputStream in = null;
        try {
            in = response.getEntity().getContent();
        }
        catch (Exception e) {
            string = "InputStream error " + e;
            return string;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            string = sb.toString();
            in.close();
        }
        catch (Exception e) {
            string = "Exception #1 " + e.toString();
        }
        return string;
    }

    /**
     * Uses the same result layout as httpFetchUrl but sends formData as the request body and keeps
     * whatever reuse strategy the last call set. Idle expired connections are closed first.
     * Failures during client setup here are not caught, so they propagate to the caller.
     */
    public static String[] httpPostForm(String url, String formData, boolean redirect, boolean reset, String[] headerNames, String[] headerValues) {
        HttpResponse response;
        String responseText;

        if (httpClient == null) {
            initClient();
        }

        ClientConnectionManager mgr = httpClient.getConnectionManager();
        mgr.closeExpiredConnections();

        if (reset) {
            TrustAllSocketFactory trustAllFactory;
            try {
                trustAllFactory = new TrustAllSocketFactory();
            }
            catch (Exception e) {
                Hotspot.hotspotLog("HotspotHttp", "TrustAll exception " + e);
                return null;
            }
            Scheme scheme = new Scheme("https", trustAllFactory, 443);
            SchemeRegistry sr = httpClient.getConnectionManager().getSchemeRegistry();
            sr.register(scheme);
        }
        else {
            SchemeRegistry sr = httpClient.getConnectionManager().getSchemeRegistry();
            sr.register(httpsScheme);
        }

        HttpPost post = new HttpPost(url);
        String[] result = new String[4];

        StringEntity se;
        try {
            // StringEntity(String) defaults to text/plain in ISO-8859-1. Any other Content-Type
            // has to come from the supplied headers.
            se = new StringEntity(formData);
        }
        catch (Exception e) {
            Hotspot.hotspotLog("HotspotHttp", "Exception #3 " + e);
            return null;
        }

        if (headerNames != null) {
            for (int i = 0; i < headerNames.length; i++) {
                post.setHeader(headerNames[i], headerValues[i]);
            }
        }
        post.setEntity(se);

        try {
            response = httpClient.execute(post);

            boolean flag302 = (response.getStatusLine().getStatusCode() == 302);
            if (flag302 && redirect) {
                Header h = response.getFirstHeader("location");
                // A redirect is followed as a GET with secure set to true, so connection reuse
                // stays off until a later httpFetchUrl call changes it.
                result = httpFetchUrl(h.getValue(), redirect, true, reset, headerNames, headerValues);
            }
            else {
                result[0] = Integer.toString(response.getStatusLine().getStatusCode());
                responseText = httpGetResponseText(response);
                result[1] = responseText;
                result[2] = url;
                Header header = response.getFirstHeader("location");
                if (header != null) {
                    result[3] = header.getValue();
                }
            }
        }
        catch (Exception e) {
            Hotspot.hotspotLog("HotspotHttp", "Exception #4 " + e);
            return null;
        }

        return result;
    }
}
