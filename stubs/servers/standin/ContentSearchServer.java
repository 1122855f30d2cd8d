/*
 * Stand-in for the app's content search server (Solr) and the services beside it: a small real
 * search over the shipped data file /content.json (field:"value", field:[a TO b] with * and NOW,
 * AND, AND NOT, NOT, OR, parentheses; start, rows, sort, fl), the images and videos that data
 * points at, the video URL lookup, the impression tracker and the sponsored tweets.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public final class ContentSearchServer {
    /** Token the video URL lookup accepts (the app's R.string.brightcove_token). */
    public static final String VIDEO_TOKEN = "standin-token";

    private static final String BASE = "https://localhost:";
    private static final List<JsonObject> DOCS = new ArrayList<>();
    private static final JsonArray TWEETS = new JsonArray();
    private static final List<String> IMPRESSIONS = new CopyOnWriteArrayList<>();
    /** The first bytes of an MP4 file (an ftyp box): enough for a player that does not decode. */
    private static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    private ContentSearchServer() {
    }

    public static HttpsServer start(int port) throws IOException {
        load();
        HttpsServer server = Http.https(port);
        server.createContext("/", ex -> handle(ex, port));
        server.start();
        return server;
    }

    /** Bodies of the impression posts received, oldest first; tests may clear it. */
    public static List<String> impressions() {
        return IMPRESSIONS;
    }

    private static synchronized void load() throws IOException {
        if (!DOCS.isEmpty()) {
            return;
        }
        try (Reader in = new InputStreamReader(ContentSearchServer.class.getResourceAsStream("/content.json"),
                StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(in).getAsJsonObject();
            for (JsonElement doc : root.getAsJsonArray("docs")) {
                DOCS.add(doc.getAsJsonObject());
            }
            TWEETS.addAll(root.getAsJsonArray("tweets"));
        }
    }

    private static void handle(HttpExchange ex, int port) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("/select")) {
                select(ex);
            } else if (path.startsWith("/images/") && (path.endsWith(".png") || path.endsWith(".jpg"))) {
                image(ex, path);
            } else if (path.startsWith("/videos/") && path.endsWith(".mp4")) {
                Http.send(ex, 200, "video/mp4", MP4);
            } else if (path.startsWith("/brightcove/")) {
                videoUrl(ex, path, port);
            } else if (path.equals("/spotlight/statistics/") && "POST".equals(ex.getRequestMethod())) {
                IMPRESSIONS.add(Http.body(ex));
                Http.json(ex, 200, "{}");
            } else if (path.equals("/sponsored/tweets")) {
                JsonObject reply = new JsonObject();
                reply.add("tweets", TWEETS);
                Http.json(ex, 200, reply.toString());
            } else {
                Http.json(ex, 404, "{\"error\":\"not found\"}");
            }
        } catch (RuntimeException e) {
            System.err.println("ContentSearchServer: " + ex.getRequestURI() + ": " + e);
            Http.json(ex, 400, error(String.valueOf(e.getMessage())));
        }
    }

    private static String error(String msg) {
        JsonObject err = new JsonObject();
        err.addProperty("msg", msg);
        err.addProperty("code", 400);
        JsonObject root = new JsonObject();
        root.add("error", err);
        return root.toString();
    }

    // ---- search ----

    private static void select(HttpExchange ex) throws IOException {
        Map<String, List<String>> params = Http.params(ex.getRequestURI().getRawQuery());
        Http.params(Http.body(ex)).forEach((k, v) -> params.computeIfAbsent(k, x -> new ArrayList<>()).addAll(v));
        String q = Http.first(params, "q");
        if (q == null) {
            throw new IllegalArgumentException("no q");
        }
        // Only the part of q before its first '&' is parsed and the rest is dropped, while Solr
        // takes the whole decoded q value, '&' included.
        int amp = q.indexOf('&');
        Predicate<JsonObject> query = new Query(amp < 0 ? q : q.substring(0, amp)).parse();
        String start = Http.first(params, "start");
        String rows = Http.first(params, "rows");
        int from = start == null ? 0 : Integer.parseInt(start);
        int count = rows == null ? 10 : Integer.parseInt(rows);

        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject doc : DOCS) {
            if (query.test(doc)) {
                hits.add(doc);
            }
        }
        String sort = Http.first(params, "sort");
        if (sort != null && !sort.isBlank()) {
            hits.sort(sorter(sort));
        }
        String fl = Http.first(params, "fl");
        JsonArray docs = new JsonArray();
        for (int i = from; i < hits.size() && i < from + count; i++) {
            docs.add(fl == null || fl.isBlank() ? hits.get(i) : only(hits.get(i), fl));
        }
        JsonObject response = new JsonObject();
        response.addProperty("numFound", hits.size());
        response.addProperty("start", from);
        response.add("docs", docs);
        JsonObject root = new JsonObject();
        // Only the response object is sent back, while Solr also adds a responseHeader unless
        // omitHeader is set.
        root.add("response", response);
        Http.json(ex, 200, root.toString());
    }

    private static JsonObject only(JsonObject doc, String fl) {
        JsonObject out = new JsonObject();
        for (String field : fl.split("[,\\s]+")) {
            if (field.equals("*")) {
                return doc;
            }
            if (doc.has(field)) {
                out.add(field, doc.get(field));
            }
        }
        return out;
    }

    /** "a desc,b asc": docs without the field go last either way. */
    private static Comparator<JsonObject> sorter(String sort) {
        Comparator<JsonObject> all = (a, b) -> 0;
        for (String clause : sort.split(",")) {
            String[] parts = clause.trim().split("\\s+");
            String field = parts[0];
            // A clause with no direction sorts ascending here, while Solr rejects a sort clause
            // that names neither asc nor desc.
            boolean desc = parts.length > 1 && parts[1].equalsIgnoreCase("desc");
            all = all.thenComparing((a, b) -> {
                JsonElement x = a.get(field);
                JsonElement y = b.get(field);
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : 1) : -1;
                }
                int c = compare(x.getAsString(), y.getAsString());
                return desc ? -c : c;
            });
        }
        return all;
    }

    /** Compares as instants when both are dates, as numbers when both are numbers, else as text. */
    static int compare(String a, String b) {
        Instant x = instant(a);
        Instant y = instant(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    private static Instant instant(String s) {
        // Only the exact word NOW is read as the current time. Solr date math such as NOW-1DAY or
        // NOW/DAY is not evaluated here: such a bound fails Instant.parse and is then compared as
        // a number or as text instead.
        if (s.equals("NOW")) {
            return Instant.now();
        }
        try {
            return Instant.parse(s);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** The values of a field: every element of an array, or the one value; none when absent. */
    private static List<String> values(JsonObject doc, String field) {
        List<String> out = new ArrayList<>();
        JsonElement value = doc.get(field);
        if (value == null || value.isJsonNull()) {
            return out;
        }
        if (value.isJsonArray()) {
            for (JsonElement e : value.getAsJsonArray()) {
                out.add(e.getAsString());
            }
        } else {
            out.add(value.getAsString());
        }
        return out;
    }

    /**
     * Recursive-descent parser of the query syntax the app sends:
     * or := and (OR and)*; and := unary ((AND [NOT] | NOT) unary)*;
     * unary := NOT unary | '(' or ')' | field ':' ("value" | [a TO b] | word).
     */
    private static final class Query {
        private final String s;
        private int pos;

        Query(String s) {
            this.s = s;
        }

        /**
         * Two clauses side by side with no operator between them are rejected here as unexpected
         * text, while Solr joins them with its default operator. The + and - prefixes, backslash
         * escapes, wildcards and {a TO b} exclusive ranges are not understood either.
         */
        Predicate<JsonObject> parse() {
            Predicate<JsonObject> p = or();
            skip();
            if (pos < s.length()) {
                throw new IllegalArgumentException("unexpected '" + s.substring(pos) + "' in " + s);
            }
            return p;
        }

        private Predicate<JsonObject> or() {
            Predicate<JsonObject> p = and();
            while (keyword("OR")) {
                p = p.or(and());
            }
            return p;
        }

        private Predicate<JsonObject> and() {
            Predicate<JsonObject> p = unary();
            while (true) {
                if (keyword("AND")) {
                    p = p.and(keyword("NOT") ? unary().negate() : unary());
                } else if (keyword("NOT")) {
                    p = p.and(unary().negate());
                } else {
                    return p;
                }
            }
        }

        private Predicate<JsonObject> unary() {
            if (keyword("NOT")) {
                return unary().negate();
            }
            skip();
            if (peek() == '(') {
                pos++;
                Predicate<JsonObject> p = or();
                skip();
                expect(')');
                return p;
            }
            String field = word(false);
            expect(':');
            if (peek() == '"') {
                int end = s.indexOf('"', pos + 1);
                if (end < 0) {
                    throw new IllegalArgumentException("unclosed quote in " + s);
                }
                String value = s.substring(pos + 1, end);
                pos = end + 1;
                return doc -> values(doc, field).contains(value);
            }
            if (peek() == '[') {
                pos++;
                skip();
                String low = word(true);
                if (!keyword("TO")) {
                    throw new IllegalArgumentException("missing TO in " + s);
                }
                skip();
                String high = word(true);
                skip();
                expect(']');
                return doc -> values(doc, field).stream().anyMatch(v ->
                        (low.equals("*") || compare(v, low) >= 0) && (high.equals("*") || compare(v, high) <= 0));
            }
            // A bare word, * included, must equal one whole value exactly. In Solr, field:*
            // matches any document that has the field.
            String value = word(false);
            return doc -> values(doc, field).contains(value);
        }

        private boolean keyword(String word) {
            skip();
            int end = pos + word.length();
            if (s.startsWith(word, pos) && (end == s.length() || " \t()\"".indexOf(s.charAt(end)) >= 0)) {
                pos = end;
                return true;
            }
            return false;
        }

        /**
         * A field name, bare value or range bound: runs up to a space, ':', bracket or paren. A
         * range bound keeps the colons of a date: 2023-11-14T22:13:20Z.
         */
        private String word(boolean bound) {
            skip();
            int from = pos;
            while (pos < s.length() && " \t:()[]\"".indexOf(s.charAt(pos)) < 0) {
                pos++;
            }
            while (bound && pos < s.length() && s.charAt(pos) == ':') {
                pos++;
                while (pos < s.length() && " \t:()[]\"".indexOf(s.charAt(pos)) < 0) {
                    pos++;
                }
            }
            if (from == pos) {
                throw new IllegalArgumentException("expected a term at " + pos + " in " + s);
            }
            return s.substring(from, pos);
        }

        private void expect(char c) {
            if (peek() != c) {
                throw new IllegalArgumentException("expected '" + c + "' at " + pos + " in " + s);
            }
            pos++;
        }

        private char peek() {
            return pos < s.length() ? s.charAt(pos) : 0;
        }

        private void skip() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
        }
    }

    // ---- images, videos ----

    /** A 320x240 image of one colour, taken from the name so that different images differ. */
    private static void image(HttpExchange ex, String path) throws IOException {
        boolean png = path.endsWith(".png");
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        int rgb = 0xff000000 | (path.hashCode() & 0xffffff);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, png ? "png" : "jpg", out);
        Http.send(ex, 200, png ? "image/png" : "image/jpeg", out.toByteArray());
    }

    /** /brightcove/{token}/{content id}: the playable URL of a video item. */
    private static void videoUrl(HttpExchange ex, String path, int port) throws IOException {
        String[] parts = path.split("/");
        if (parts.length != 4 || !VIDEO_TOKEN.equals(parts[2])) {
            Http.json(ex, 401, "{\"error\":\"bad token\"}");
            return;
        }
        String id = parts[3];
        for (JsonObject doc : DOCS) {
            if (values(doc, "content_id").contains(id) && values(doc, "content_type").contains("video")) {
                JsonObject full = new JsonObject();
                full.addProperty("url", BASE + port + "/videos/" + id + ".mp4");
                JsonObject reply = new JsonObject();
                reply.add("videoFullLength", full);
                Http.json(ex, 200, reply.toString());
                return;
            }
        }
        Http.json(ex, 404, "{\"error\":\"no such video\"}");
    }
}
