package com.ValvoZa.ZainPass.cert;

import java.security.cert.X509Certificate;

/**
 * A CA certificate known by its unique name (uname), the form stored in the network directory;
 * certificates read from a file also carry the parsed X.509 data.
 */
public final class Certificate {
    private final String uname;
    private final X509Certificate x509;

    public Certificate(String uname) {
        this(uname, null);
    }

    Certificate(String uname, X509Certificate x509) {
        this.uname = uname;
        this.x509 = x509;
    }

    public String getUname() {
        return uname;
    }

    public X509Certificate getX509() {
        return x509;
    }

    /**
     * The string the directory stores for this certificate; new Certificate(s) names it again.
     */
    public String toCanonicalString() {
        return uname;
    }

    @Override
    public String toString() {
        return x509 != null ? uname + " (" + x509.getSubjectX500Principal().getName() + ")" : uname;
    }
}
