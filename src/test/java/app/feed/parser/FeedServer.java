package app.feed.parser;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

/** Serves src/test/resources/feeds on 127.0.0.1:8766 (the shipped feed links) with an ETag that it revalidates. */
public class FeedServer {
    private final HttpServer server;

    public FeedServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8766), 0);
        server.createContext("/", exchange -> {
            InputStream in = FeedServer.class.getResourceAsStream("/feeds" + exchange.getRequestURI().getPath());
            byte[] body = in == null ? new byte[0] : in.readAllBytes();
            String etag = "\"" + body.length + "\"";
            int code = in == null ? 404 : etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match")) ? 304 : 200;
            exchange.getResponseHeaders().set("ETag", etag);
            exchange.sendResponseHeaders(code, code == 200 ? body.length : -1);
            if (code == 200) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
