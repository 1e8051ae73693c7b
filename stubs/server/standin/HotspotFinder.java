package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the hotspot finder server and for the Google Maps web APIs the hotspot screens call,
 * answering from a small list of hotspots (Paris and Lyon, and 900 kiosks on a grid in Berlin, which make
 * the offline database larger than the 100 KB the app counts as empty) and of Google places.
 * <ul>
 * <li>/hsf/v2/getnearbyhotspots?lat&amp;lng&amp;miles&amp;limit&amp;api_key[&amp;mylat&amp;mylng][&amp;sitetype=A,B,][&amp;regex]:
 * the Wi-Fi hotspots within miles of lat/lng, of the listed site types, whose name matches regex
 * (case-insensitive), nearest first, at most limit; Distance (miles) from mylat/mylng when given,
 * else from lat/lng. JSON {"hotspots":[{ID, SSID, SiteName, Latitude, ...}]}.</li>
 * <li>/hsf/getsampledhotspots?...&amp;sample_percentage: the same area search, keeping an evenly spread
 * sample_percentage % of the hotspots (at least one when any is there).</li>
 * <li>/hsf/getmapkey?maptype=google&amp;api_key: {"key": the key the Google stand-ins accept}.</li>
 * <li>/hsf/v2/sqlt3dumpbycountry?country=&lt;c|All&gt;&amp;api_key: a zip holding offlineData-&lt;c&gt;.db3, an
 * SQLite database (user_version 2) with HotspotsTbl (the columns the app's offline search reads) and
 * RegionCountryTbl. X-Md5-Sum is the MD5 of the zip; "Range: bytes=N-" gets 206 with the rest.</li>
 * <li>/maps/api/place/nearbysearch/json, /details/json, /photo, /maps/api/streetview, /maps/api/staticmap:
 * Google's formats; places within radius whose name and address hold every keyword word; open_now
 * from the host's clock; images are plain PNG placeholders (street view: one grey "no imagery" image
 * where no place has street view, a coloured one where one has).</li>
 * </ul>
 * Every /hsf request needs api_key=local-hotspot-key (403 otherwise); the Google ones need the map
 * key (REQUEST_DENIED / 403 otherwise). The database is built with SQLite (sqlite-jdbc), as the
 * server side runs outside the app's Android host.
 */
public final class HotspotFinder {

    /** The hotspot server's API key, as in the app's R.string.default_hotspot_api_key. */
    public static final String API_KEY = "local-hotspot-key";
    /** The Google key that getmapkey hands out. */
    public static final String MAP_KEY = "standin-google-maps-key";

    private static final double EARTH_MILES = 3958.8;

    /** One hotspot (no state: the list's countries have none). */
    record Site(String id, String ssid, String name, double lat, double lng, String address, String city,
            String country, String type, String media) {
    }

    /** A Google place at a hotspot: opening hours "HHmm-HHmm" every day (null: none given), photo count. */
    record Place(String reference, Site site, String phone, String website, String hours, int photos,
            boolean streetView) {
        String vicinity() {
            return site.address() + ", " + site.city();
        }
    }

    private static final List<Site> SITES = new ArrayList<Site>();
    private static final List<Place> PLACES = new ArrayList<Place>();
    private static final List<String> RANGES = new ArrayList<String>();
    private static final Map<String, byte[]> DUMPS = new HashMap<String, byte[]>();
    private static int dumpRate;
    private static int streetViewDelay;

    static {
        SITES.add(new Site("101", "ZainPass-Free", "Cafe Lumiere", 48.8570, 2.3510, "12 Rue de Rivoli", "Paris", "France", "RESTAURANT", "WIFI"));
        SITES.add(new Site("102", "ZainPass", "Hotel du Louvre", 48.8625, 2.3358, "Place Andre Malraux", "Paris", "France", "HOTEL", "WIFI"));
        SITES.add(new Site("103", "ZainPass-Free", "Gare de Lyon Lounge", 48.8443, 2.3744, "Place Louis Armand", "Paris", "France", "MISC", "WIFI"));
        SITES.add(new Site("104", "ZainPass-Secure", "Paris Expo", 48.8323, 2.2875, "1 Place de la Porte de Versailles", "Paris", "France", "CONVENTION", "WIFI"));
        SITES.add(new Site("105", "ZainPass-Partner", "Charles de Gaulle Airport", 49.0097, 2.5479, "Roissy-en-France", "Paris", "France", "AIRPORT", "WIFI"));
        SITES.add(new Site("201", "ZainPass-Free", "Bouchon Lyonnais", 45.7670, 4.8330, "5 Rue Merciere", "Lyon", "France", "RESTAURANT", "WIFI"));
        SITES.add(new Site("202", "ZainPass", "Hotel Bellecour", 45.7578, 4.8320, "Place Bellecour", "Lyon", "France", "HOTEL", "WIFI"));
        SITES.add(new Site("203", "ZainPass-Free", "Lyon Library Desk", 45.7600, 4.8400, "30 Boulevard Vivier Merle", "Lyon", "France", "MISC", "ETHERNET"));
        for (int i = 1; i <= 900; i++) // kiosks on a grid in Berlin: a dump the app does not count as empty (over 100 KB)
            SITES.add(new Site(String.valueOf(1000 + i), "ZainPass-Free", "Berlin Kiosk " + i, 52.40 + i / 30 * 0.01,
                    13.20 + i % 30 * 0.01, i + " Hauptstrasse", "Berlin", "Germany", "MISC", "WIFI"));
        PLACES.add(new Place("place-cafe-lumiere", SITES.get(0), "+33 1 40 20 50 50", "http://cafe-lumiere.example/",
                "0700-2200", 3, true));
        PLACES.add(new Place("place-hotel-louvre", SITES.get(1), "+33 1 44 58 38 38", null, null, 0, false));
    }

    private HotspotFinder() {
    }

    /** Adds a hotspot to the list (and so to the next dump, whose X-Md5-Sum then changes). */
    public static synchronized void addHotspot(String id, String ssid, String name, double lat, double lng,
            String address, String city, String country, String type) {
        SITES.add(new Site(id, ssid, name, lat, lng, address, city, country, type, "WIFI"));
        DUMPS.clear();
    }

    /** Sends the dump at most this many bytes a second (0: as fast as the link goes), as a slow link would. */
    public static synchronized void setDumpRate(int bytesPerSecond) {
        dumpRate = bytesPerSecond;
    }

    /** Answers Street View requests this many milliseconds late, as a slow service would (0: at once). */
    public static synchronized void setStreetViewDelay(int millis) {
        streetViewDelay = millis;
    }

    /** The Range headers of the dump requests so far ("" for none). */
    public static synchronized List<String> dumpRanges() {
        return new ArrayList<String>(RANGES);
    }

    public static void register(StandInServer server) throws IOException {
        png(1, 1, Color.WHITE, false); // loads the image encoder now, not on the first image request
        server.handle("/hsf/v2/getnearbyhotspots", new StandInServer.Endpoint() {
            public void serve(HttpExchange exchange, byte[] body) throws IOException {
                listing(exchange, false);
            }
        });
        server.handle("/hsf/getsampledhotspots", new StandInServer.Endpoint() {
            public void serve(HttpExchange exchange, byte[] body) throws IOException {
                listing(exchange, true);
            }
        });
        server.handle("/hsf/getmapkey", new StandInServer.Endpoint() {
            public void serve(HttpExchange exchange, byte[] body) throws IOException {
                Map<String, String> q = StandInServer.query(exchange);
                if (!API_KEY.equals(q.get("api_key")))
                    StandInServer.reply(exchange, 403, "text/plain", "bad api_key");
                else if (!"google".equals(q.get("maptype")))
                    StandInServer.reply(exchange, 400, "text/plain", "unknown maptype");
                else
                    StandInServer.reply(exchange, 200, "application/json", "{\"key\":\"" + MAP_KEY + "\"}");
            }
        });
        server.handle("/hsf/v2/sqlt3dumpbycountry", new StandInServer.Endpoint() {
            public void serve(HttpExchange exchange, byte[] body) throws IOException {
                dump(exchange);
            }
        });
        server.handle("/maps/api/", new StandInServer.Endpoint() {
            public void serve(HttpExchange exchange, byte[] body) throws IOException {
                google(exchange, exchange.getRequestURI().getPath().substring("/maps/api/".length()));
            }
        });
    }

    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_MILES * Math.asin(Math.sqrt(a));
    }

    static double number(String text, double fallback) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    @SuppressWarnings("unchecked")
    static void listing(HttpExchange exchange, boolean sampled) throws IOException {
        Map<String, String> q = StandInServer.query(exchange);
        if (!API_KEY.equals(q.get("api_key"))) {
            StandInServer.reply(exchange, 403, "text/plain", "bad api_key");
            return;
        }
        final double lat = number(q.get("lat"), Double.NaN), lng = number(q.get("lng"), Double.NaN);
        double radius = number(q.get("miles"), Double.NaN);
        int limit = (int) number(q.get("limit"), 100);
        if (Double.isNaN(lat) || Double.isNaN(lng) || Double.isNaN(radius)) {
            StandInServer.reply(exchange, 400, "text/plain", "lat, lng and miles are required");
            return;
        }
        Set<String> types = null;
        if (q.get("sitetype") != null) {
            types = new HashSet<String>();
            for (String type : q.get("sitetype").split(","))
                if (type.trim().length() > 0)
                    types.add(type.trim().toUpperCase(Locale.US));
        }
        Pattern regex = null;
        if (q.get("regex") != null && q.get("regex").length() > 0) {
            try {
                regex = Pattern.compile(q.get("regex"), Pattern.CASE_INSENSITIVE);
            } catch (PatternSyntaxException e) {
                regex = Pattern.compile(Pattern.quote(q.get("regex")), Pattern.CASE_INSENSITIVE);
            }
        }
        List<Site> found = new ArrayList<Site>();
        synchronized (HotspotFinder.class) {
            for (Site site : SITES)
                if ("WIFI".equals(site.media()) && miles(lat, lng, site.lat(), site.lng()) <= radius
                        && (types == null || types.contains(site.type()))
                        && (regex == null || regex.matcher(site.name()).find()))
                    found.add(site);
        }
        Collections.sort(found, new Comparator<Site>() {
            public int compare(Site a, Site b) {
                return Double.compare(miles(lat, lng, a.lat(), a.lng()), miles(lat, lng, b.lat(), b.lng()));
            }
        });
        if (sampled && !found.isEmpty()) {
            double share = Math.max(0, Math.min(100, number(q.get("sample_percentage"), 100))) / 100;
            int keep = Math.max(1, (int) Math.ceil(found.size() * share));
            List<Site> sample = new ArrayList<Site>();
            for (int i = 0; i < keep; i++)
                sample.add(found.get(i * found.size() / keep));
            found = sample;
        }
        double fromLat = number(q.get("mylat"), lat), fromLng = number(q.get("mylng"), lng);
        JSONArray hotspots = new JSONArray();
        for (Site site : found.subList(0, Math.min(Math.max(limit, 0), found.size()))) {
            JSONObject item = new JSONObject();
            item.put("ID", site.id());
            item.put("SSID", site.ssid());
            item.put("SiteName", site.name());
            item.put("Latitude", site.lat());
            item.put("Longitude", site.lng());
            item.put("SiteAddress", site.address());
            item.put("City", site.city());
            item.put("State", "");
            item.put("Country", site.country());
            item.put("SiteType", site.type());
            item.put("MapSearchName", site.name());
            item.put("Distance", miles(fromLat, fromLng, site.lat(), site.lng()));
            hotspots.add(item);
        }
        JSONObject answer = new JSONObject();
        answer.put("hotspots", hotspots);
        StandInServer.reply(exchange, 200, "application/json", answer.toJSONString());
    }

    static void dump(HttpExchange exchange) throws IOException {
        Map<String, String> q = StandInServer.query(exchange);
        String range = exchange.getRequestHeaders().getFirst("Range");
        synchronized (HotspotFinder.class) {
            RANGES.add(range == null ? "" : range);
        }
        if (!API_KEY.equals(q.get("api_key"))) {
            StandInServer.reply(exchange, 403, "text/plain", "bad api_key");
            return;
        }
        String country = q.get("country") == null ? "" : q.get("country");
        byte[] zip = zippedDatabase(country);
        if (zip == null) {
            StandInServer.reply(exchange, 404, "text/plain", "no hotspots in " + country);
            return;
        }
        long from = 0;
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = (long) number(range.substring(6, range.length() - 1), 0);
            if (from >= zip.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + zip.length);
                StandInServer.reply(exchange, 416, "text/plain", "");
                return;
            }
        }
        exchange.getResponseHeaders().set("X-Md5-Sum", md5(zip));
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        if (from > 0)
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (zip.length - 1) + "/" + zip.length);
        int length = (int) (zip.length - from);
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, length);
        OutputStream out = exchange.getResponseBody();
        int rate;
        synchronized (HotspotFinder.class) {
            rate = dumpRate;
        }
        int chunk = rate > 0 ? Math.max(1, rate / 10) : length;
        try {
            for (int at = (int) from; at < zip.length; at += chunk) {
                out.write(zip, at, Math.min(chunk, zip.length - at));
                out.flush();
                if (rate > 0)
                    Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // the client went away (paused, or read the headers only)
        }
        out.close();
    }

    /** The zip of the country's database ("All": every hotspot), built once per list, or null when empty. */
    static synchronized byte[] zippedDatabase(String country) throws IOException {
        String key = country.toUpperCase(Locale.US);
        if (DUMPS.containsKey(key))
            return DUMPS.get(key);
        List<Site> sites = new ArrayList<Site>();
        for (Site site : SITES)
            if (key.equals("ALL") || site.country().equalsIgnoreCase(country))
                sites.add(site);
        byte[] zip = null;
        if (!sites.isEmpty()) {
            File file = File.createTempFile("offlineData-", ".db3");
            try {
                Connection db = DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
                Statement sql = db.createStatement();
                sql.executeUpdate("CREATE TABLE HotspotsTbl (SiteID TEXT, SSID TEXT, SiteName TEXT, Latitude REAL,"
                        + " Longitude REAL, SiteAddress TEXT, City TEXT, State TEXT, Country TEXT, SiteType TEXT,"
                        + " MediaAccessType TEXT, MapSearchName TEXT)");
                sql.executeUpdate("CREATE TABLE RegionCountryTbl (Region TEXT, Country TEXT)");
                PreparedStatement row = db.prepareStatement("INSERT INTO HotspotsTbl VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
                PreparedStatement region = db.prepareStatement("INSERT INTO RegionCountryTbl VALUES ('Europe', ?)");
                Set<String> countries = new HashSet<String>();
                for (Site site : sites) {
                    Object[] values = { site.id(), site.ssid(), site.name(), site.lat(), site.lng(), site.address(), site.city(),
                            "", site.country(), site.type(), site.media(), site.name() };
                    for (int i = 0; i < values.length; i++)
                        row.setObject(i + 1, values[i]);
                    row.executeUpdate();
                    if (countries.add(site.country())) {
                        region.setString(1, site.country());
                        region.executeUpdate();
                    }
                }
                sql.executeUpdate("PRAGMA user_version = 2");
                db.close();
            } catch (SQLException e) {
                throw new IOException(e);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream out = new ZipOutputStream(bytes);
            ZipEntry entry = new ZipEntry("offlineData-" + country + ".db3");
            entry.setTime(0);
            out.putNextEntry(entry);
            out.write(Files.readAllBytes(file.toPath()));
            out.closeEntry();
            out.close();
            file.delete();
            zip = bytes.toByteArray();
        }
        DUMPS.put(key, zip);
        return zip;
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data))
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- Google Maps web APIs ----

    @SuppressWarnings("unchecked")
    static void google(HttpExchange exchange, String api) throws IOException {
        Map<String, String> q = StandInServer.query(exchange);
        boolean keyOk = MAP_KEY.equals(q.get("key"));
        if (api.equals("place/nearbysearch/json")) {
            JSONObject answer = new JSONObject();
            JSONArray results = new JSONArray();
            String[] at = String.valueOf(q.get("location")).split(",");
            double radiusMiles = number(q.get("radius"), 0) / 1609.34;
            if (!keyOk) {
                answer.put("status", "REQUEST_DENIED");
            } else if (at.length != 2 || Double.isNaN(number(at[0], Double.NaN)) || Double.isNaN(number(at[1], Double.NaN))) {
                answer.put("status", "INVALID_REQUEST");
            } else {
                for (Place place : PLACES)
                    if (miles(number(at[0], 0), number(at[1], 0), place.site().lat(), place.site().lng()) <= radiusMiles
                            && holdsWords(place.site().name() + " " + place.vicinity(), q.get("keyword"))) {
                        JSONObject item = new JSONObject();
                        item.put("reference", place.reference());
                        item.put("name", place.site().name());
                        item.put("vicinity", place.vicinity());
                        if (place.hours() != null)
                            item.put("opening_hours", openingHours(place, false));
                        results.add(item);
                    }
                answer.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
            }
            answer.put("results", results);
            StandInServer.reply(exchange, 200, "application/json", answer.toJSONString());
        } else if (api.equals("place/details/json")) {
            JSONObject answer = new JSONObject();
            Place place = placeByReference(q.get("reference"));
            if (!keyOk) {
                answer.put("status", "REQUEST_DENIED");
            } else if (place == null) {
                answer.put("status", q.get("reference") == null ? "INVALID_REQUEST" : "NOT_FOUND");
            } else {
                JSONObject result = new JSONObject();
                result.put("name", place.site().name());
                result.put("formatted_address", place.vicinity());
                result.put("formatted_phone_number", place.phone());
                if (place.website() != null)
                    result.put("website", place.website());
                if (place.hours() != null)
                    result.put("opening_hours", openingHours(place, true));
                JSONArray photos = new JSONArray();
                for (int i = 0; i < place.photos(); i++) {
                    JSONObject photo = new JSONObject();
                    photo.put("photo_reference", place.reference() + "-photo-" + i);
                    photo.put("width", 1024);
                    photo.put("height", 768);
                    JSONArray attributions = new JSONArray();
                    // the last photo of a place is a visitor's, credited to its author
                    if (i > 0 && i == place.photos() - 1)
                        attributions.add("<a href=\"http://visitor.example/\">A visitor</a>");
                    photo.put("html_attributions", attributions);
                    photos.add(photo);
                }
                result.put("photos", photos);
                answer.put("status", "OK");
                answer.put("result", result);
            }
            StandInServer.reply(exchange, 200, "application/json", answer.toJSONString());
        } else if (api.equals("place/photo")) {
            String ref = String.valueOf(q.get("photoreference"));
            int dash = ref.lastIndexOf("-photo-");
            Place place = dash < 0 ? null : placeByReference(ref.substring(0, dash));
            int w = (int) Math.min(number(q.get("maxwidth"), 0), 1024), h = (int) Math.min(number(q.get("maxheight"), 0), 768);
            if (!keyOk)
                StandInServer.reply(exchange, 403, "text/plain", "bad key");
            else if (place == null || w <= 0 || h <= 0)
                StandInServer.reply(exchange, 400, "text/plain", "unknown photo or size");
            else
                StandInServer.reply(exchange, 200, "image/png", png(w, h, new Color(ref.hashCode() & 0xffffff), false));
        } else if (api.equals("streetview") || api.equals("staticmap")) {
            String[] size = String.valueOf(q.get("size")).split("x");
            String[] at = String.valueOf(q.get(api.equals("streetview") ? "location" : "center")).split(",");
            int w = size.length == 2 ? (int) Math.min(number(size[0], 0), 640) : 0;
            int h = size.length == 2 ? (int) Math.min(number(size[1], 0), 640) : 0;
            if (!keyOk) {
                StandInServer.reply(exchange, 403, "text/plain", "bad key");
            } else if (w <= 0 || h <= 0 || at.length != 2) {
                StandInServer.reply(exchange, 400, "text/plain", "size and location are required");
            } else if (api.equals("staticmap")) {
                StandInServer.reply(exchange, 200, "image/png", png(w, h, new Color(0xE5E3DF), true));
            } else {
                int delay;
                synchronized (HotspotFinder.class) {
                    delay = streetViewDelay;
                }
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                Place seen = null;
                for (Place place : PLACES)
                    if (place.streetView() && miles(number(at[0], 0), number(at[1], 0), place.site().lat(), place.site().lng()) < 0.05)
                        seen = place;
                StandInServer.reply(exchange, 200, "image/png",
                        png(w, h, seen == null ? new Color(0xE4E4E4) : new Color(seen.reference().hashCode() & 0xffffff), false));
            }
        } else {
            StandInServer.reply(exchange, 404, "text/plain", "unknown api " + api);
        }
    }

    static Place placeByReference(String reference) {
        for (Place place : PLACES)
            if (place.reference().equals(reference))
                return place;
        return null;
    }

    /** True when text holds every word (letters and digits) of keyword, ignoring case. */
    static boolean holdsWords(String text, String keyword) {
        Set<String> words = new HashSet<String>();
        for (String word : text.toLowerCase(Locale.US).split("[^\\p{L}\\p{N}]+"))
            words.add(word);
        for (String word : String.valueOf(keyword).toLowerCase(Locale.US).split("[^\\p{L}\\p{N}]+"))
            if (word.length() > 0 && !words.contains(word))
                return false;
        return true;
    }

    /** Google's opening_hours: open_now from the host's clock, and (for details) a period per day. */
    @SuppressWarnings("unchecked")
    static JSONObject openingHours(Place place, boolean periods) {
        String open = place.hours().substring(0, 4), close = place.hours().substring(5);
        Calendar now = Calendar.getInstance();
        String time = String.format(Locale.US, "%02d%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        JSONObject hours = new JSONObject();
        hours.put("open_now", time.compareTo(open) >= 0 && time.compareTo(close) < 0);
        if (periods) {
            JSONArray list = new JSONArray();
            for (int day = 0; day < 7; day++) {
                JSONObject period = new JSONObject(), from = new JSONObject(), to = new JSONObject();
                from.put("day", day);
                from.put("time", open);
                to.put("day", day);
                to.put("time", close);
                period.put("open", from);
                period.put("close", to);
                list.add(period);
            }
            hours.put("periods", list);
        }
        return hours;
    }

    /** A plain PNG of one colour; a map gets a blue dot in the middle for its marker. */
    static byte[] png(int w, int h, Color color, boolean marker) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        if (marker) {
            g.setColor(Color.BLUE);
            g.fillOval(w / 2 - 5, h / 2 - 5, 10, 10);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
