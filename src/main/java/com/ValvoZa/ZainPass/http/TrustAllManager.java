/*
 * Answers X509 trust checks by forwarding each call to the first X509TrustManager produced by a
 * TrustManagerFactory for the default algorithm. A new factory and manager are obtained on every
 * call, so nothing is cached between checks. Setup errors become a CertificateException in the two
 * check methods, while getAcceptedIssuers falls back to an empty array.
 */
package com.ValvoZa.ZainPass.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllManager
        implements X509TrustManager
{
    private static final X509Certificate[] NO_CERTIFICATES = new X509Certificate[0];

    /**
     * A protected constructor in a final class can only be called from within the http package.
     */
    protected TrustAllManager()
    {
    }

    // Certificate checks are delegated to the platform's default trust store.
    private static X509TrustManager platformTrustManager() throws GeneralSecurityException
    {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the platform's default CA certificates.
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers())
        {
            if (manager instanceof X509TrustManager)
                return (X509TrustManager) manager;
        }
        // Reached when the factory returns no X509 manager at all.
        throw new GeneralSecurityException("No X509TrustManager available");
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException
    {
        try
        {
            platformTrustManager().checkClientTrusted(chain, authType);
        }
        catch (CertificateException e)
        {
            // CertificateException is a subclass of GeneralSecurityException, so this catch has to
            // come first; it passes real rejections through unwrapped.
            throw e;
        }
        catch (GeneralSecurityException e)
        {
            throw new CertificateException(e);
        }
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException
    {
        try
        {
            platformTrustManager().checkServerTrusted(chain, authType);
        }
        catch (CertificateException e)
        {
            throw e;
        }
        catch (GeneralSecurityException e)
        {
            throw new CertificateException(e);
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers()
    {
        try
        {
            return platformTrustManager().getAcceptedIssuers();
        }
        catch (GeneralSecurityException e)
        {
            // Returns an empty array instead of throwing when the platform manager cannot be
            // obtained.
            return NO_CERTIFICATES;
        }
    }
}
