/*
 * Stand-in for the Twitter API as twitter4j 4.0.7 calls it (its URLs are pointed here by the
 * twitter4j.* system properties): OAuth 1.0a request token, an authorize page that redirects at
 * once to the callback with a verifier, access token, favorites/create and statuses/retweet.
 * Plain HTTP. Signatures are not checked; every access token stands for one stand-in user. It
 * records the ids favourited and retweeted.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class TwitterServer {
    private static final long USER_ID = 1001;
    private static final String SCREEN_NAME = "standin_reader";

    private static final Object LOCK = new Object();
    /** Request token to {callback, verifier}. */
    private static final Map<String, String[]> sRequestTokens = new HashMap<>();
    private static final List<Long> sFavorites = new ArrayList<>();
    private static final List<Long> sRetweets = new ArrayList<>();
    private static long sNextStatusId = 9000000000000000000L;

    private TwitterServer() {
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = Http.http(port);
        server.createContext("/oauth/request_token", TwitterServer::requestToken);
        server.createContext("/oauth/authorize", TwitterServer::authorize);
        server.createContext("/oauth/authenticate", TwitterServer::authorize);
        server.createContext("/oauth/access_token", TwitterServer::accessToken);
        server.createContext("/1.1/favorites/create.json", TwitterServer::favorite);
        server.createContext("/1.1/statuses/retweet/", TwitterServer::retweet);
        server.start();
        return server;
    }

    public static List<Long> favorites() {
        synchronized (LOCK) {
            return new ArrayList<>(sFavorites);
        }
    }

    public static List<Long> retweets() {
        synchronized (LOCK) {
            return new ArrayList<>(sRetweets);
        }
    }

    private static void requestToken(HttpExchange ex) throws IOException {
        String callback = oauthParams(ex).getOrDefault("oauth_callback", "oob");
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (LOCK) {
            sRequestTokens.put(token, new String[] {callback, UUID.randomUUID().toString().replace("-", "")});
        }
        text(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID().toString().replace("-", "")
                + "&oauth_callback_confirmed=true");
    }

    private static void authorize(HttpExchange ex) throws IOException {
        String token = Http.first(Http.form(ex), "oauth_token");
        String[] pending;
        synchronized (LOCK) {
            pending = token == null ? null : sRequestTokens.get(token);
        }
        // A request token taken with the oob callback is refused here with 401, while Twitter's
        // out-of-band flow shows the user a PIN to enter as the verifier.
        if (pending == null || pending[0].equals("oob")) {
            text(ex, 401, "Invalid request token.");
            return;
        }
        Http.redirect(ex, pending[0] + (pending[0].contains("?") ? "&" : "?") + "oauth_token="
                + URLEncoder.encode(token, StandardCharsets.UTF_8) + "&oauth_verifier=" + pending[1]);
    }

    private static void accessToken(HttpExchange ex) throws IOException {
        Map<String, String> oauth = oauthParams(ex);
        String[] pending;
        synchronized (LOCK) {
            pending = sRequestTokens.get(String.valueOf(oauth.get("oauth_token")));
            if (pending != null && pending[1].equals(oauth.get("oauth_verifier"))) {
                sRequestTokens.remove(oauth.get("oauth_token"));
            } else {
                pending = null;
            }
        }
        if (pending == null) {
            text(ex, 401, "Invalid request token.");
            return;
        }
        text(ex, 200, "oauth_token=" + USER_ID + "-" + UUID.randomUUID().toString().replace("-", "")
                + "&oauth_token_secret=" + UUID.randomUUID().toString().replace("-", "")
                + "&user_id=" + USER_ID + "&screen_name=" + SCREEN_NAME);
    }

    private static void favorite(HttpExchange ex) throws IOException {
        // Any method is accepted, and an id that was already favourited is recorded again and
        // succeeds. Twitter takes only POST and answers an already-favourited status with an
        // error. The favorite_count set below is fixed at 1, not a real total.
        long id = Long.parseLong(Http.first(Http.form(ex), "id"));
        synchronized (LOCK) {
            sFavorites.add(id);
        }
        JsonObject status = status(id, "Tweet " + id);
        status.addProperty("favorited", true);
        status.addProperty("favorite_count", 1);
        Http.json(ex, 200, status.toString());
    }

    private static void retweet(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/1.1/statuses/retweet/".length());
        // A status that was already retweeted is retweeted again here without error, while Twitter
        // refuses a second retweet by the same user. The tweet text is made up from the id, and
        // retweet_count is fixed at 1.
        long id = Long.parseLong(name.substring(0, name.length() - ".json".length()));
        long retweetId;
        synchronized (LOCK) {
            sRetweets.add(id);
            retweetId = sNextStatusId++;
        }
        JsonObject original = status(id, "Tweet " + id);
        original.addProperty("retweeted", true);
        original.addProperty("retweet_count", 1);
        JsonObject retweet = status(retweetId, "RT @" + SCREEN_NAME + ": Tweet " + id);
        retweet.addProperty("retweeted", true);
        retweet.add("retweeted_status", original);
        Http.json(ex, 200, retweet.toString());
    }

    private static JsonObject status(long id, String text) {
        String now = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date());
        JsonObject user = new JsonObject();
        user.addProperty("id", USER_ID);
        user.addProperty("id_str", String.valueOf(USER_ID));
        user.addProperty("name", "Stand-in Reader");
        user.addProperty("screen_name", SCREEN_NAME);
        user.addProperty("created_at", now);
        JsonObject status = new JsonObject();
        status.addProperty("created_at", now);
        status.addProperty("id", id);
        status.addProperty("id_str", String.valueOf(id));
        status.addProperty("text", text);
        status.addProperty("source", "web");
        status.addProperty("truncated", false);
        status.add("user", user);
        return status;
    }

    /** The oauth_* values of the Authorization header, with those of the query and form body. */
    private static Map<String, String> oauthParams(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        Http.form(ex).forEach((k, v) -> map.put(k, v.get(0)));
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("OAuth ")) {
            for (String pair : header.substring("OAuth ".length()).split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    String value = pair.substring(eq + 1).trim().replaceAll("^\"|\"$", "");
                    map.put(pair.substring(0, eq).trim(), URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static void text(HttpExchange ex, int status, String body) throws IOException {
        Http.send(ex, status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
