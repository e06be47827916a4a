package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the school's API server (and, through the routes that register it, the Qiniu
 * upload and download service). It serves the calls of the app's ApiService under /api/NAME from
 * the seed data in seed.json, keeps what the calls store in memory, and refuses a call whose
 * apiToken belongs to no seed user.
 *
 * Start it alone with: mvn -q exec:java -Dexec.mainClass=stubserver.StubServer [-Dexec.args=PORT]
 */
public class StubServer {

    public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").serializeNulls().create();

    /** One API call: its query parameters and its JSON body, if any. */
    public static class Request {
        public final Map<String, String> query;
        public final JsonObject body;

        Request(Map<String, String> query, JsonObject body) {
            this.query = query;
            this.body = body;
        }

        public String str(String name) {
            if (query.containsKey(name)) {
                return query.get(name);
            }
            JsonElement e = body == null ? null : body.get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        public long num(String name) {
            String s = str(name);
            return s == null || s.isEmpty() ? 0 : Long.parseLong(s);
        }
    }

    public interface Route {
        Object handle(Request request) throws Exception;
    }

    public final JsonObject data;
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;

    public StubServer() {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            http = HttpServer.create();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        LeaveRoutes.register(this);
        TargetRoutes.register(this);
        // site messages
        MessageRoutes.register(this);
        // bills
        BillRoutes.register(this);
        // personal schedule
        ScheduleRoutes.register(this);
        // baby trait development
        TraitRoutes.register(this);
        // contact-book calendar and parent matters
        ContactBookCalendarRoutes.register(this);
        // vote results and targets
        QuestRoutes.register(this);
        // medication notes
        DrugsRoutes.register(this);
        // contact books
        UploadRoutes.register(this);
        CommBookRoutes.register(this);
    }

    public void route(String name, Route route) {
        routes.put(name, route);
    }

    public JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The seed user whose token this is, or null. */
    public JsonObject userByToken(String token) {
        for (JsonElement e : list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.getAsJsonObject("apiToken").get("token").getAsString().equals(token)) {
                return u;
            }
        }
        return null;
    }

    public JsonObject find(String listName, String field, String value) {
        for (JsonElement e : list(listName)) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public static JsonObject ok(Object content) {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.addProperty("code", 1);
        r.addProperty("message", "");
        r.add("content", GSON.toJsonTree(content));
        return r;
    }

    public static JsonObject fail(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        r.addProperty("code", -1);
        r.addProperty("message", message);
        return r;
    }

    /** Starts on 127.0.0.1 at port (0: a free one) and returns the port. */
    public synchronized int start(int port) throws IOException {
        http.bind(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::serveApi);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public HttpServer http() {
        return http;
    }

    private void serveApi(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/api/".length());
        byte[] raw = readAll(ex.getRequestBody());
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        JsonObject body = null;
        if (raw.length > 0 && type != null && type.contains("json")) {
            body = new JsonParser().parse(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        Request request = new Request(query, body);
        Route route = routes.get(name);
        Object answer;
        int status = 200;
        if (route == null) {
            status = 404;
            answer = fail("no such call: " + name);
        } else if (userByToken(request.str("apiToken")) == null) {
            status = 403;
            answer = fail("unknown apiToken");
        } else {
            try {
                synchronized (this) {
                    answer = route.handle(request);
                }
            } catch (Exception e) {
                status = 500;
                answer = fail(String.valueOf(e));
            }
        }
        send(ex, status, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    public static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    public static void main(String[] args) throws IOException {
        int port = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub school server on http://127.0.0.1:" + port + "/api/");
    }
}
