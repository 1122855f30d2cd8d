/*
 * Stand-in for the push device-registration service (echo_registration_url): POST /devices with the
 * device[...] form fields records the device under its push token, replacing an earlier record
 * of the same token, and answers 201. HTTPS.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EchoServer {
    private static final Map<String, Map<String, String>> sDevices = new LinkedHashMap<>();

    private EchoServer() {
    }

    public static HttpsServer start(int port) throws IOException {
        HttpsServer server = Http.https(port);
        server.createContext("/devices", EchoServer::register);
        server.start();
        return server;
    }

    /** Recorded devices by push token; each maps field names (device[email], ...) to values. */
    public static Map<String, Map<String, String>> devices() {
        synchronized (sDevices) {
            return new LinkedHashMap<>(sDevices);
        }
    }

    private static void register(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) {
            Http.json(ex, 405, "{\"error\":\"POST only\"}");
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        Http.form(ex).forEach((k, v) -> fields.put(k, v.get(0)));
        String token = fields.get("device[token]");
        if (token == null || fields.get("device[device_authenticity_token]") == null) {
            Http.json(ex, 422, "{\"error\":\"device[token] and device[device_authenticity_token] required\"}");
            return;
        }
        synchronized (sDevices) {
            sDevices.put(token, fields);
        }
        JsonObject device = new JsonObject();
        device.addProperty("token", token);
        JsonObject reply = new JsonObject();
        reply.add("device", device);
        Http.json(ex, 201, reply.toString());
    }
}
