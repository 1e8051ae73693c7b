package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for a hotspot's captive portal (WISPr / GIS gateway) and for the "am I on" probe.
 * Until the device has logged in, /amion answers 302 with a WISPAccessGatewayParam Redirect block
 * (or, for the CG captcha variant, a PreLogin block until its captcha is solved); after a login it
 * answers 200 with "AmIOn". The login URL is https, served from a second server (port from
 * -Dportal.https.port, 8443 by default) with a self-signed certificate made at start; a test
 * trusts it through {@link #certificate()}. The login checks UserName and Password against the
 * account setting and answers 50 (success, with LogoffURL), 100 (reject) or, for the pending and
 * GC captcha variants, 201 with a LoginResultsURL that answers once the result is known. The
 * captcha page (GC and CG) is a plain form asking to type a word.
 */
public final class Portal {

    /**
     * The portal variants: plain GIS, GIS answering "pending" first, GC and CG captcha, and a
     * gateway without authentication server (answers 105).
     */
    public enum Variant { GIS, PENDING, GC, CG, NO_AUTH }

    private static final String HTTP = "http://127.0.0.1:" + Integer.getInteger("standin.port", 8080);
    private static final int HTTPS_PORT = Integer.getInteger("portal.https.port", 8443);
    private static final String HTTPS = "https://127.0.0.1:" + HTTPS_PORT;

    private static X509Certificate certificate;

    // settings
    private static volatile String user = "alice@zainpass.test";
    private static volatile String password = "secret1";
    private static volatile Variant variant = Variant.GIS;
    private static volatile boolean httpsLogin = true;
    // state
    private static volatile boolean loggedIn;
    private static volatile boolean online;
    private static volatile boolean captchaSolved;
    private static volatile int captchaFailures;
    private static volatile String challenge = "";
    private static volatile int resultCode;

    private Portal() {
    }

    /** Sets the account the portal accepts. */
    public static void account(String userName, String pass) {
        user = userName;
        password = pass;
    }

    /** Whether this is the account the portal accepts (the RTN stand-in checks a pre-auth against it too). */
    static boolean accepts(String userName, String pass) {
        return user.equals(userName) && password.equals(pass);
    }

    /** Sets the portal variant; httpsLogin false announces an http login URL (a misconfigured gateway). */
    public static void variant(Variant v, boolean https) {
        variant = v;
        httpsLogin = https;
    }

    /** The device reaches the internet without a hotspot login (e.g. over mobile data): /amion answers 200. */
    public static void online(boolean reachable) {
        online = reachable;
    }

    /** Back to a plain GIS portal with the default account, nobody logged in. */
    public static synchronized void reset() {
        account("alice@zainpass.test", "secret1");
        variant(Variant.GIS, true);
        loggedIn = false;
        online = false;
        captchaSolved = false;
        captchaFailures = 0;
        resultCode = 0;
    }

    public static String loginUrl() {
        return HTTPS + "/portal/login";
    }

    public static boolean loggedIn() {
        return loggedIn;
    }

    /** The self-signed certificate of the https login server. */
    public static X509Certificate certificate() {
        return certificate;
    }

    public static void register(final StandInServer s) throws Exception {
        s.handle("/amion", new StandInServer.Endpoint() {
            public void serve(HttpExchange ex, byte[] body) throws IOException {
                if (loggedIn || online) {
                    StandInServer.reply(ex, 200, "text/html", "<html><body>AmIOn</body></html>");
                } else {
                    ex.getResponseHeaders().set("Location", HTTP + "/portal/");
                    StandInServer.reply(ex, 302, "text/html", page(variant == Variant.CG && !captchaSolved ? preLogin() : redirect()));
                }
            }
        });
        s.handle("/portal/logoff", new StandInServer.Endpoint() {
            public void serve(HttpExchange ex, byte[] body) throws IOException {
                loggedIn = false;
                captchaSolved = false;
                StandInServer.reply(ex, 200, "text/html", page(block("LogoffReply", 130, 150, "")));
            }
        });
        s.handle("/portal/captcha", new StandInServer.Endpoint() {
            public void serve(HttpExchange ex, byte[] body) throws IOException {
                if ("POST".equals(ex.getRequestMethod())) {
                    String answer = StandInServer.form(new String(body, "UTF-8")).get("answer");
                    if (challenge.length() > 0 && challenge.equalsIgnoreCase(answer)) {
                        captchaSolved = true;
                    } else {
                        captchaFailures++;
                    }
                    StandInServer.reply(ex, 200, "text/html", "<html><body>" + (captchaSolved ? "Thank you" : "Wrong, try again") + "</body></html>");
                    return;
                }
                challenge = Long.toString(new SecureRandom().nextInt(Integer.MAX_VALUE), 36);
                StandInServer.reply(ex, 200, "text/html", "<html><body><form method=\"post\" action=\"/portal/captcha\">"
                        + "Type the word <b id=\"challenge\">" + challenge + "</b> <input name=\"answer\"/>"
                        + "<input type=\"submit\"/></form></body></html>");
            }
        });
        s.handle("/portal/prelogin", new StandInServer.Endpoint() {
            public void serve(HttpExchange ex, byte[] body) throws IOException {
                StandInServer.reply(ex, 200, "text/html", page(block("PreLoginStatusReply", 140, captchaSolved ? 50 : 201,
                        "<RetryCount>" + captchaFailures + "</RetryCount>")));
            }
        });

        HttpsServer https = httpsServer();
        s.handle(https, "/portal/login", new StandInServer.Endpoint() {
            public void serve(HttpExchange ex, byte[] body) throws IOException {
                Map<String, String> form = StandInServer.form(new String(body, "UTF-8"));
                boolean ok = accepts(form.get("UserName"), form.get("Password"));
                resultCode = ok ? 50 : 100;
                if (variant == Variant.NO_AUTH) {
                    StandInServer.reply(ex, 200, "text/html", page(block("AuthenticationReply", 120, 105, "")));
                } else if (ok && (variant == Variant.PENDING || variant == Variant.GC)) {
                    String captcha = variant == Variant.GC ? "<RedirectionURL>" + HTTP + "/portal/captcha</RedirectionURL>" : "";
                    StandInServer.reply(ex, 200, "text/html", page(block("AuthenticationReply", 120, 201,
                            "<LoginResultsURL>" + HTTPS + "/portal/results</LoginResultsURL>" + captcha + "<Delay>1</Delay>")));
                } else {
                    StandInServer.reply(ex, 200, "text/html", result());
                }
            }
        });
        s.handle(https, "/portal/results", new StandInServer.Endpoint() {
            public void serve(HttpExchange ex, byte[] body) throws IOException {
                if (variant == Variant.GC && !captchaSolved) {
                    StandInServer.reply(ex, 200, "text/html", page(block("AuthenticationPollReply", 140, 201, "<Delay>1</Delay>")));
                } else {
                    StandInServer.reply(ex, 200, "text/html", result());
                }
            }
        });
    }

    /** The https server and its certificate, made once per JVM like StandInServer's own server. */
    private static HttpsServer httpsServer() throws Exception {
        synchronized (System.getProperties()) {
            Object[] kept = (Object[]) System.getProperties().get("standin.portal.https");
            if (kept == null) {
                SSLContext context = serverContext();
                HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), HTTPS_PORT), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(context));
                https.setExecutor(Executors.newCachedThreadPool());
                https.start();
                kept = new Object[] { https, certificate };
                System.getProperties().put("standin.portal.https", kept);
            }
            certificate = (X509Certificate) kept[1];
            return (HttpsServer) kept[0];
        }
    }

    /** The answer to a finished login: 50 with the logoff URL, or 100. */
    private static String result() {
        if (resultCode == 50) {
            loggedIn = true;
            return page(block("AuthenticationReply", 120, 50, "<LogoffURL>" + HTTP + "/portal/logoff</LogoffURL>"));
        }
        return page(block("AuthenticationReply", 120, 100, "<ReplyMessage>Invalid user name or password</ReplyMessage>"));
    }

    private static String redirect() {
        String login = (httpsLogin ? HTTPS : HTTP) + "/portal/login";
        return "<WISPAccessGatewayParam><Redirect><AccessProcedure>1.0</AccessProcedure>"
                + "<AccessLocation>standin-1</AccessLocation><LocationName>Stand-in hotspot</LocationName>"
                + "<LoginURL>" + login + "</LoginURL><AbortLoginURL>" + HTTP + "/portal/logoff</AbortLoginURL>"
                + "<MessageType>100</MessageType><ResponseCode>0</ResponseCode></Redirect></WISPAccessGatewayParam>";
    }

    private static String preLogin() {
        return "<WISPAccessGatewayParam><PreLogin><MessageType>100</MessageType><ResponseCode>0</ResponseCode>"
                + "<PreLoginMethod>Captcha</PreLoginMethod><PreLoginURL>" + HTTP + "/portal/captcha</PreLoginURL>"
                + "<RetryLimit>3</RetryLimit><PreLoginResultsURL>" + HTTP + "/portal/prelogin</PreLoginResultsURL>"
                + "</PreLogin></WISPAccessGatewayParam>";
    }

    private static String block(String element, int type, int code, String more) {
        return "<WISPAccessGatewayParam><" + element + "><MessageType>" + type + "</MessageType><ResponseCode>" + code
                + "</ResponseCode>" + more + "</" + element + "></WISPAccessGatewayParam>";
    }

    /** A gateway page carries its WISPr block inside an HTML comment. */
    private static String page(String wispr) {
        return "<html><head><title>Stand-in hotspot</title></head><body>Stand-in hotspot<!--\n" + wispr + "\n--></body></html>";
    }

    /** An RSA key and a self-signed certificate for 127.0.0.1, made now. */
    private static SSLContext serverContext() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        X500Principal name = new X500Principal("CN=127.0.0.1, O=Stand-in portal");
        gen.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
        gen.setIssuerDN(name);
        gen.setSubjectDN(name);
        gen.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        gen.setNotAfter(new Date(System.currentTimeMillis() + 3650L * 86400000L));
        gen.setPublicKey(pair.getPublic());
        gen.setSignatureAlgorithm("SHA256withRSA");
        gen.addExtension("2.5.29.17", false, new DERSequence(new GeneralName[] {
                new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "localhost") }));
        certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(gen.generate(pair.getPrivate()).getEncoded()));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("portal", pair.getPrivate(), "portal".toCharArray(), new X509Certificate[] { certificate });
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "portal".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
