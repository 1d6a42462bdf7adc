package com.yl.shuazhanggui.debug;

/**
 * Server addresses. Every base is derived from one setting, {@link #server}, which defaults to the
 * backend stand-in on this machine; the start and the tests point it at the port they chose.
 */
public class HttpPath {

    public static boolean isDebug = false;

    /** Scheme, host, port and a trailing slash of the backend. */
    public static String server = "http://127.0.0.1:8080/";

    /** Payment gateway; the app appends "?" and sends service=… */
    public static String httpPath() {
        return server + "unipay/";
    }

    /** ThinkPHP-style script; the app appends "?g=…&m=…". */
    public static String httpPath2() {
        return server + "index.php";
    }

    public static String httpPath3() {
        return server;
    }

    public static String httpPath4() {
        return server;
    }

    public static String httpPath5() {
        return server;
    }

    public static String httpPath6() {
        return server;
    }

    /** The websocket server of the backend: ws:// on the same host, one port above {@link #server}'s. */
    public static String websocket() {
        java.net.URI uri = java.net.URI.create(server);
        return "ws://" + uri.getHost() + ":" + (uri.getPort() + 1) + "/";
    }
}
