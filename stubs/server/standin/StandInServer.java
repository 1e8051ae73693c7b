package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the servers the app talks to (provisioning, authorization, SQM, speed test, hotspot
 * search, push, activation log, RTN, captive portal, am-I-on probe): one JDK HTTP server on
 * localhost, port from the system property "standin.port" (8080 by default, the port that the
 * app's server settings and the bundled profile name). Each area adds its endpoints in a class of
 * its own; every request body is kept per path so that tests can read what the app sent.
 */
public final class StandInServer {

    private static StandInServer instance;

    private final HttpServer server;
    private final Map<String, List<String>> received = new HashMap<String, List<String>>();

    private StandInServer(int port) throws IOException {
        server = (HttpServer) shared("standin.server", port);
    }

    /**
     * The JDK server kept under key (a system property) for the whole JVM: each Robolectric sandbox loads this class
     * anew, and a later sandbox takes over the server (and its port) of an earlier one, its own
     * endpoints replacing the earlier ones. Made, started and kept on first use.
     */
    static synchronized Object shared(String key, int port) throws IOException {
        Object server = System.getProperties().get(key);
        if (server == null) {
            HttpServer made = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
            made.setExecutor(Executors.newCachedThreadPool());
            made.start();
            System.getProperties().put(key, server = made);
        }
        return server;
    }

    /**
     * The classes that add each area's endpoints, each through a static register(StandInServer);
     * an area whose class is not there yet is skipped.
     */
    private static final String[] AREAS = { "standin.Provisioning", "standin.Portal", "standin.Quality",
            "standin.Rtn", "standin.HotspotFinder", "standin.Messaging" };

    /** Starts the server once per JVM, with every area's endpoints (once per sandbox), and returns it. */
    public static synchronized StandInServer start() throws IOException {
        if (instance == null) {
            instance = new StandInServer(Integer.getInteger("standin.port", 8080));
            for (String area : AREAS) {
                try {
                    Class.forName(area).getMethod("register", StandInServer.class).invoke(null, instance);
                } catch (ClassNotFoundException e) {
                    // not written yet
                } catch (Exception e) {
                    throw new IllegalStateException(area, e);
                }
            }
        }
        return instance;
    }

    /** Serves path (and everything below it) with handler; each request body is kept first. */
    public synchronized void handle(final String path, final Endpoint handler) {
        handle(server, path, handler);
    }

    /** The same on another server of an area (e.g. an https one), its bodies kept here too. */
    public synchronized void handle(HttpServer on, final String path, final Endpoint handler) {
        try {
            on.removeContext(path);
        } catch (IllegalArgumentException e) {
            // not served yet
        }
        on.createContext(path, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    byte[] body = readAll(exchange.getRequestBody());
                    keep(exchange.getRequestURI().getPath(), new String(body, "UTF-8"));
                    handler.serve(exchange, body);
                } catch (RuntimeException e) {
                    reply(exchange, 500, "text/plain", String.valueOf(e));
                } finally {
                    exchange.close();
                }
            }
        });
    }

    private synchronized void keep(String path, String body) {
        List<String> list = received.get(path);
        if (list == null) {
            list = new ArrayList<String>();
            received.put(path, list);
        }
        list.add(body);
    }

    /** The bodies received on path, oldest first. */
    public synchronized List<String> received(String path) {
        List<String> list = received.get(path);
        return list == null ? Collections.<String>emptyList() : new ArrayList<String>(list);
    }

    public synchronized void clearReceived() {
        received.clear();
    }

    public static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        reply(exchange, status, type, body.getBytes("UTF-8"));
    }

    public static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The query string of the request as a map (no repeated keys). */
    public static Map<String, String> query(HttpExchange exchange) {
        return form(exchange.getRequestURI().getRawQuery());
    }

    /** Decodes an application/x-www-form-urlencoded string. */
    public static Map<String, String> form(String encoded) {
        Map<String, String> map = new HashMap<String, String>();
        if (encoded == null)
            return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = java.net.URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** One endpoint: answers a request whose body has been read already. */
    public interface Endpoint {
        void serve(HttpExchange exchange, byte[] body) throws IOException;
    }
}
