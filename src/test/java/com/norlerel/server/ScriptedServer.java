/*
 * Loopback HttpServer on a port the OS picks, handling every path under "/" in handle. Each
 * request's path, without its leading slash, is recorded in hits and answered with the status and
 * UTF-8 body set through reply, or with 200 and {"code":1000} when none is set. replies and hits
 * are concurrent collections because handle runs on the HttpServer's thread while the test reads
 * and writes them. closedBaseUrl binds a free loopback port and closes it again, giving a URL
 * where nothing is listening.
 */
package com.norlerel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test fixture: a loopback server that answers each path with the HTTP status and body set for it
 * ({"code":1000} for any other path) and records the paths it was asked for.
 */
public class ScriptedServer implements HttpHandler {
    public final Map<String, Object[]> replies = new ConcurrentHashMap<>();
    public final List<String> hits = new CopyOnWriteArrayList<>();
    private final HttpServer http;

    public ScriptedServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void reply(String path, int status, String body) {
        // Stored as {Integer status, String body}, and handle casts the two back in that order.
        replies.put(path, new Object[]{status, body});
    }

    public void stop() {
        http.stop(0);
    }

    /** A loopback address where nothing listens. */
    public static String closedBaseUrl() throws IOException {
        // Port 0 lets the OS choose a free port; once the socket is closed, nothing listens there.
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        return "http://127.0.0.1:" + port + "/";
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        // A request for "/api/x" becomes "api/x", the form used as keys in replies and as entries
        // in hits.
        String path = ex.getRequestURI().getPath().substring(1);
        hits.add(path);
        Object[] r = replies.containsKey(path) ? replies.get(path) : new Object[]{200, "{\"code\":1000}"};
        byte[] body = ((String) r[1]).getBytes("UTF-8");
        // The length sent is the byte count of the UTF-8 body, not its character count, so
        // non-ASCII bodies are framed correctly.
        ex.sendResponseHeaders((Integer) r[0], body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
