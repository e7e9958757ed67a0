/*
 * Inserts three periods for a random station into the real database, reads them back through
 * SqlAufloesungenRepository and checks the conversion to UTC, open bounds from NULL and which
 * overlapping period wins.
 */
package luwa.marlin.feeder_river.repository.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Optional;
import java.util.Random;

import luwa.marlin.feeder_river.HilfsganglinienImporter;
import luwa.marlin.feeder_river.Messstelle;
import luwa.marlin.feeder_river.resolution.Resolutions;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

class SqlAufloesungenRepositoryTest {
    @Test
    void liestZeiträumeAlsUtcPlusEinsOffenBeiNullUndNachVon() throws Exception {
        final int station = 100_000 + new Random().nextInt(1_000_000);
        try (Connection connection = new HilfsganglinienImporter().createConnection()) {
            // Inserted out of order: the 60-minute period starts earlier and overlaps the 15-minute one.
            try (PreparedStatement insert = connection.prepareStatement("insert into aufloesungen values"
                    + " (?, '2026-03-01 00:00', null, 15), (?, '2025-07-01 12:00', null, 60), (?, null, '2025-07-01 12:00', 30)")) {
                // All three rows of the insert take the same station.
                for (int index = 1; index <= 3; index++) {
                    insert.setInt(index, station);
                }
                insert.executeUpdate();
            }
            final Resolutions auflösungen = new SqlAufloesungenRepository(connection).auflösungen(new Messstelle(station));

            // 12:00 wall time in fixed UTC+1 is 11:00 UTC, also in summer.
            final DateTime grenze = new DateTime(2025, 7, 1, 11, 0, DateTimeZone.UTC);
            // At 11:00 UTC the 30-minute period has already ended, since ends are exclusive, so
            // the 60-minute period that starts there is found.
            assertEquals(Optional.of(grenze), auflösungen.resolutionFor(grenze).orElseThrow().start());
            assertEquals(Optional.of(grenze), auflösungen.resolutionFor(grenze.minusMillis(1)).orElseThrow().end());
            // 1900 falls in the 30-minute period through its NULL start.
            assertEquals(30, auflösungen.rasterMinutesFor(new DateTime(1900, 1, 1, 0, 0, DateTimeZone.UTC)));
            // In 2100 both open-ended periods match; 60 wins because it has the earlier von, even
            // though it was inserted after the 15-minute one.
            assertEquals(60, auflösungen.rasterMinutesFor(new DateTime(2100, 1, 1, 0, 0, DateTimeZone.UTC)));
        }
    }
}
