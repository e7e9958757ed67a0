/*
 * Binds an HttpServer to the configured host and port and routes /hilfsganglinien to one handler,
 * which hands the UTF-8 request body to a new HilfsganglinienImporter per request. The handler
 * answers 405 to any method but POST, 204 when the import returns, and 500 with the exception
 * message when it throws.
 */
package luwa.marlin.feeder_river.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import luwa.marlin.configuration.ConfiguredNetwork;
import luwa.marlin.feeder_river.HilfsganglinienImporter;
import luwa.marlin.logging.Logger;

/**
 * Nimmt Hilfsganglinien per POST /hilfsganglinien entgegen und importiert sie.
 */
public class WebServer {
    public void startFor(final ConfiguredNetwork network) {
        final HttpServer server;
        try {
            // Backlog 0 leaves the queue length to the system default; a port already in use
            // surfaces here as IOException.
            server = HttpServer.create(new InetSocketAddress(network.host(), network.port()), 0);
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/hilfsganglinien", this::importiereHilfsganglinien);
        server.start();
        Logger.log().info("feeder_river hört auf " + server.getAddress());
    }

    private void importiereHilfsganglinien(final HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            final String jsonArray = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                new HilfsganglinienImporter().importiereHilfsganglinien(jsonArray);
            } catch (final Exception e) {
                Logger.log().stackTrace(e);
                // String.valueOf turns a null message into the text "null"; the byte count must be
                // sent as length before the body is written.
                final byte[] message = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(500, message.length);
                exchange.getResponseBody().write(message);
                return;
            }
            exchange.sendResponseHeaders(204, -1);
        }
    }
}
