// Stand-in server (stubs/server): serves, on this machine, the REST paths of the hosts the app names
// (api, auth, platform, hotel, receipts .travel.example, the service.example hosts and the web APIs),
// from its own data files (stubs/server/data) and from what the app sends it. Not the real service.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start with {@link #start(int)} (0 picks a free port) and point the app at {@link #url()} through the system
 * property nortavel.server. Each area registers its paths in a class of its own (see {@link Routes}).
 */
public class StubServer {

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** Handles one request; returns a {@link Reply}. */
    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    /** What goes back: a status and a JSON (or text) body. */
    public static final class Reply {
        final int status;
        final String body;
        final String contentType;

        Reply(int status, String body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }
    }

    /** The app's usual answer: HTTP 200 with {rc: 0, msg, data}. */
    public static Reply ok(Object data) {
        JsonObject bean = new JsonObject();
        bean.addProperty("rc", 0);
        bean.addProperty("msg", "成功");
        bean.add("data", data instanceof JsonElement ? (JsonElement) data : data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data));
        return json(200, bean);
    }

    /** A refusal the app reads as a logic error: HTTP 400 with {rc, msg}. */
    public static Reply fail(int rc, String msg) {
        JsonObject bean = new JsonObject();
        bean.addProperty("rc", rc);
        bean.addProperty("msg", msg);
        return json(400, bean);
    }

    /** The platform's answer: HTTP 200 with rc (0 done, 1 refused), msg and data when there is some. */
    public static Reply platform(int rc, String msg, JsonElement data) {
        JsonObject bean = new JsonObject();
        bean.addProperty("rc", rc);
        bean.addProperty("msg", msg);
        if (data != null) {
            bean.add("data", data);
        }
        return json(200, bean);
    }

    public static Reply json(int status, JsonElement body) {
        return new Reply(status, GSON.toJson(body), "application/json; charset=UTF-8");
    }

    public static Reply text(int status, String body) {
        return new Reply(status, body, "text/plain; charset=UTF-8");
    }

    /** One incoming request. */
    public static final class Req {
        public final String method;
        public final String path;
        public final String host;
        public final Map<String, String> query;
        public final String body;
        /** The body as it came, for binary uploads (an image, say). */
        public final byte[] bytes;
        final HttpExchange exchange;
        Matcher matcher;
        private Map<String, String> form;

        Req(HttpExchange exchange, byte[] bytes) {
            this.exchange = exchange;
            this.bytes = bytes;
            String body = new String(bytes, StandardCharsets.UTF_8);
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            String original = exchange.getRequestHeaders().getFirst("X-Original-Host");
            this.host = original != null ? original : exchange.getRequestHeaders().getFirst("Host");
            this.query = parse(exchange.getRequestURI().getRawQuery());
            this.body = body;
        }

        /** The n-th group of the path pattern, URL-decoded. */
        public String path(int n) {
            return decode(matcher.group(n));
        }

        public String query(String name) {
            return query.get(name);
        }

        public int queryInt(String name, int fallback) {
            String value = query.get(name);
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
        }

        /** A field of an x-www-form-urlencoded body. */
        public String form(String name) {
            if (form == null) {
                form = parse(body);
            }
            return form.get(name);
        }

        public JsonElement json() {
            return body == null || body.trim().isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(body);
        }

        public JsonObject jsonObject() {
            JsonElement json = json();
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        private static Map<String, String> parse(String raw) {
            Map<String, String> map = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) {
                return map;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
            return map;
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    public final Store store;
    public final Auth auth;
    private final List<Route> routes = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private final List<Pattern> drops = new ArrayList<>();
    private HttpServer server;

    public StubServer() {
        store = new Store();
        auth = new Auth(this);
        Routes.registerAll(this);
    }

    private final Map<Class<?>, Object> areas = new java.util.HashMap<>();

    /** Keeps an area's route object, for tests that read what it recorded (a pin sent, say). */
    <T> void register(Class<T> type, T area) {
        areas.put(type, area);
    }

    public <T> T area(Class<T> type) {
        return type.cast(areas.get(type));
    }

    /** Handles one request of a logged-in user. */
    public interface UserHandler {
        Reply handle(Req req, JsonObject user) throws Exception;
    }

    /** Like route, for paths that need a logged-in user: without a valid bearer token the answer is 401. */
    public void userRoute(String method, String pathRegex, UserHandler handler) {
        route(method, pathRegex, req -> {
            JsonObject user = auth.user(req);
            return user == null ? UserRoutes.unauthorized() : handler.handle(req, user);
        });
    }

    /** The companies (from companies.json) in which the user is staff. */
    public List<JsonObject> companiesOf(JsonObject user) {
        List<JsonObject> companies = new ArrayList<>();
        for (JsonElement element : store.array("companies")) {
            if (staffOf(element.getAsJsonObject(), user) != null) {
                companies.add(element.getAsJsonObject());
            }
        }
        return companies;
    }

    public JsonObject company(String companyId) {
        return Store.first(store.array("companies"), "companyId", companyId);
    }

    /** The user's staff record in the company (with its companyId), or null. */
    public static JsonObject staffOf(JsonObject company, JsonObject user) {
        JsonObject staff = Store.first(company.getAsJsonArray("staffs"), "userId", user.get("userId").getAsString());
        if (staff != null) {
            staff.add("companyId", company.get("companyId"));
        }
        return staff;
    }

    /** Registers a handler for a method ("GET", "POST", ... or "*") and a path regex (matched whole). */
    public void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer();
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stub.server.setExecutor(Executors.newFixedThreadPool(4));
        stub.server.createContext("/", stub::serve);
        stub.server.start();
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The next request whose "METHOD path" matches the regex is dropped unanswered, as a broken connection is. */
    public synchronized void dropNext(String methodAndPathRegex) {
        drops.add(Pattern.compile(methodAndPathRegex));
    }

    private synchronized boolean drop(Req req) {
        for (Pattern pattern : drops) {
            if (pattern.matcher(req.method + " " + req.path).matches()) {
                drops.remove(pattern);
                return true;
            }
        }
        return false;
    }

    /** The requests served so far, as "METHOD path". */
    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req req = new Req(exchange, readBytes(exchange.getRequestBody()));
            synchronized (this) {
                log.add(req.method + " " + req.path);
            }
            if (drop(req)) {
                exchange.close();
                return;
            }
            // one request at a time reads or changes the data (Auth.userByName, which tests poll, takes the same lock)
            synchronized (store) {
                reply = dispatch(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject error = new JsonObject();
            error.addProperty("rc", 3000);
            error.addProperty("msg", String.valueOf(e));
            reply = json(500, error);
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        // one connection a request: the app's pool then never picks up a connection that is being closed
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply dispatch(Req req) throws Exception {
        for (Route route : routes) {
            if (!route.method.equals("*") && !route.method.equals(req.method)) {
                continue;
            }
            Matcher matcher = route.pattern.matcher(req.path);
            if (matcher.matches()) {
                req.matcher = matcher;
                return route.handler.handle(req);
            }
        }
        JsonObject error = new JsonObject();
        error.addProperty("rc", 3404);
        error.addProperty("msg", "no such path: " + req.method + " " + req.path);
        return json(404, error);
    }

    static String readAll(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the stand-in alone: StubServer [port] (default 8089). */
    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stand-in server at " + stub.url());
    }
}
