package mitaria.android.com.jetanalytics;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the analytics endpoint that Constants.Url_Analytics names, a server that cannot be
 * had here: on 127.0.0.1 and a free port it keeps each POST (query and body) for its caller and
 * answers {"STATUS":"1"} when the post carries projectKey, instanceId, status and sessionId and its
 * body is empty or a JSON object, else {"STATUS":"0"}.
 */
public class AnalyticsEndpointStub {
    public static class Post {
        public final Map<String, String> query;
        public final String body;

        Post(Map<String, String> query, String body) {
            this.query = query;
            this.body = body;
        }
    }

    public final List<Post> posts = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final String path = URI.create(Constants.Url_Analytics).getPath();

    public AnalyticsEndpointStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(path, this::handle);
        server.start();
    }

    /** The base URL to put in Constants.Url_Analytics, ending in "?" as the callers expect. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path + "?";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        boolean ok = exchange.getRequestMethod().equals("POST")
                && query.keySet().containsAll(Arrays.asList("projectKey", "instanceId", "status", "sessionId"))
                && (body.isEmpty() || isJsonObject(body));
        posts.add(new Post(query, body));
        System.out.println("stub endpoint: " + exchange.getRequestMethod() + " " + query + " body " + (body.isEmpty() ? "(empty)" : body));
        byte[] reply = ("{\"STATUS\":\"" + (ok ? "1" : "0") + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static boolean isJsonObject(String body) {
        try {
            return JsonParser.parseString(body).isJsonObject();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
