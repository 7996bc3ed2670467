/*
 * Serves fixed bytes over HTTP on the loopback interface for tests. The constructor binds to port
 * 0 so the system picks a free port, registers the one handler and starts the server. url builds
 * addresses from that port, and close stops the server without waiting, which lets
 * try-with-resources end it.
 */
package com.lorrotix.gamecenter;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/** Test helper: an HTTP server on 127.0.0.1 answering one path with a fixed status and body. */
public final class LoopbackServer implements AutoCloseable {
    private final HttpServer server;

    public LoopbackServer(String path, int status, byte[] body) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // HttpServer matches contexts by path prefix, so a "/" context also answers url("/a.png")
        // or any other path.
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
