package com.ValvoZa.ZainPass.cert;

import android.content.Context;
import android.content.SharedPreferences;

import com.ValvoZa.ZainPass.Util.DebugLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Keeps the CA certificates that profiles ship for EAP networks. Each registered certificate is
 * copied into the app's own store (app_certs/&lt;uname&gt;.crt); where the platform offers its
 * credential storage (the "AndroidCAStore" key store) a certificate counts as installed once it is
 * there, and is pending until then. On a host without that store the app's own copy is used.
 */
public final class CertManager {
    private static final String TAG = "OM.CertManager";
    private static final String PREFS = "cert_manager";
    private static final String KEY_PENDING = "pending";

    private static CertManager instance;

    private Context context;
    private File storeDir;
    private final Set<String> pending = new TreeSet<String>();

    private CertManager() {
    }

    public static synchronized CertManager getInstance() {
        if (instance == null) {
            instance = new CertManager();
        }
        return instance;
    }

    public synchronized void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        storeDir = context.getDir("certs", Context.MODE_PRIVATE);
        pending.clear();
        for (String uname : prefs().getString(KEY_PENDING, "").split("\n")) {
            if (uname.length() > 0) {
                pending.add(uname);
            }
        }
        DebugLog.i(TAG, "initialized, pending certificates: " + pending.size());
    }

    /**
     * Reads a certificate file (PEM or DER); the uname is the file name without its extension.
     * Returns null when the file does not exist; an unreadable file throws IOException.
     */
    public static Certificate getKey(File file) throws IOException {
        if (!file.isFile()) {
            return null;
        }
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            return new Certificate(unameOf(file), x509);
        } catch (CertificateException e) {
            throw new IOException("invalid certificate " + file.getName() + ": " + e.getMessage());
        } finally {
            in.close();
        }
    }

    /**
     * Copies every certificate file of dir into the app's store and queues the ones the platform
     * credential storage does not hold yet.
     */
    public synchronized void registerCertDirForInstall(File dir) {
        File[] files = dir.listFiles();
        if (storeDir == null || files == null) {
            DebugLog.i(TAG, "no certificates to register in " + dir);
            return;
        }
        for (File file : files) {
            try {
                Certificate cert = getKey(file);
                if (cert == null) {
                    continue;
                }
                FileOutputStream out = new FileOutputStream(storeFile(cert.getUname()));
                try {
                    out.write(cert.getX509().getEncoded());
                } finally {
                    out.close();
                }
                if (!isInstalled(cert.getX509())) {
                    pending.add(cert.getUname());
                }
                DebugLog.i(TAG, "registered " + cert);
            } catch (Exception e) {
                DebugLog.w(TAG, "skipping " + file.getName() + ": " + e.getMessage());
            }
        }
        savePending();
    }

    /**
     * True while a registered certificate still waits to be installed into the platform store.
     */
    public synchronized boolean needToInstallCerts() {
        for (Iterator<String> it = pending.iterator(); it.hasNext();) {
            X509Certificate x509 = load(it.next());
            if (x509 == null || isInstalled(x509)) {
                it.remove();
            }
        }
        savePending();
        return !pending.isEmpty();
    }

    /**
     * The registered certificates still waiting for the platform store, for the installer screen.
     */
    public synchronized List<Certificate> getPendingCerts() {
        List<Certificate> certs = new ArrayList<Certificate>();
        for (String uname : pending) {
            X509Certificate x509 = load(uname);
            if (x509 != null) {
                certs.add(new Certificate(uname, x509));
            }
        }
        return certs;
    }

    /**
     * The value for the EAP ca_cert field of a certificate that is installed and within its
     * validity dates ("keystore://CACERT_&lt;uname&gt;" from the platform store, else the path of
     * the app's copy); null when it is unknown, not installed, expired or not yet valid.
     */
    public synchronized String getValidCertUname(Certificate cert) {
        if (cert == null || cert.getUname() == null) {
            return null;
        }
        X509Certificate x509 = cert.getX509() != null ? cert.getX509() : load(cert.getUname());
        if (x509 == null) {
            DebugLog.i(TAG, "certificate not found: " + cert.getUname());
            return null;
        }
        try {
            x509.checkValidity();
        } catch (CertificateException e) {
            DebugLog.i(TAG, "certificate not valid now: " + cert.getUname() + " " + e.getMessage());
            return null;
        }
        KeyStore system = systemStore();
        if (system == null) {
            return storeDir != null ? storeFile(cert.getUname()).getAbsolutePath() : null;
        }
        return isInstalled(x509) ? "keystore://CACERT_" + cert.getUname() : null;
    }

    private static String unameOf(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private File storeFile(String uname) {
        return new File(storeDir, uname + ".crt");
    }

    private X509Certificate load(String uname) {
        if (storeDir == null) {
            return null;
        }
        try {
            Certificate cert = getKey(storeFile(uname));
            return cert != null ? cert.getX509() : null;
        } catch (IOException e) {
            DebugLog.w(TAG, e.getMessage());
            return null;
        }
    }

    /** The platform's CA credential storage, or null where the host has none. */
    private static KeyStore systemStore() {
        try {
            KeyStore store = KeyStore.getInstance("AndroidCAStore");
            store.load(null, null);
            return store;
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isInstalled(X509Certificate x509) {
        KeyStore store = systemStore();
        if (store == null) {
            return true;
        }
        try {
            return store.getCertificateAlias(x509) != null;
        } catch (Exception e) {
            return false;
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void savePending() {
        if (context == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String uname : pending) {
            sb.append(uname).append('\n');
        }
        prefs().edit().putString(KEY_PENDING, sb.toString()).commit();
    }
}
