package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.nist.NISTNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.TXTRecord;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the RTN server: a DNS responder on 127.0.0.1, UDP port from the system property
 * "standin.dnsport" (8053 by default, the app's R.string.server_rtn_dns_resolver), authoritative for
 * the zone rtn.localhost, plus the HTTP ECDH key exchange (/rtn/keyexchange) and the CDB record upload
 * (/rtn/cdb). Query names are the RTN messages as the RTNJniHelper stand-in builds them; answers are TXT
 * "action;data;nextHostName" (AuthResult codes). Keys are agreed on NIST P-521 (ECDH, SHA-256 of the
 * 66-byte secret) and kept per header meta (the dialer ID). A pre-auth is AES-CBC decrypted with that key:
 * AUTH_INVALID_JSON_OR_BAD_KEY when it cannot be, else AUTH_SUCCESS when it names the user and password
 * of the account that the Portal stand-in accepts (AUTH_REJECTED otherwise). A connect attempt from an access point marked foreign is answered
 * NOT_AN_IPASS_NETWORK, others OK; the other reports are recorded and answered OK.
 */
public final class Rtn {

    static final String ZONE = "rtn.localhost.";
    private static final X9ECParameters CURVE = NISTNamedCurves.getByName("P-521");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());

    private static final Map<String, byte[]> keys = new HashMap<String, byte[]>();
    private static final List<String> messages = new ArrayList<String>();
    private static final List<String> records = new ArrayList<String>();
    private static final Set<String> foreignAccessPoints = new HashSet<String>();

    private Rtn() {
    }

    public static void register(StandInServer s) throws IOException {
        s.handle("/rtn/keyexchange", new StandInServer.Endpoint() {
            public void serve(HttpExchange exchange, byte[] body) throws IOException {
                JSONObject json = (JSONObject) JSONValue.parse(jsonField(body));
                String[] server = agree((String) json.get("Meta"), Hex.decode((String) json.get("X")), Hex.decode((String) json.get("Y")));
                StandInServer.reply(exchange, 200, "application/json", "{\"X\":\"" + server[0] + "\",\"Y\":\"" + server[1] + "\"}");
            }
        });
        s.handle("/rtn/cdb", new StandInServer.Endpoint() {
            public void serve(HttpExchange exchange, byte[] body) throws IOException {
                Object json = JSONValue.parse(jsonField(body));
                if (!(json instanceof JSONObject) || !(((JSONObject) json).get("Updates") instanceof JSONArray)) {
                    StandInServer.reply(exchange, 400, "text/plain", "no Updates");
                    return;
                }
                synchronized (Rtn.class) {
                    for (Object record : (JSONArray) ((JSONObject) json).get("Updates"))
                        records.add(JSONValue.toJSONString(record));
                }
                StandInServer.reply(exchange, 200, "text/plain", "");
            }
        });
        // The socket is kept for the whole JVM (system property), like StandInServer's server: a later
        // Robolectric sandbox answers through its own Rtn class.
        synchronized (System.getProperties()) {
            System.getProperties().put("standin.rtn.answer", new java.util.function.UnaryOperator<byte[]>() {
                public byte[] apply(byte[] query) {
                    try {
                        return answer(new Message(query)).toWire(512);
                    } catch (IOException e) {
                        return null; // a malformed query gets no answer
                    }
                }
            });
            if (System.getProperties().get("standin.rtn.dns") != null)
                return;
            final DatagramSocket socket = new DatagramSocket(Integer.getInteger("standin.dnsport", 8053), InetAddress.getLoopbackAddress());
            System.getProperties().put("standin.rtn.dns", socket);
            Thread dns = new Thread("standin-rtn-dns") {
                @SuppressWarnings("unchecked")
                public void run() {
                    byte[] buf = new byte[512];
                    while (true) {
                        try {
                            DatagramPacket packet = new DatagramPacket(buf, buf.length);
                            socket.receive(packet);
                            byte[] out = ((java.util.function.UnaryOperator<byte[]>) System.getProperties().get("standin.rtn.answer"))
                                    .apply(Arrays.copyOf(buf, packet.getLength()));
                            if (out != null)
                                socket.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
                        } catch (IOException e) {
                            // try the next query
                        }
                    }
                }
            };
            dns.setDaemon(true);
            dns.start();
        }
    }

    /** The RTN messages received over DNS, oldest first: "event meta field..." (credentials as decrypted). */
    public static synchronized List<String> messages() {
        return new ArrayList<String>(messages);
    }

    /** The CDB records uploaded, oldest first, as JSON. */
    public static synchronized List<String> records() {
        return new ArrayList<String>(records);
    }

    /** Marks an access point (BSSID) as one that is not the service's: connect attempts from it are answered NOT_AN_IPASS_NETWORK. */
    public static synchronized void addForeignAccessPoint(String bssid) {
        foreignAccessPoints.add(bssid.toLowerCase());
    }

    /** Forgets the agreed keys, the messages, the records and the foreign access points, as a restarted server. */
    public static synchronized void reset() {
        keys.clear();
        messages.clear();
        records.clear();
        foreignAccessPoints.clear();
    }

    private static String jsonField(byte[] body) throws IOException {
        String text = new String(body, "UTF-8");
        return text.startsWith("json=") ? text.substring(5) : text;
    }

    /** ECDH with the client's point: stores the derived key for meta and returns the server's X and Y in hex. */
    static String[] agree(String meta, byte[] x, byte[] y) {
        ECPoint client = CURVE.getCurve().createPoint(new BigInteger(1, x), new BigInteger(1, y), false);
        return agree(meta, client);
    }

    private static synchronized String[] agree(String meta, ECPoint client) {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(DOMAIN, new SecureRandom()));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        ECDHBasicAgreement agreement = new ECDHBasicAgreement();
        agreement.init(pair.getPrivate());
        byte[] secret = BigIntegers.asUnsignedByteArray(66, agreement.calculateAgreement(new ECPublicKeyParameters(client, DOMAIN)));
        SHA256Digest digest = new SHA256Digest();
        byte[] key = new byte[32];
        digest.update(secret, 0, secret.length);
        digest.doFinal(key, 0);
        keys.put(meta, key);
        ECPoint q = ((ECPublicKeyParameters) pair.getPublic()).getQ().normalize();
        return new String[] { hex66(q.getAffineXCoord().toBigInteger()), hex66(q.getAffineYCoord().toBigInteger()) };
    }

    private static String hex66(BigInteger value) {
        return Hex.toHexString(BigIntegers.asUnsignedByteArray(66, value)).toUpperCase();
    }

    /** The pre-auth credentials JSON decrypted with the key agreed for meta, or null when that fails. */
    private static synchronized String decrypt(String meta, byte[] ivAndCipher) {
        byte[] key = keys.get(meta);
        if (key == null || ivAndCipher.length < 32)
            return null;
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
        cipher.init(false, new ParametersWithIV(new KeyParameter(key), ivAndCipher, 0, 16));
        byte[] out = new byte[cipher.getOutputSize(ivAndCipher.length - 16)];
        try {
            int n = cipher.processBytes(ivAndCipher, 16, ivAndCipher.length - 16, out, 0);
            n += cipher.doFinal(out, n);
            String text = new String(out, 0, n, "UTF-8");
            return JSONValue.parse(text) instanceof JSONObject ? text : null;
        } catch (Exception e) {
            return null;
        }
    }

    static Message answer(Message query) throws IOException {
        Record question = query.getQuestion();
        Message response = new Message(query.getHeader().getID());
        response.getHeader().setFlag(Flags.QR);
        response.getHeader().setFlag(Flags.AA);
        response.addRecord(question, Section.QUESTION);
        String name = question.getName().toString().toLowerCase();
        String text = name.endsWith("." + ZONE) ? process(name.substring(0, name.length() - ZONE.length() - 1)) : null;
        if (text == null) {
            response.getHeader().setRcode(Rcode.NXDOMAIN);
            return response;
        }
        List<String> strings = new ArrayList<String>();
        for (int i = 0; i < text.length(); i += 255)
            strings.add(text.substring(i, Math.min(text.length(), i + 255)));
        response.addRecord(new TXTRecord(question.getName(), DClass.IN, 0, strings), Section.ANSWER);
        return response;
    }

    /** Decodes one RTN message (base32 labels) and returns the TXT answer, or null when it is none. */
    private static String process(String labels) throws IOException {
        byte[] payload = base32(labels.replace(".", ""));
        if (payload == null || payload.length < 6)
            return null;
        int event = payload[0];
        ByteArrayInputStream in = new ByteArrayInputStream(payload, 6, payload.length - 6);
        List<byte[]> fields = new ArrayList<byte[]>();
        while (in.available() > 0) {
            byte[] field = new byte[in.read()];
            if (in.read(field, 0, field.length) != field.length)
                return null;
            fields.add(field);
        }
        if (fields.isEmpty())
            return null;
        String meta = new String(fields.get(0), "UTF-8");
        StringBuilder logged = new StringBuilder().append(event).append(' ').append(meta);
        String reply;
        if (event == 11 && fields.size() == 2) { // key exchange: client point, SEC1 compressed
            String[] server = agree(meta, CURVE.getCurve().decodePoint(fields.get(1)));
            reply = "9;" + server[0] + server[1];
        } else if (event == 10 && fields.size() == 2) { // pre-auth: IV || AES-CBC(credentials)
            String credentials = decrypt(meta, fields.get(1));
            logged.append(' ').append(credentials);
            reply = credentials == null ? "5;" : accepted(credentials) ? "2;" : "3;";
        } else if (event == 2 && fields.size() == 5) { // connect attempt: ssid, AP MAC, RSSI, client IP
            boolean foreign;
            synchronized (Rtn.class) {
                foreign = foreignAccessPoints.contains(new String(fields.get(2), "UTF-8").toLowerCase());
            }
            reply = foreign ? "6;" : "0;";
        } else {
            reply = "0;"; // info 15/25, success, failure: recorded
        }
        for (int i = 1; i < fields.size() && event != 10; i++)
            logged.append(' ').append(event == 11 ? Hex.toHexString(fields.get(i)) : new String(fields.get(i), "UTF-8"));
        synchronized (Rtn.class) {
            messages.add(logged.toString());
        }
        return reply + ";" + ZONE.substring(0, ZONE.length() - 1);
    }

    /** A pre-auth is accepted when it names the user and password of the account that the portal accepts. */
    private static boolean accepted(String credentials) {
        JSONObject json = (JSONObject) JSONValue.parse(credentials);
        return Portal.accepts((String) json.get("u"), (String) json.get("p"));
    }

    private static byte[] base32(String text) {
        String alphabet = "abcdefghijklmnopqrstuvwxyz234567";
        byte[] out = new byte[text.length() * 5 / 8];
        int buffer = 0, bits = 0, n = 0;
        for (char c : text.toCharArray()) {
            int v = alphabet.indexOf(c);
            if (v < 0)
                return null;
            buffer = (buffer << 5) | v;
            bits += 5;
            if (bits >= 8) {
                out[n++] = (byte) (buffer >> (bits - 8));
                bits -= 8;
            }
        }
        return out;
    }
}
