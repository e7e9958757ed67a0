/*
 * End-to-end tests that start the service once, post JSON over HTTP and read back the rows it
 * wrote through a connection from HilfsganglinienImporter.createConnection. Each test works on a
 * fresh random station number, so rows from earlier runs or other tests are unlikely to match its
 * queries. The tests cover averaging onto the station's grid, rejected requests, and where a
 * failing import stops.
 */
package luwa.marlin.feeder_river;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import luwa.marlin.component.Component;
import luwa.marlin.configuration.ConfiguredNetwork;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the service as Main starts it against the database that scripts/with-local-db.sh provides.
 */
class HilfsganglinienImportTest {
    /**
     * Built from FEEDER_RIVER_HOST and FEEDER_RIVER_PORT, defaulting to localhost:8080, so those
     * variables must point at the server that Main starts.
     */
    private static final ConfiguredNetwork network = ConfiguredNetwork.forService(Component.feeder_river);

    @BeforeAll
    static void starteDienst() {
        // The tests only get to run if main returns after the server is started.
        Main.main(new String[0]);
    }

    @Test
    void importiertHilfsganglinienAufDasRasterDerMessstelle() throws Exception {
        final int station = neueStation();
        try (Connection connection = verbinde()) {
            // Hourly until 2026-01-01 00:00 (UTC+1 wall time), 15 minutes from then on.
            try (PreparedStatement insert = connection.prepareStatement(
                    "insert into aufloesungen values (?, null, '2026-01-01 00:00', 60), (?, '2026-01-01 00:00', null, 15)")) {
                insert.setInt(1, station);
                insert.setInt(2, station);
                insert.executeUpdate();
            }

            // Unsorted, with one value given in UTC: 21:10Z is 22:10 at UTC+1, so the 22:00 hour
            // holds 2.0 and 4.5, mean 3.25; after the boundary 00:05 and 00:10 give 6 and 00:20
            // gives 8.
            final String werte = "["
                    + "[\"2026-01-01T00:20:00.000+01:00\", 8],"
                    + "[\"2025-12-31T22:50:00.000+01:00\", 4.5],"
                    + "[\"2026-01-01T00:05:00.000+01:00\", 5],"
                    + "[\"2025-12-31T21:10:00.000Z\", 2.0],"
                    + "[\"2026-01-01T00:10:00.000+01:00\", 7]]";
            final String json = "["
                    + "{\"parameter\": \"w\", \"station\": " + station + ", \"name\": \"W Hilfe\", \"description\": \"Wasserstand\", \"resolution\": \"mittel-15min\", \"values\": " + werte + "},"
                    + "{\"parameter\": \"q\", \"station\": " + station + ", \"name\": \"Q Hilfe\", \"description\": \"Abfluss\", \"resolution\": \"mittel-1h\", \"values\": " + werte + "}]";
            assertEquals(204, sende(post(json)));

            // Hour means up to the boundary hour, the empty 23:00 hour as NULL, then 15-minute means.
            // The hourly part includes the boundary's own hour, which is empty, so 00:00 comes twice.
            final List<String> gemittelt = List.of("2025-12-31 22:00 3.25", "2025-12-31 23:00 null",
                    "2026-01-01 00:00 null", "2026-01-01 00:00 6", "2026-01-01 00:15 8");
            // Both series expect the same rows although one asks for mittel-15min and the other
            // for mittel-1h, so the grid follows the station's periods, not the requested
            // resolution.
            for (final Parameter parameter: Parameter.values()) {
                final String definition = parameter.table_temp_reihen_definition();
                assertEquals(List.of(parameter == Parameter.W ? "W Hilfe Wasserstand" : "Q Hilfe Abfluss"),
                        rows(connection, "select name || ' ' || beschreibung from " + definition + " where messtellen_nr = ?", station));
                // coalesce prints NULL means as null, and nulls first places the empty boundary
                // hour before the 15-minute mean at the same 00:00.
                assertEquals(gemittelt, rows(connection, "select to_char(zeit, 'YYYY-MM-DD HH24:MI') || ' ' || coalesce("
                        + parameter.valueColumnName() + "::text, 'null') from " + parameter.table_temp_reihen()
                        + " join " + definition + " on id = reihen_nr where messtellen_nr = ? order by zeit, "
                        + parameter.valueColumnName() + " nulls first", station));
            }
        }
    }

    @Test
    void fehlerhafteAnfragen() throws Exception {
        assertEquals(405, sende(HttpRequest.newBuilder(dienst()).GET()));
        // The station is sent as a JSON string; only the status is checked.
        assertEquals(500, sende(post("[" + hilfsganglinie("\"w\"", "\"4711\"", "A", "2026-01-01T00:05:00.000+01:00") + "]")));

        final int station = neueStation();
        final PrintStream stderr = System.err;
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush on and the same UTF-8 charset as toString below, so the captured log is
        // complete and decodes correctly.
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            // The array is not closed, so nothing of it is imported.
            assertEquals(500, sende(post("[" + hilfsganglinie("\"w\"", station, "A", "2026-01-01T00:05:00.000+01:00"))));
        } finally {
            // Restored in finally so a failed assertion does not leave later output captured.
            System.setErr(stderr);
        }
        final String geloggt = log.toString(StandardCharsets.UTF_8);
        // The stack trace of the parse error must name a Jackson class.
        assertTrue(geloggt.contains("com.fasterxml.jackson"), geloggt);
        try (Connection connection = verbinde()) {
            assertEquals(List.of(), rows(connection, "select name from w_temp_reihen_definition where messtellen_nr = ?", station));
        }
    }

    @Test
    void unbekannterParameterGiltAlsWUndZeitOhneMillisekundenBeendetDenImport() throws Exception {
        final int station = neueStation();
        // Four series in one request: without parameter, with upper-case W, with a time lacking
        // milliseconds, and a valid one after it.
        assertEquals(500, sende(post("[" + hilfsganglinie(null, station, "ohne", "2026-01-01T00:05:00.000+01:00") + ","
                + hilfsganglinie("\"W\"", station, "gross", "2026-01-01T00:05:00.000+01:00") + ","
                + hilfsganglinie("\"q\"", station, "ohne Millisekunden", "2026-01-01T00:05:00+01:00") + ","
                + hilfsganglinie("\"q\"", station, "danach", "2026-01-01T00:05:00.000+01:00") + "]")));
        try (Connection connection = verbinde()) {
            // Only the first two reach the w tables, so a missing or unknown parameter is stored
            // as w, and series already written stay after the failure.
            assertEquals(List.of("ohne", "gross"),
                    rows(connection, "select name from w_temp_reihen_definition where messtellen_nr = ? order by id", station));
            assertEquals(List.of("1.5", "1.5"), rows(connection,
                    "select w from w_temp_reihen join w_temp_reihen_definition on id = reihen_nr where messtellen_nr = ?", station));
            // Neither the failing q series nor the one after it left a definition row, so the
            // import stops at the first failure.
            assertEquals(List.of(), rows(connection, "select name from q_temp_reihen_definition where messtellen_nr = ?", station));
        }
    }

    /**
     * parameter carries its own JSON quotes and null omits the key; station is an Object so it can
     * be sent quoted or as a number. Every series has the one value 1.5.
     */
    private static String hilfsganglinie(final String parameter, final Object station, final String name, final String zeit) {
        return "{" + (parameter == null ? "" : "\"parameter\": " + parameter + ", ") + "\"station\": " + station + ", \"name\": \"" + name
                + "\", \"resolution\": \"mittel-15min\", \"values\": [[\"" + zeit + "\", 1.5]]}";
    }

    private static int neueStation() {
        return 100_000 + new Random().nextInt(1_000_000);
    }

    private static Connection verbinde() throws SQLException {
        return new HilfsganglinienImporter().createConnection();
    }

    private static URI dienst() {
        return URI.create("http://" + network.host() + ":" + network.port() + "/hilfsganglinien");
    }

    private static HttpRequest.Builder post(final String json) {
        return HttpRequest.newBuilder(dienst()).POST(HttpRequest.BodyPublishers.ofString(json));
    }

    private static int sende(final HttpRequest.Builder request) throws Exception {
        // A new client per request; the body is discarded and only the status code returned.
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.discarding()).statusCode();
    }

    /**
     * The SQL must have exactly one placeholder, bound to the station; the first column of each
     * row is returned as text in result order.
     */
    private static List<String> rows(final Connection connection, final String sql, final int station) throws Exception {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setInt(1, station);
            final List<String> rows = new ArrayList<>();
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    rows.add(resultSet.getString(1));
                }
            }
            return rows;
        }
    }
}
