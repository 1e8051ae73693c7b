/*
 * An Apache SSLSocketFactory subclass that creates its sockets through a JSSE socket factory. That
 * factory comes from a TLS SSLContext initialized with null key managers, trust managers and
 * random source, which selects the platform defaults. Sockets layered over an existing connection
 * are checked with the browser-compatible hostname verifier before they are returned.
 */
package com.ixvirio.easywifi;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class TrustAllSocketFactory extends SSLSocketFactory {

    private javax.net.ssl.SSLSocketFactory delegate;

    public TrustAllSocketFactory() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException  {
        // The superclass is built with a null keystore. Both socket-creation overrides below go to
        // the delegate instead.
        super((KeyStore)null);
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            delegate = sslContext.getSocketFactory();
            setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        }
        catch (Exception e) {
        }
    }
    @Override
    public final Socket createSocket() throws IOException {
        return delegate.createSocket();
    }
    @Override
    public final Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        Socket sslSocket = delegate.createSocket(s, host, port, autoClose);
        // The verifier throws an IOException when the host does not match the certificate, so the
        // socket is returned only after the host passes the check.
        getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
        return sslSocket;
    }

}
