/*
 * Stand-in for the comment service the code names at https://disqus.com (the run and test
 * configuration map that host to this machine): posts per thread, listed and created, kept in
 * memory, and a plain OAuth sign-in whose authorize page redirects at once with a code. HTTPS.
 * A thread is created by the first post to its identifier (thread:ident with forum); an
 * identifier with no thread lists no posts.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public final class CommentServer {
    private static final class PostThread {
        final long id;
        final String forum;
        final String ident;
        final List<JsonObject> posts = new ArrayList<>();

        PostThread(long id, String forum, String ident) {
            this.id = id;
            this.forum = forum;
            this.ident = ident;
        }
    }

    private static final Object LOCK = new Object();
    private static final Map<Long, PostThread> sThreads = new HashMap<>();
    /** By "forum ident". */
    private static final Map<String, PostThread> sIdents = new HashMap<>();
    /** Authorization code or access token to the user name it was issued for. */
    private static final Map<String, String> sCodes = new HashMap<>();
    private static final Map<String, String> sAccessTokens = new HashMap<>();
    private static int sUsers;
    private static long sPostIds;

    private CommentServer() {
    }

    public static HttpsServer start(int port) throws IOException {
        HttpsServer server = Http.https(port);
        server.createContext("/api/3.0/threads/listPosts.json", CommentServer::listPosts);
        server.createContext("/api/3.0/posts/create.json", CommentServer::createPost);
        server.createContext("/api/oauth/2.0/authorize/", CommentServer::authorize);
        server.createContext("/api/oauth/2.0/access_token/", CommentServer::accessToken);
        server.start();
        return server;
    }

    /** Raw messages of the thread with this identifier, oldest first. */
    public static List<String> posts(String forum, String ident) {
        synchronized (LOCK) {
            List<String> messages = new ArrayList<>();
            PostThread thread = sIdents.get(forum + " " + ident);
            if (thread != null) {
                thread.posts.forEach(p -> messages.add(p.get("raw_message").getAsString()));
            }
            return messages;
        }
    }

    private static void listPosts(HttpExchange ex) throws IOException {
        Map<String, List<String>> params = Http.form(ex);
        synchronized (LOCK) {
            PostThread thread = thread(params);
            JsonArray posts = new JsonArray();
            if (thread != null) {
                // newest first, as the service lists them by default
                for (int i = thread.posts.size() - 1; i >= 0; i--) {
                    posts.add(thread.posts.get(i));
                }
            }
            reply(ex, posts);
        }
    }

    private static void createPost(HttpExchange ex) throws IOException {
        Map<String, List<String>> params = Http.form(ex);
        synchronized (LOCK) {
            String token = Http.first(params, "access_token");
            String user = token == null ? null : sAccessTokens.get(token);
            String message = Http.first(params, "message");
            PostThread thread = thread(params);
            String ident = Http.first(params, "thread:ident");
            String forum = Http.first(params, "forum");
            boolean newThread = thread == null && Http.first(params, "thread") == null && ident != null
                    && forum != null;
            if (token != null && user == null) {
                error(ex, 18, "Invalid access token");
            } else if (token == null && Http.first(params, "author_name") == null) {
                error(ex, 12, "This request requires authentication or author_name and author_email");
            } else if (thread == null && !newThread) {
                error(ex, 2, "Invalid argument, 'thread': Unable to find thread");
            } else if (message == null || message.isEmpty()) {
                error(ex, 2, "Invalid argument, 'message'");
            } else {
                if (newThread) {
                    thread = new PostThread(sThreads.size() + 1001, forum, ident);
                    sThreads.put(thread.id, thread);
                    sIdents.put(forum + " " + ident, thread);
                }
                JsonObject post = post(thread, message, user != null ? user : Http.first(params, "author_name"),
                        user == null);
                thread.posts.add(post);
                reply(ex, post);
            }
        }
    }

    /** The thread named by thread (its id) or by thread:ident with forum; null when there is none. */
    private static PostThread thread(Map<String, List<String>> params) {
        String id = Http.first(params, "thread");
        if (id != null) {
            try {
                return sThreads.get(Long.parseLong(id));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return sIdents.get(Http.first(params, "forum") + " " + Http.first(params, "thread:ident"));
    }

    private static JsonObject post(PostThread thread, String message, String authorName, boolean anonymous) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject avatar = new JsonObject();
        // Every author gets the same two fixed avatar links, unlike Disqus, which gives each user
        // an avatar of their own.
        for (String size : new String[] {"small", "large"}) {
            JsonObject image = new JsonObject();
            image.addProperty("permalink", "https://disqus.com/api/users/avatars/" + size + ".png");
            avatar.add(size, image);
        }
        JsonObject author = new JsonObject();
        author.addProperty("name", authorName);
        if (!anonymous) {
            author.addProperty("username", authorName);
        }
        author.addProperty("isAnonymous", anonymous);
        author.add("avatar", avatar);
        JsonObject post = new JsonObject();
        post.addProperty("id", String.valueOf(++sPostIds));
        post.addProperty("thread", thread.id);
        post.addProperty("forum", thread.forum);
        post.addProperty("raw_message", message);
        // Disqus turns the raw text into formatted HTML with paragraphs and links; this stub puts
        // the whole message in one paragraph and escapes only & and <.
        post.addProperty("message", "<p>" + message.replace("&", "&amp;").replace("<", "&lt;") + "</p>");
        post.addProperty("createdAt", utc.format(new Date()));
        post.add("author", author);
        return post;
    }

    /** Signs in at once: redirects to redirect_uri with a fresh code for a new stand-in user. */
    private static void authorize(HttpExchange ex) throws IOException {
        Map<String, List<String>> params = Http.form(ex);
        String redirect = Http.first(params, "redirect_uri");
        if (redirect == null) {
            error(ex, 2, "Invalid argument, 'redirect_uri'");
            return;
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        synchronized (LOCK) {
            sCodes.put(code, "reader" + (++sUsers));
        }
        Http.redirect(ex, redirect + (redirect.contains("?") ? "&" : "?") + "code="
                + URLEncoder.encode(code, StandardCharsets.UTF_8));
    }

    private static void accessToken(HttpExchange ex) throws IOException {
        Map<String, List<String>> params = Http.form(ex);
        synchronized (LOCK) {
            // Only the code is checked, and it works once; grant_type, client_id, client_secret
            // and redirect_uri, which an OAuth 2.0 token endpoint such as the one at Disqus
            // requires, are ignored here.
            String user = sCodes.remove(String.valueOf(Http.first(params, "code")));
            if (user == null) {
                Http.json(ex, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"Invalid code\"}");
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            sAccessTokens.put(token, user);
            JsonObject reply = new JsonObject();
            reply.addProperty("access_token", token);
            // The refresh token is not stored and expires_in is never enforced, so unlike Disqus a
            // refresh grant gets invalid_grant here, and access tokens stay valid for as long as
            // the server runs.
            reply.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
            reply.addProperty("expires_in", 2592000);
            reply.addProperty("username", user);
            reply.addProperty("user_id", user.substring("reader".length()));
            reply.addProperty("token_type", "Bearer");
            Http.json(ex, 200, reply.toString());
        }
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("response", message);
        Http.json(ex, 400, reply.toString());
    }

    private static void reply(HttpExchange ex, JsonElement response) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.add("response", response);
        Http.json(ex, 200, reply.toString());
    }
}
