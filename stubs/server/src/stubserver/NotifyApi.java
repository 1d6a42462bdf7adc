/*
 * Backend stand-in: the print notices of self-service orders (ws.pos-service.example). A
 * Java-WebSocket server, one port above the HTTP server, at websocket/notify/{merchant}/{cashier}
 * pushes {"msgType":"print","print":"1","orderid":…} to every open socket of the merchant when a
 * self-service order of that merchant is paid, and answers a heartbeat ("❤…") with "❤". The HTTP
 * calls websocket/echo (the app's socket state) and mnsPush/result (the app's print result) are
 * recorded in echoes and results.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotifyApi {

    private static final Pattern PATH = Pattern.compile("/websocket/notify/([^/?]+)/([^/?]+)");

    /** Query parameters of every websocket/echo call, in order. */
    public final List<Map<String, String>> echoes = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** JSON bodies of every mnsPush/result call ({code, orderNum, merchantNum}), in order. */
    public final List<Map<String, String>> results = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** The websocket server; its getConnections() are the open sockets. */
    public WebSocketServer ws;

    private final Store store;

    private NotifyApi(Store store) {
        this.store = store;
    }

    public static void register(StubServer server) {
        final NotifyApi api = new NotifyApi(server.store);
        server.store.notify = api;

        server.route("websocket/echo", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                api.echoes.add(new LinkedHashMap<>(call.params));
                return StubServer.json("is_success", true, "result_code", "SUCCESS",
                        "result_msg", call.value("WebSocketClient_staus"));
            }
        });

        server.route("mnsPush/result", new StubServer.Route() {
            @Override
            public Object handle(StubServer.Call call) {
                Map<String, String> result = new Gson().fromJson(call.body, new TypeToken<Map<String, String>>() {
                }.getType());
                api.results.add(result);
                return StubServer.json("is_success", true, "result_code", "SUCCESS",
                        "result_msg", "0".equals(result.get("code")) ? "已打印" : "打印失败");
            }
        });
    }

    /** Starts the websocket server on the port; false when the port is taken. */
    public boolean listen(int port) throws IOException {
        final CountDownLatch started = new CountDownLatch(1);
        final boolean[] ok = new boolean[1];
        ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", port)) {
            @Override
            public void onStart() {
                ok[0] = true;
                started.countDown();
            }

            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                Matcher m = PATH.matcher(handshake.getResourceDescriptor());
                Store.Account cashier = m.matches() ? store.byCashierNum(m.group(2)) : null;
                if (cashier == null || !cashier.merchant_num.equals(m.group(1))) {
                    conn.close(1008, "no such merchant or cashier");
                    return;
                }
                conn.setAttachment(cashier.merchant_num);
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                if (message.startsWith("❤")) {
                    conn.send("❤");
                }
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                if (conn == null) {
                    started.countDown();
                }
            }
        };
        ws.start();
        try {
            started.await();
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
        return ok[0];
    }

    /** Tells every open socket of the order's merchant to print the order. */
    void push(Store.Order order) {
        String notice = new Gson().toJson(StubServer.json("msgType", "print", "print", "1", "orderid", order.trace_num));
        for (WebSocket conn : ws.getConnections()) {
            if (order.merchant_num.equals(conn.getAttachment())) {
                conn.send(notice);
            }
        }
    }

    public void stop() {
        try {
            ws.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
