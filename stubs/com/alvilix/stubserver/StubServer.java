// Stand-in for the maker's server of ad timings and the more-apps catalogue: not the real service. Serves
// ads_timer.json and apps.json (read from stubs/com/alvilix/stubserver/ under the working directory at each
// request) on 127.0.0.1:8765; other paths get 404.
package com.alvilix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class StubServer {
    private static HttpServer server;

    public static synchronized void start() {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", StubServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/ads_timer.json") || path.equals("/apps.json")) {
            byte[] body = Files.readAllBytes(Paths.get("stubs/com/alvilix/stubserver" + path));
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }
}
