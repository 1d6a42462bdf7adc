/*
 * Stand-in for the app's backend (payment gateway, unipay, checkstand, AppApi and platform API).
 * A plain Java program on the JDK's com.sun.net.httpserver and Gson: it keeps its state in memory
 * (Store), seeded with one demo merchant, and computes every reply from what was sent and what is
 * stored. Run it with main (port as the first argument, 8080 by default) or start it in-process
 * with StubServer.start(port).
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** One request: path without leading slash, query and form parameters merged, raw body. */
    public static class Call {
        public String method;
        public String path;
        public String body;
        public Map<String, String> headers = new HashMap<>();
        public Map<String, String> params = new LinkedHashMap<>();

        public String param(String name) {
            return params.get(name);
        }

        /** The parameter, or "" when it was not sent. */
        public String value(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    public interface Route {
        Object handle(Call call) throws Exception;
    }

    public final Store store = new Store();
    /** Every call received, in order: path, or path + "#" + service for the gateway. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> services = new HashMap<>();
    private final Gson gson = new Gson();
    private HttpServer http;

    public StubServer() {
        AccountApi.register(this);
        PaymentApi.register(this);
        NotifyApi.register(this);
        MemberApi.register(this);
        CashierApi.register(this);
        BillApi.register(this);
        CollectionCodeApi.register(this);
        DepositApi.register(this);
        OrderApi.register(this);
        // The privacy menu's policy documents (policy/<name>.html): a page headed by the document's name.
        route("policy/*.html", new Route() {
            @Override
            public Object handle(Call call) {
                return page(call.path.substring("policy/".length(), call.path.length() - ".html".length()));
            }
        });
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer();
        server.listen(port);
        return server;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in backend on " + server.url());
    }

    /** HTTP on the port, the websocket (NotifyApi) on the next one; port 0 retries until both are free. */
    public void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        while (!store.notify.listen(port() + 1)) {
            http.stop(0);
            if (port != 0) {
                throw new IOException("port " + (port + 1) + " is taken");
            }
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        }
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base URL with a trailing slash, as HttpPath.server takes it. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        store.notify.stop();
    }

    /**
     * A path route, such as "checkstand/v3/print", or "index.php?g=AppApi&m=Accounting&a=addAccounting".
     * A route answers a String (served as HTML when it starts with "<html>"), a byte[] (served as a
     * PNG image) or an object sent as JSON.
     */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** A gateway service, such as "unipay.acquire.query", posted to "unipay/" with service=… */
    public void service(String name, Route route) {
        services.put(name, route);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        call.path = path.startsWith("/") ? path.substring(1) : path;
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            call.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        call.body = read(exchange.getRequestBody());
        parse(exchange.getRequestURI().getRawQuery(), call.params);
        String type = call.headers.get("content-type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(call.body, call.params);
        }
        Route route = find(call);
        int status = 200;
        String reply;
        byte[] image = null;
        if (route == null) {
            status = 404;
            reply = "{\"result_code\":\"FAIL\",\"result_msg\":\"no such call\"}";
        } else {
            try {
                Object result = route.handle(call);
                image = result instanceof byte[] ? (byte[]) result : null;
                reply = result instanceof String ? (String) result : gson.toJson(result);
            } catch (Exception e) {
                status = 500;
                reply = gson.toJson(json("result_code", "FAIL", "result_msg", String.valueOf(e)));
            }
        }
        byte[] bytes = image != null ? image : reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", image != null ? "image/png"
                : reply.startsWith("<html>") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Route find(Call call) {
        String service = call.param("service");
        String key = call.path;
        if (key.equals("index.php")) {
            key = "index.php?g=" + call.value("g") + "&m=" + call.value("m") + "&a=" + call.value("a");
        } else if ((key.equals("unipay/") || key.equals("unipay")) && service != null) {
            log.add(key + "#" + service);
            return services.get(service);
        }
        log.add(key);
        return routes.get(key.matches("policy/[^/]+\\.html") ? "policy/*.html" : key);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** A plain HTML page holding only the heading. */
    static String page(String heading) {
        return "<html><body><h1>" + heading.replace("&", "&amp;").replace("<", "&lt;") + "</h1></body></html>";
    }

    /** Answers the call as the route of the path does. */
    Object call(String path, Call call) throws Exception {
        return routes.get(path).handle(call);
    }

    /** A JSON object from name, value pairs. */
    public static Map<String, Object> json(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
