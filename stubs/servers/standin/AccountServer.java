/*
 * Stand-in for the subscription sign-in service the app reaches at lucie_base_url: sign-in, sign-up
 * (plain and social platform), password reset, configuration captions and entitlements. Plain
 * HTTP. It never grants a paid subscription: every account shows no active subscription.
 * Accounts are those in /accounts.json plus those created while it runs; tokens are random per
 * sign-in and live in memory.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class AccountServer {
    private static final long NEXT_AUTH_CHECK_SECONDS = 86400;

    private static final class Account {
        final String id;
        final String email;
        final String password;

        Account(String id, String email, String password) {
            this.id = id;
            this.email = email;
            this.password = password;
        }
    }

    /** By lower-case email, or by "PLATFORM:platformToken" for social-platform accounts. */
    private static final Map<String, Account> sAccounts = new HashMap<>();
    private static final Map<String, Account> sTokens = new HashMap<>();
    private static final Map<String, Integer> sResets = new HashMap<>();

    private AccountServer() {
    }

    public static HttpServer start(int port) throws IOException {
        try (Reader in = new InputStreamReader(AccountServer.class.getResourceAsStream("/accounts.json"),
                StandardCharsets.UTF_8)) {
            synchronized (sAccounts) {
                JsonParser.parseReader(in).getAsJsonArray().forEach(e -> {
                    JsonObject o = e.getAsJsonObject();
                    add(o.get("email").getAsString().toLowerCase(Locale.ROOT), o.get("email").getAsString(),
                            o.get("password").getAsString());
                });
            }
        }
        HttpServer server = Http.http(port);
        server.createContext("/webservices/", AccountServer::handle);
        server.start();
        return server;
    }

    public static boolean hasAccount(String email) {
        synchronized (sAccounts) {
            return sAccounts.containsKey(email.toLowerCase(Locale.ROOT));
        }
    }

    /** Password resets asked for this email. */
    public static int resetCount(String email) {
        synchronized (sAccounts) {
            return sResets.getOrDefault(email.toLowerCase(Locale.ROOT), 0);
        }
    }

    private static Account add(String key, String email, String password) {
        Account account = new Account(String.format("S%06d", sAccounts.size() + 1), email, password);
        sAccounts.put(key, account);
        return account;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        String method = ex.getRequestMethod();
        Map<String, List<String>> query = Http.params(ex.getRequestURI().getRawQuery());
        synchronized (sAccounts) {
            if (path.length == 3 && path[2].equals("configuration") && method.equals("GET")) {
                Http.json(ex, 200, configuration());
            } else if (path.length == 3 && path[2].equals("entitlements") && method.equals("GET")) {
                Account account = sTokens.get(ex.getRequestHeaders().getFirst("CGI-Token"));
                if (account == null) {
                    Http.json(ex, 404, "{\"error\":\"Invalid token\"}");
                } else {
                    JsonObject reply = accountStatus(account);
                    if (account.email != null) {
                        reply.addProperty("communityId", account.email);
                    }
                    Http.json(ex, 200, reply.toString());
                }
            } else if (path.length == 3 && path[2].equals("customers") && method.equals("POST")) {
                String email = Http.first(query, "email");
                String password = Http.first(query, "password");
                if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
                    Http.json(ex, 400, "{\"error\":\"email and password required\"}");
                } else if (sAccounts.containsKey(email.toLowerCase(Locale.ROOT))) {
                    Http.json(ex, 409, "{\"error\":\"Customer already exists\"}");
                } else {
                    Http.json(ex, 201, signIn(add(email.toLowerCase(Locale.ROOT), email, password)));
                }
            } else if (path.length == 4 && path[3].equals("social_platform") && method.equals("POST")) {
                String platform = Http.first(query, "socialPlatform");
                String platformToken = Http.first(query, "authToken");
                if (platform == null || platformToken == null || platformToken.isEmpty()) {
                    Http.json(ex, 400, "{\"error\":\"socialPlatform and authToken required\"}");
                } else {
                    String key = platform + ":" + platformToken;
                    Account account = sAccounts.get(key);
                    int status = account == null ? 201 : 200;
                    if (account == null) {
                        account = add(key, null, null);
                    }
                    Http.json(ex, status, signIn(account));
                }
            } else if (path.length == 6 && path[5].equals("auth_token_with_entitlements") && method.equals("POST")) {
                Account account = sAccounts.get(path[3].toLowerCase(Locale.ROOT));
                JsonObject body = JsonParser.parseString(Http.body(ex)).getAsJsonObject();
                if (account == null || account.password == null || !body.has("password")
                        || !account.password.equals(body.get("password").getAsString())) {
                    Http.json(ex, 404, "{\"error\":\"Invalid credentials\"}");
                } else {
                    Http.json(ex, 200, signIn(account));
                }
            } else if (path.length == 6 && path[5].equals("password.reset") && method.equals("PUT")) {
                String key = path[3].toLowerCase(Locale.ROOT);
                if (!sAccounts.containsKey(key)) {
                    Http.send(ex, 404, "text/plain", "Customer not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    // The reset is only counted for resetCount; no password is changed and nothing
                    // is sent to the customer.
                    sResets.merge(key, 1, Integer::sum);
                    Http.send(ex, 200, "text/plain", new byte[0]);
                }
            } else {
                Http.json(ex, 404, "{\"error\":\"Not found\"}");
            }
        }
    }

    /** The sign-in reply, also given for a new account: [{auth_token}, {account status}]. */
    private static String signIn(Account account) {
        String token = UUID.randomUUID().toString();
        sTokens.put(token, account);
        JsonObject authToken = new JsonObject();
        authToken.addProperty("token", token);
        if (account.email != null) {
            authToken.addProperty("communityId", account.email);
        }
        authToken.addProperty("defaultPassword", false);
        authToken.addProperty("passwordExpired", false);
        JsonObject first = new JsonObject();
        first.add("auth_token", authToken);
        JsonArray reply = new JsonArray();
        reply.add(first);
        reply.add(accountStatus(account));
        return reply.toString();
    }

    private static JsonObject accountStatus(Account account) {
        JsonObject subscriber = new JsonObject();
        subscriber.addProperty("subscriberId", account.id);
        subscriber.addProperty("subscriberType", "REGISTERED");
        subscriber.addProperty("subscriberIsActive", "N");
        JsonObject access = new JsonObject();
        access.addProperty("activeSubscription", false);
        access.addProperty("subscriptionType", "NONE");
        JsonArray accessList = new JsonArray();
        accessList.add(access);
        JsonObject status = new JsonObject();
        status.addProperty("nextAuthCheck", NEXT_AUTH_CHECK_SECONDS);
        status.add("subscriber", subscriber);
        status.add("access", accessList);
        return status;
    }

    /** Captions the registration screens read from default preferences, one key per element. */
    private static String configuration() {
        JsonArray urls = new JsonArray();
        String[][] captions = {
                {"trialIntroPrompt", "The latest celebrity news, photos and videos."},
                {"subscriberActivatePrompt", "Don't have an account yet?"},
                {"existingSubscriberPrompt", "Already have an account?"}};
        for (String[] caption : captions) {
            JsonObject o = new JsonObject();
            o.addProperty(caption[0], caption[1]);
            urls.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("subscriptionUrls", urls);
        return reply.toString();
    }
}
