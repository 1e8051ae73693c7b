package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the provisioning servers (the app's server_* string resources point here):
 * profile finder, login (PIN check), client (dialer) id, update (an UpdateResponse listing what the client lacks),
 * the resource files (profile zip and directory zips built from the held profile files), the
 * activation confirmation record and activation log (bodies kept by StandInServer), the
 * authorization check, the web activation page (activation data encrypted to the public key the
 * app posts) and the SIM registration service (plain: it signs in any code).
 * At start it holds the bundled profile (src/main/profile) under its own ID with PIN {@link #PIN};
 * tests publish other versions or profiles with {@link #publish}.
 */
public final class Provisioning {

    /** The PIN of the bundled profile as held here. */
    public static final String PIN = "2468";

    /** One held profile: its PIN and files (path in the profile -> content). */
    static final class Held {
        String id, pin, version;
        final Map<String, byte[]> files = new TreeMap<String, byte[]>();
    }

    private static final Map<String, Held> profiles = new HashMap<String, Held>();
    private static final Map<String, String> sessions = new HashMap<String, String>();
    private static final Set<String> rejected = new HashSet<String>();
    private static final Map<String, String> switches = new HashMap<String, String>();
    private static final java.util.concurrent.atomic.AtomicInteger dialerIds = new java.util.concurrent.atomic.AtomicInteger(10000);
    private static Map<String, byte[]> bundled;

    public static void register(StandInServer s) throws IOException {
        bundled = new TreeMap<String, byte[]>();
        File root = new File("src/main/profile");
        read(root, root, bundled);
        reset();

        s.handle("/provision/profilefinder", new StandInServer.Endpoint() {
            public void serve(HttpExchange ex, byte[] body) throws IOException {
                Map<String, String> q = StandInServer.query(ex);
                Held held = held(q.get("profileid"));
                if (held == null || !"Android".equals(q.get("targetplatform")))
                    StandInServer.reply(ex, 404, "text/plain", "");
                else if (held.pin.length() > 0)
                    StandInServer.reply(ex, 403, "text/plain", "PIN required");
                else
                    StandInServer.reply(ex, 200, "text/xml", updateResponse(ex, held, "0", null));
            }
        });
        s.handle("/provision/login", new StandInServer.Endpoint() {
            public void serve(HttpExchange ex, byte[] body) throws IOException {
                Map<String, String> form = StandInServer.form(new String(body, "UTF-8"));
                String[] idVer = idVersion(form.get("profileid"));
                Held held = held(idVer[0]);
                if (held == null) {
                    StandInServer.reply(ex, 404, "text/plain", "");
                } else if (!held.pin.equals(form.get("pin"))) {
                    StandInServer.reply(ex, 401, "text/plain", "");
                } else {
                    String session = UUID.randomUUID().toString();
                    synchronized (sessions) {
                        sessions.put(session, held.id);
                    }
                    ex.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
                    StandInServer.reply(ex, 200, "text/plain", "OK");
                }
            }
        });
        s.handle("/provision/update", new StandInServer.Endpoint() {
            public void serve(HttpExchange ex, byte[] body) throws IOException {
                String[] idVer = idVersion(StandInServer.query(ex).get("profileid"));
                Held held = held(idVer[0]);
                String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
                Matcher m = Pattern.compile("session=([\\w-]+)").matcher(cookie);
                String owner;
                synchronized (sessions) {
                    owner = m.find() ? sessions.get(m.group(1)) : null;
                }
                if (held == null)
                    StandInServer.reply(ex, 404, "text/plain", "");
                else if (!held.id.equals(owner))
                    StandInServer.reply(ex, 403, "text/plain", "login first");
                else
                    StandInServer.reply(ex, 200, "text/xml", updateResponse(ex, held, idVer[1], ex.getRequestURI().getRawQuery()));
            }
        });
        s.handle("/provision/files/", new StandInServer.Endpoint() {
            public void serve(HttpExchange ex, byte[] body) throws IOException {
                // /provision/files/<profile id>/<name>.zip: Profile.zip holds the profile without
                // its directories, <directory file>.zip one directory
                String[] parts = ex.getRequestURI().getPath().split("/");
                Held held = held(parts[3]);
                String name = parts[4].replaceAll("\\.zip$", "");
                Map<String, String> dirs = held == null ? new HashMap<String, String>() : directories(held);
                if (held == null || (!name.equals("Profile") && !dirs.containsKey(name + ".XML"))) {
                    StandInServer.reply(ex, 404, "text/plain", "");
                    return;
                }
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(zipped);
                for (Map.Entry<String, byte[]> f : held.files.entrySet())
                    if (name.equals("Profile") ? !dirs.containsKey(f.getKey()) : f.getKey().equals(name + ".XML")) {
                        zip.putNextEntry(new ZipEntry(f.getKey()));
                        zip.write(f.getValue());
                        zip.closeEntry();
                    }
                zip.close();
                StandInServer.reply(ex, 200, "application/zip", zipped.toByteArray());
            }
        });
        s.handle("/provision/dialerid", new StandInServer.Endpoint() {
            public void serve(HttpExchange ex, byte[] body) throws IOException {
                // a client (dialer) id for an install of a held profile, a new one each request
                if (held(StandInServer.form(new String(body, "UTF-8")).get("profileid")) == null)
                    StandInServer.reply(ex, 404, "text/plain", "");
                else
                    StandInServer.reply(ex, 200, "text/plain", "dialer_id=" + dialerIds.incrementAndGet());
            }
        });
        s.handle("/sqm/activation", new StandInServer.Endpoint() {
            public void serve(HttpExchange ex, byte[] body) throws IOException {
                // the activation confirmation record, kept by StandInServer
                boolean record = new String(body, "UTF-8").startsWith("<activationConfirmation>");
                StandInServer.reply(ex, record ? 200 : 400, "text/plain", "");
            }
        });
        s.handle("/activation/log", new StandInServer.Endpoint() {
            public void serve(HttpExchange ex, byte[] body) throws IOException {
                // the activation log entry (form field activatelog, JSON), kept by StandInServer
                String log = StandInServer.form(new String(body, "UTF-8")).get("activatelog");
                StandInServer.reply(ex, log != null && log.startsWith("{") ? 200 : 400, "text/plain", "");
            }
        });
        s.handle("/authorization", new StandInServer.Endpoint() {
            public void serve(HttpExchange ex, byte[] body) throws IOException {
                Map<String, String> q = StandInServer.query(ex);
                String user = q.get("username");
                if (held(q.get("profileid")) == null) {
                    StandInServer.reply(ex, 404, "text/plain", "");
                    return;
                }
                String answer;
                synchronized (profiles) {
                    Held to = held(switches.get(user));
                    if (rejected.contains(user))
                        answer = "<Status>Rejected</Status>";
                    else if (to != null && to != held(q.get("profileid")))
                        answer = "<Status>Authorized</Status><Action>switch</Action><ProfileID>" + to.id + "</ProfileID><PIN>" + to.pin + "</PIN>";
                    else
                        answer = "<Status>Authorized</Status>";
                }
                StandInServer.reply(ex, 200, "text/xml", "<AuthorizationResponse>" + answer + "</AuthorizationResponse>");
            }
        });
        s.handle("/activation/", new StandInServer.Endpoint() {
            public void serve(HttpExchange ex, byte[] body) throws IOException {
                Map<String, String> form = StandInServer.form(new String(body, "UTF-8"));
                String key = form.get("publicKey");
                Held held = held(form.get("profileid"));
                String page;
                if (held == null || !held.pin.equals(form.get("pin")))
                    page = "<form method=\"post\" action=\"/activation/\">" + (form.containsKey("profileid") ? "<p>Invalid profile ID or PIN</p>" : "")
                            + "<input type=\"hidden\" name=\"publicKey\" value=\"" + key + "\"/>"
                            + "<input name=\"profileid\"/><input name=\"pin\" type=\"password\"/><input type=\"submit\"/></form>";
                else
                    page = activationFields(key, "<ActivationData><Result><Profile><ProfileID>" + held.id + "</ProfileID><Pin>" + held.pin
                            + "</Pin><JobData>" + xmlEscape(updateResponse(ex, held, "0", null)) + "</JobData></Profile></Result></ActivationData>");
                StandInServer.reply(ex, 200, "text/html", "<html><body>" + page + "</body></html>");
            }
        });
        s.handle("/accuris/register", new StandInServer.Endpoint() {
            public void serve(HttpExchange ex, byte[] body) throws IOException {
                String code = StandInServer.query(ex).get("code");
                StandInServer.reply(ex, 200, "application/json", "{\"username\":\"sim" + code + "\",\"password\":\"" + code + "\"}");
            }
        });
    }

    /**
     * Holds a copy of the bundled profile as profile id, version version, with PIN pin (empty: no
     * PIN); extra gives more files as pairs of path and content. Replaces what was held under id.
     */
    public static void publish(String id, String pin, String version, String... extra) {
        Held held = new Held();
        held.id = id;
        held.pin = pin;
        held.version = version;
        held.files.putAll(bundled);
        String profile = text(bundled.get("Profile.XML")).replaceFirst("<ProfileID>[^<]*</ProfileID>", "<ProfileID>" + id + "</ProfileID>")
                .replaceFirst("<Version>[^<]*</Version>", "<Version>" + version + "</Version>");
        held.files.put("Profile.XML", bytes(profile));
        for (int i = 0; i + 1 < extra.length; i += 2)
            held.files.put(extra[i], bytes(extra[i + 1]));
        synchronized (profiles) {
            profiles.put(id.toUpperCase(), held);
        }
    }

    /** Back to what the server held at start: the bundled profile alone, no sessions, no rules. */
    public static void reset() {
        synchronized (profiles) {
            profiles.clear();
            rejected.clear();
            switches.clear();
        }
        synchronized (sessions) {
            sessions.clear();
        }
        Matcher id = Pattern.compile("<ProfileID>\\s*([^<]*?)\\s*</ProfileID>").matcher(text(bundled.get("Profile.XML")));
        Matcher ver = Pattern.compile("<Version>\\s*([^<]*?)\\s*</Version>").matcher(text(bundled.get("Profile.XML")));
        if (id.find() && ver.find())
            publish(id.group(1), PIN, ver.group(1));
    }

    /** The authorization check rejects user (its NAI) from now on. */
    public static void reject(String user) {
        synchronized (profiles) {
            rejected.add(user);
        }
    }

    /** The authorization check tells user (its NAI), while on another profile, to switch to profile id. */
    public static void switchProfile(String user, String id) {
        synchronized (profiles) {
            switches.put(user, id);
        }
    }

    static Held held(String id) {
        synchronized (profiles) {
            return id == null ? null : profiles.get(id.trim().toUpperCase());
        }
    }

    /** "ID.V1.2" -> {"ID", "1.2"}; without ".V" the version is "0". */
    static String[] idVersion(String profileId) {
        String s = String.valueOf(profileId);
        int v = s.lastIndexOf(".V");
        return v < 0 ? new String[] { s, "0" } : new String[] { s.substring(0, v), s.substring(v + 2) };
    }

    /**
     * The resources the client lacks: the whole profile and its directories when the held version
     * differs from the one it has, else each directory whose held version differs from its
     * phonebookid (none: the client is up to date).
     */
    static String updateResponse(HttpExchange ex, Held held, String version, String query) {
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/provision/files/" + held.id + "/";
        StringBuilder job = new StringBuilder();
        boolean whole = !held.version.equals(version);
        if (whole)
            job.append(resource("Profile", base + "Profile.zip"));
        for (Map.Entry<String, String> dir : directories(held).entrySet()) {
            Matcher asked = Pattern.compile("phonebookid=" + Pattern.quote(dir.getValue().split(" ")[0]) + "\\.V([^&]*)").matcher(String.valueOf(query));
            if (whole || (asked.find() && !asked.group(1).equals(dir.getValue().split(" ")[1])))
                job.append(resource("Directory", base + dir.getKey().replaceAll("\\.XML$", ".zip")));
        }
        return "<UpdateResponse><Job>" + job + "</Job></UpdateResponse>";
    }

    /** The directory files of a held profile: path -> "id version" of its NetworkDirectory. */
    static Map<String, String> directories(Held held) {
        Map<String, String> dirs = new TreeMap<String, String>();
        for (Map.Entry<String, byte[]> f : held.files.entrySet()) {
            Matcher m = Pattern.compile("<NetworkDirectory[^>]*\\bId=\"([^\"]*)\"[^>]*\\bVersion=\"([^\"]*)\"").matcher(text(f.getValue()));
            if (m.find())
                dirs.put(f.getKey(), m.group(1) + " " + m.group(2));
        }
        return dirs;
    }

    private static String resource(String name, String url) {
        return "<Resource Name=\"" + name + "\" Compressed=\"true\"><URL>" + url + "</URL></Resource>";
    }

    /**
     * The hidden fields the activation page hands to the app's HTMLOUT bridge: the data AES-128
     * (ECB, padded with spaces) encrypted, and the AES key RSA-encrypted to the app's public key.
     */
    static String activationFields(String publicKey, String data) throws IOException {
        try {
            byte[] aesKey = new byte[16];
            new SecureRandom().nextBytes(aesKey);
            byte[] plain = bytes(data);
            byte[] padded = new byte[(plain.length + 15) / 16 * 16];
            java.util.Arrays.fill(padded, (byte) ' ');
            System.arraycopy(plain, 0, padded, 0, plain.length);
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey)));
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, key);
            return "<input type=\"hidden\" id=\"activationData\" value=\"" + Base64.getEncoder().encodeToString(aes.doFinal(padded)) + "\"/>"
                    + "<input type=\"hidden\" id=\"decryptKey\" value=\"" + Base64.getEncoder().encodeToString(rsa.doFinal(aesKey)) + "\"/>";
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The value of a hidden field of an activation page, as the page script reads it. */
    public static String field(String page, String id) {
        Matcher m = Pattern.compile("id=\"" + id + "\" value=\"([^\"]*)\"").matcher(page);
        return m.find() ? m.group(1) : null;
    }

    private static void read(File root, File dir, Map<String, byte[]> into) throws IOException {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File f : files)
            if (f.isDirectory())
                read(root, f, into);
            else
                into.put(root.toPath().relativize(f.toPath()).toString().replace('\\', '/'), Files.readAllBytes(f.toPath()));
    }

    private static String xmlEscape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String text(byte[] b) {
        return b == null ? "" : new String(b, java.nio.charset.StandardCharsets.UTF_8);
    }

    private static byte[] bytes(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }
}
