/*
 * Stand-in for the app server behind CommonUtilities.SERVER_URL, which can't be had here. It keeps
 * the registered devices in memory and answers POST /gcmserver/register and /gcmserver/unregister
 * (form fields regId, name, category); a call without a regId gets 400.
 * Run: java stubs/server/gcmserver/AppServer.java PORT
 */
package gcmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppServer {
    /** Registered devices: regId to "name/category". */
    public final Map<String, String> devices = new ConcurrentHashMap<>();
    private final HttpServer server;

    public AppServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/gcmserver/register", exchange -> answer(exchange, true));
        server.createContext("/gcmserver/unregister", exchange -> answer(exchange, false));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers or unregisters the form's regId; 400 when there is none. */
    private void answer(HttpExchange exchange, boolean register) throws IOException {
        Map<String, String> form = form(exchange);
        String regId = form.get("regId");
        boolean ok = regId != null && !regId.isEmpty();
        if (ok && register) {
            devices.put(regId, form.get("name") + "/" + form.get("category"));
        } else if (ok) {
            devices.remove(regId);
        }
        exchange.sendResponseHeaders(ok ? 200 : 400, -1);
        exchange.close();
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        try (InputStream in = exchange.getRequestBody()) {
            for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        AppServer appServer = new AppServer(Integer.parseInt(args[0]));
        System.out.println("App server stand-in on 127.0.0.1:" + appServer.port() + "; point the app at it with"
                + " -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + appServer.port());
    }
}
