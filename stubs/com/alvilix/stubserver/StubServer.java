// Stand-in for the maker's server of ad timings and the more-apps catalogue: not the real service. Serves
// ads_timer.json, apps.json and the app icons under /apps/marketing/ (read from stubs/com/alvilix/stubserver/
// under the working directory at each request) on 127.0.0.1:8765; other paths, and paths with no file, get 404.
package com.alvilix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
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
        Path file = Paths.get("stubs/com/alvilix/stubserver" + path);
        boolean json = path.equals("/ads_timer.json") || path.equals("/apps.json");
        if (json || (path.startsWith("/apps/marketing/") && Files.isRegularFile(file))) {
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type",
                    json ? "application/json" : path.endsWith(".png") ? "image/png" : "application/octet-stream");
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
