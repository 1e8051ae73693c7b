package standin;

import java.io.IOException;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the speed-test servers and the SQM upload servers.
 * <ul>
 * <li>GET /speedtest/download?size=N sends N bytes with their Content-Length.</li>
 * <li>POST /speedtest/upload reads the multipart/form-data body (boundary from the Content-Type) and
 * answers with the number of bytes in its part; a body without that boundary gets 400.</li>
 * <li>POST /sqm/client, /sqm/connection, /sqm/connectionquality take text/xml records; the server
 * keeps each body (StandInServer.received) and answers 200, or 400 for an empty one.</li>
 * </ul>
 */
public final class Quality {

    private Quality() {
    }

    public static void register(StandInServer server) {
        server.handle("/speedtest/download", new StandInServer.Endpoint() {
            public void serve(HttpExchange exchange, byte[] body) throws IOException {
                Map<String, String> query = StandInServer.query(exchange);
                long size;
                try {
                    size = Long.parseLong(query.get("size"));
                } catch (NumberFormatException e) {
                    size = -1;
                }
                if (size < 0 || size > 64L << 20) {
                    StandInServer.reply(exchange, 400, "text/plain", "size must be 0.." + (64L << 20));
                    return;
                }
                byte[] data = new byte[(int) size];
                for (int i = 0; i < data.length; i++)
                    data[i] = (byte) i;
                StandInServer.reply(exchange, 200, "application/octet-stream", data);
            }
        });
        server.handle("/speedtest/upload", new StandInServer.Endpoint() {
            public void serve(HttpExchange exchange, byte[] body) throws IOException {
                String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                int at = type.indexOf("boundary=");
                int size = at < 0 ? -1 : partSize(body, type.substring(at + "boundary=".length()).trim());
                if (size < 0)
                    StandInServer.reply(exchange, 400, "text/plain", "no multipart body");
                else
                    StandInServer.reply(exchange, 200, "text/plain", "received " + size + " bytes");
            }
        });
        StandInServer.Endpoint record = new StandInServer.Endpoint() {
            public void serve(HttpExchange exchange, byte[] body) throws IOException {
                if (body.length == 0)
                    StandInServer.reply(exchange, 400, "text/plain", "empty record");
                else
                    StandInServer.reply(exchange, 200, "text/plain", "OK");
            }
        };
        server.handle("/sqm/client", record);
        server.handle("/sqm/connection", record);
        server.handle("/sqm/connectionquality", record);
    }

    /**
     * The bytes between the opening delimiter ("--" + boundary) and the closing one
     * ("--" + boundary + "--"), or -1 when either is missing.
     */
    static int partSize(byte[] body, String boundary) throws IOException {
        String text = new String(body, "ISO-8859-1");
        String open = "--" + boundary;
        int start = text.indexOf(open);
        int end = text.lastIndexOf(open + "--");
        if (boundary.length() == 0 || start != 0 || end < open.length())
            return -1;
        return end - open.length();
    }
}
