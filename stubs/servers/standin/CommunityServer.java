/*
 * Stand-in for the community service the app reaches at community_base_url: profiles, bookmarks
 * (follows), likes and like counts, kept in memory. Plain HTTP. Parameters may come in the query
 * string or a form body. Every request names its user with the parameter auth_token (the stored
 * sign-in token); profiles/create links that token to the profile with the given email, and
 * profile and profile/... routes answer 401 for a token linked to no profile.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class CommunityServer {
    /** The like flavors that are counted, under the names they are sent with. */
    private static final String[] FLAVORS = {"love", "sad", "funny", "wow", "angry"};

    private static final class Profile {
        final String id;
        final String name;
        final String email;
        final Map<String, Resource> bookmarks = new LinkedHashMap<>();

        Profile(String id, String name, String email) {
            this.id = id;
            this.name = name;
            this.email = email;
        }
    }

    private static final class Resource {
        final String id;
        final String sectionId;
        final String contentId;
        final String created;
        String category;
        String url;
        String name;
        String updated;

        Resource(String id, String sectionId, String contentId, String created) {
            this.id = id;
            this.sectionId = sectionId;
            this.contentId = contentId;
            this.created = created;
            this.updated = created;
        }
    }

    private static final Object LOCK = new Object();
    private static final Map<String, Profile> sProfiles = new HashMap<>();
    private static final Map<String, Profile> sTokens = new HashMap<>();
    private static final Map<String, String> sSections = new HashMap<>();
    /** By section id and content id. */
    private static final Map<String, Resource> sResources = new HashMap<>();
    /** Content id to the set of "profileId flavor" likes. */
    private static final Map<String, Set<String>> sLikes = new HashMap<>();

    private CommunityServer() {
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = Http.http(port);
        server.createContext("/", CommunityServer::handle);
        server.start();
        return server;
    }

    /** Content ids bookmarked by the profile with this email, in the order they were added. */
    public static List<String> bookmarks(String email) {
        synchronized (LOCK) {
            Profile profile = sProfiles.get(email.toLowerCase(Locale.ROOT));
            return profile == null ? List.of() : new ArrayList<>(profile.bookmarks.keySet());
        }
    }

    /** Like counts of a content id, by flavor (love, sad, ...). */
    public static Map<String, Integer> likeCounts(String contentId) {
        synchronized (LOCK) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (String name : FLAVORS) {
                counts.put(name, 0);
            }
            for (String like : sLikes.getOrDefault(contentId, Set.of())) {
                counts.computeIfPresent(like.substring(like.indexOf(' ') + 1), (name, n) -> n + 1);
            }
            return counts;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String route = ex.getRequestURI().getPath().substring(1);
        String method = ex.getRequestMethod();
        Map<String, List<String>> params = Http.form(ex);
        synchronized (LOCK) {
            if (route.equals("profiles/create") && method.equals("POST")) {
                createProfile(ex, params);
                return;
            }
            if (route.equals("flavored_likes/count") && method.equals("GET")) {
                JsonObject reply = new JsonObject();
                likeCounts(Http.first(params, "resource_content_id")).forEach(reply::addProperty);
                Http.json(ex, 200, reply.toString());
                return;
            }
            if (!route.equals("profile") && !route.startsWith("profile/")) {
                error(ex, 404, "Not found");
                return;
            }
            Profile profile = sTokens.get(Http.first(params, "auth_token"));
            if (profile == null) {
                error(ex, 401, "Profile not found");
            } else if (route.equals("profile") && method.equals("GET")) {
                Http.json(ex, 200, profileJson(profile));
            } else if (route.equals("profile/bookmarks") && method.equals("GET")) {
                JsonArray reply = new JsonArray();
                profile.bookmarks.values().forEach(r -> reply.add(resourceJson(r)));
                Http.json(ex, 200, reply.toString());
            } else if (route.equals("profile/bookmarks") && method.equals("POST")) {
                Resource resource = resource(params);
                if (resource == null) {
                    error(ex, 422, "resource[content_id] is required");
                } else {
                    profile.bookmarks.put(resource.contentId, resource);
                    Http.json(ex, 201, resourceJson(resource).toString());
                }
            } else if (route.startsWith("profile/bookmarks/") && method.equals("DELETE")) {
                Resource resource = profile.bookmarks.remove(route.substring("profile/bookmarks/".length()));
                if (resource == null) {
                    error(ex, 404, "Bookmark not found");
                } else {
                    Http.json(ex, 200, resourceJson(resource).toString());
                }
            } else if (route.equals("profile/likes") && method.equals("POST")) {
                Resource resource = resource(params);
                String flavor = Http.first(params, "flavor");
                if (resource == null || flavor == null) {
                    error(ex, 422, "resource[content_id] and flavor are required");
                } else {
                    sLikes.computeIfAbsent(resource.contentId, k -> new LinkedHashSet<>())
                            .add(profile.id + " " + flavor);
                    Http.json(ex, 201, resourceJson(resource).toString());
                }
            } else {
                error(ex, 404, "Not found");
            }
        }
    }

    private static void createProfile(HttpExchange ex, Map<String, List<String>> params) throws IOException {
        String email = Http.first(params, "profile[email]");
        if (email == null || email.isEmpty()) {
            error(ex, 422, "profile[email] is required");
            return;
        }
        Profile profile = sProfiles.get(email.toLowerCase(Locale.ROOT));
        int status = profile == null ? 201 : 200;
        if (profile == null) {
            profile = new Profile(String.valueOf(sProfiles.size() + 1), Http.first(params, "profile[name]"), email);
            sProfiles.put(email.toLowerCase(Locale.ROOT), profile);
        }
        String token = Http.first(params, "auth_token");
        if (token != null) {
            sTokens.put(token, profile);
        }
        Http.json(ex, status, profileJson(profile));
    }

    /** The resource the resource[...] and section_name parameters name, created on first use. */
    private static Resource resource(Map<String, List<String>> params) {
        String contentId = Http.first(params, "resource[content_id]");
        if (contentId == null || contentId.isEmpty()) {
            return null;
        }
        String section = String.valueOf(Http.first(params, "section_name"));
        String sectionId = sSections.computeIfAbsent(section, k -> String.valueOf(sSections.size() + 1));
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
        Resource resource = sResources.computeIfAbsent(sectionId + " " + contentId,
                k -> new Resource(String.valueOf(sResources.size() + 1), sectionId, contentId, now));
        String category = Http.first(params, "resource[category]");
        String url = Http.first(params, "resource[url]");
        String name = Http.first(params, "resource[name]");
        if (category != null || url != null || name != null) {
            resource.category = category != null ? category : resource.category;
            resource.url = url != null ? url : resource.url;
            resource.name = name != null ? name : resource.name;
            resource.updated = now;
        }
        return resource;
    }

    private static JsonObject resourceJson(Resource r) {
        JsonObject resource = new JsonObject();
        resource.addProperty("id", r.id);
        resource.addProperty("section_id", r.sectionId);
        resource.addProperty("content_id", r.contentId);
        if (r.category != null) {
            resource.addProperty("category", r.category);
        }
        if (r.url != null) {
            resource.addProperty("url", r.url);
        }
        if (r.name != null) {
            resource.addProperty("name", r.name);
        }
        resource.addProperty("created_at", r.created);
        resource.addProperty("updated_at", r.updated);
        JsonObject wrapper = new JsonObject();
        wrapper.add("resource", resource);
        return wrapper;
    }

    private static String profileJson(Profile p) {
        JsonObject profile = new JsonObject();
        profile.addProperty("id", p.id);
        if (p.name != null) {
            profile.addProperty("name", p.name);
        }
        profile.addProperty("email", p.email);
        JsonObject wrapper = new JsonObject();
        wrapper.add("profile", profile);
        return wrapper.toString();
    }

    private static void error(HttpExchange ex, int status, String message) throws IOException {
        JsonArray errors = new JsonArray();
        errors.add(status + " " + message);
        JsonObject reply = new JsonObject();
        reply.add("errors", errors);
        Http.json(ex, status, reply.toString());
    }
}
