/*
 * The stand-in for the app's feed servers (message count and messages, online frames, stickers,
 * PIP and magazine grids), on this machine: an HTTP server on a free local port, which the JVM's
 * proxy setting (http.proxyHost/http.proxyPort, set here) puts in front of the app's hosts. It
 * answers GET http://HOST/PATH?QUERY with the file FOLDER/HOST/PATH?QUERY (the query kept in the
 * file name), and 404 where there is none.
 */
package host;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class FeedServer {
    private static HttpServer server;

    /** Starts the server once, serving the files under folder, and points the proxy setting at it. */
    public static synchronized void start(final File folder) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            String name = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            File file = new File(new File(folder, String.valueOf(host)), name);
            byte[] body = file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath())
                    ? Files.readAllBytes(file.toPath()) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        // Only http.* is set, so https requests do not reach this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }
}
