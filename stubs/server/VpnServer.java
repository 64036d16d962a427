package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Replacement for the server behind Main.getServer(), which is outside the project: on this
 * machine's loopback it answers the app's GET of /datavpn/vpn.php?p=com__evmevik__vpn__proxy__master
 * with the country list read from a data file (stubs/server/countries.json), and 404 to anything
 * else. Reached through the JVM's HTTP proxy setting, never at the app's fixed address.
 */
public class VpnServer {
    public static HttpServer start(Path countries) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            boolean found = "GET".equals(exchange.getRequestMethod())
                    && "/datavpn/vpn.php".equals(uri.getPath())
                    && "p=com__evmevik__vpn__proxy__master".equals(uri.getRawQuery());
            byte[] body = found ? Files.readAllBytes(countries) : "Not found".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
