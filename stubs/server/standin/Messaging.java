package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the push server: /gcm/register keeps the device registration record the app posts
 * (JSON, keyed by regToken; a prevToken is replaced), /gcm/ack takes the acknowledgement of pushed
 * jobs from a registered device and keeps the job ids. Records without the fields the app always
 * sends are refused with 400, acknowledgements from an unknown registration with 404.
 */
public final class Messaging {

    private static final Map<String, JSONObject> registrations = new HashMap<String, JSONObject>();
    private static final Map<String, List<String>> acknowledged = new HashMap<String, List<String>>();

    private Messaging() {
    }

    public static void register(StandInServer server) {
        server.handle("/gcm/register", new StandInServer.Endpoint() {
            public void serve(HttpExchange exchange, byte[] body) throws IOException {
                JSONObject record = parse(body);
                if (record == null || empty(record.get("regToken")) || empty(record.get("pushApiKey"))) {
                    StandInServer.reply(exchange, 400, "application/json", "{\"status\":\"invalid record\"}");
                    return;
                }
                synchronized (registrations) {
                    if (!empty(record.get("prevToken")))
                        registrations.remove(record.get("prevToken"));
                    registrations.put((String) record.get("regToken"), record);
                }
                StandInServer.reply(exchange, 200, "application/json", "{\"status\":\"registered\"}");
            }
        });
        server.handle("/gcm/ack", new StandInServer.Endpoint() {
            public void serve(HttpExchange exchange, byte[] body) throws IOException {
                JSONObject ack = parse(body);
                if (ack == null || !(ack.get("jobs") instanceof JSONArray) || empty(ack.get("pushApiKey"))) {
                    StandInServer.reply(exchange, 400, "application/json", "{\"status\":\"invalid ack\"}");
                    return;
                }
                String token = (String) ack.get("regToken");
                synchronized (registrations) {
                    if (!registrations.containsKey(token)) {
                        StandInServer.reply(exchange, 404, "application/json", "{\"status\":\"unknown device\"}");
                        return;
                    }
                    List<String> jobs = acknowledged.get(token);
                    if (jobs == null)
                        acknowledged.put(token, jobs = new ArrayList<String>());
                    for (Object job : (JSONArray) ack.get("jobs"))
                        jobs.add(String.valueOf(job));
                }
                StandInServer.reply(exchange, 200, "application/json", "{\"status\":\"acknowledged\"}");
            }
        });
    }

    /** The record registered under regToken, or null. */
    public static Map<?, ?> registration(String regToken) {
        synchronized (registrations) {
            return registrations.get(regToken);
        }
    }

    /** The job ids acknowledged by the device registered under regToken, oldest first. */
    public static List<String> acknowledged(String regToken) {
        synchronized (registrations) {
            List<String> jobs = acknowledged.get(regToken);
            return jobs == null ? new ArrayList<String>() : new ArrayList<String>(jobs);
        }
    }

    private static JSONObject parse(byte[] body) throws IOException {
        Object json = JSONValue.parse(new String(body, "UTF-8"));
        return json instanceof JSONObject ? (JSONObject) json : null;
    }

    private static boolean empty(Object value) {
        return !(value instanceof String) || ((String) value).length() == 0;
    }
}
