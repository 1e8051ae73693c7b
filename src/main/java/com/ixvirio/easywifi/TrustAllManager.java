/*
 * An X509 trust manager whose check methods return without throwing, so any client or server
 * certificate chain is accepted. getAcceptedIssuers returns null instead of an array.
 */
package com.ixvirio.easywifi;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public final class TrustAllManager implements X509TrustManager {

    public TrustAllManager() {
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
    }
    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) {
    }
    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return null;
    }

}
