/*
 * Starts a JDK HttpServer in the constructor that answers every path with the classpath resource
 * of the same name under /feeds, so feed files can be fetched over real HTTP; stop() must be
 * called to free the port.
 */
package app.feed.parser;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

/** Serves src/test/resources/feeds on 127.0.0.1:8766 (the shipped feed links). */
public class FeedServer {
    private final HttpServer server;

    public FeedServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8766), 0);
        server.createContext("/", exchange -> {
            InputStream in = FeedServer.class.getResourceAsStream("/feeds" + exchange.getRequestURI().getPath());
            byte[] body = in == null ? new byte[0] : in.readAllBytes();
            // A length of -1 sends the 404 with no body, so writing the empty array afterwards
            // adds nothing.
            exchange.sendResponseHeaders(in == null ? 404 : 200, in == null ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
