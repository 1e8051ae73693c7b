/*
 * Adapts a JSSE SSLSocketFactory to Apache HttpClient's SSLSocketFactory and adds a host name
 * check. The delegate creates the sockets. connectSocket binds, connects with the timeouts from
 * HttpParams and then verifies the certificate against the requested host. The layered
 * createSocket verifies after wrapping an existing socket. The verifier starts as
 * BrowserCompatHostnameVerifier and can be swapped with setHostnameVerifier.
 */
package com.ValvoZa.ZainPass.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.HostNameResolver;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class HostnameVerifyingSocketFactory extends SSLSocketFactory{

	private X509HostnameVerifier hostnameVerifier;
	private final javax.net.ssl.SSLSocketFactory delegate;
	private final HostNameResolver hostResolver = null;
	
	public HostnameVerifyingSocketFactory(javax.net.ssl.SSLSocketFactory sslSocketFactory) throws KeyManagementException, 
								KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		super((KeyStore)null);
		
		delegate = sslSocketFactory;
		hostnameVerifier = new BrowserCompatHostnameVerifier();
	}
	
	public final Socket connectSocket(Socket socket, 
							  String host, 
							  int port,
							  InetAddress localAddress,
							  int localPort,
							  HttpParams params
							 ) throws IOException {
		SSLSocket sslSocket1;
		if(host == null) {
			throw new IllegalArgumentException("Target host may not be null.");
		}
		if(params == null) {
			throw new IllegalArgumentException("Parameters may not be null.");
		}
		// A caller-supplied socket is reused and must already be an SSLSocket, otherwise the cast
		// throws ClassCastException.
		if(socket != null)
			sslSocket1 = (SSLSocket)socket;
		else
			sslSocket1 = (SSLSocket)createSocket();
		
		// Binds locally only when an address or a positive port is given; a negative port is
		// clamped to 0. For example, an address with port -1 binds to port 0, and the system picks
		// a free port.
		if(localAddress != null || localPort > 0) {
			if(localPort < 0)
				localPort = 0;
			
			SocketAddress socketAddress1 = new InetSocketAddress(localAddress, localPort);
			sslSocket1.bind(socketAddress1);
		}
		
		int connectTimeout = HttpConnectionParams.getConnectionTimeout(params);
		
		int soTimeout = HttpConnectionParams.getSoTimeout(params);
		
		SocketAddress socketAddress;
		if(hostResolver != null)
			socketAddress = new InetSocketAddress(hostResolver.resolve(host), port);
		else
			socketAddress = new InetSocketAddress(host, port);
		
		// A connect timeout of 0 means no limit; the read timeout is applied only once the
		// connection is established.
		sslSocket1.connect(socketAddress, connectTimeout);
		sslSocket1.setSoTimeout(soTimeout);
		try
        {
            // Checks the peer certificate against the host name as the caller gave it, not the
            // resolved address; a mismatch throws an IOException.
            hostnameVerifier.verify(host, sslSocket1);
        }
        catch(IOException e)
        {
            try
            {
                // Close failures are ignored so that the verification exception, not a close
                // error, reaches the caller.
                sslSocket1.close();
            }
            catch(Exception ignored) { }
            throw e;
        }
        return sslSocket1;
	 }
	 
	public final Socket createSocket() throws IOException {
		return delegate.createSocket();
	}

    /**
     * Layers TLS over an already connected socket, such as a proxy tunnel, and checks the host
     * name before returning it.
     */
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
    {
        SSLSocket sslSocket = (SSLSocket)delegate.createSocket(socket, host, port, autoClose);
        hostnameVerifier.verify(host, sslSocket);
        return sslSocket;
    }

    public final X509HostnameVerifier getHostnameVerifier()
    {
        return hostnameVerifier;
    }

	/**
	 * Returns true for any open SSLSocket and throws IllegalArgumentException for a null, non-SSL
	 * or closed socket, so it never returns false.
	 */
	public final boolean isSecure(Socket socket) {
		if(socket == null)
        {
            throw new IllegalArgumentException("Socket may not be null.");
        }
		
        if(!(socket instanceof SSLSocket))
        {
            throw new IllegalArgumentException("Socket not created by this factory.");
        }
        if(socket.isClosed())
        {
            throw new IllegalArgumentException("Socket is closed.");
        } else
        {
            return true;
        }
	}

	public final void setHostnameVerifier(X509HostnameVerifier x509hostnameverifier) {
		hostnameVerifier = x509hostnameverifier;
	}
}
