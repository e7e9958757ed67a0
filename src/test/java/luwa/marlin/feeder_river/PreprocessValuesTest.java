/*
 * Calls preprocessValues directly with periods built in memory, so no database or server is
 * needed; the boundary and default-grid cases are set up by hand.
 */
package luwa.marlin.feeder_river;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import luwa.marlin.feeder_river.resolution.Aufloesung;
import luwa.marlin.feeder_river.resolution.Resolution;
import luwa.marlin.feeder_river.resolution.Resolutions;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

/**
 * The hourly and 15-minute means around a boundary from the database are in HilfsganglinienImportTest.
 */
class PreprocessValuesTest {
    @Test
    void ohneStundenzeitraumGiltDieVorgabegrenzeUndFremdeRasterFallenWeg() {
        final DateTimeZone utcPlusOne = DateTimeZone.forOffsetHours(1);
        final Resolutions auflösungen = new Resolutions();
        // Neither 60 nor 15 minutes from 00:15 on, and no hourly period, so the boundary is 2016-05-01 00:00.
        auflösungen.add(new Resolution(new Messstelle(4711), new DateTime(2016, 5, 1, 0, 15, utcPlusOne), null, 30));
        final HilfsganglinienImporter importer = new HilfsganglinienImporter();
        final List<ZeitreihenWert> werte = List.of(new ZeitreihenWert(new DateTime(2016, 5, 1, 0, 5, utcPlusOne), 2),
                new ZeitreihenWert(new DateTime(2016, 5, 1, 0, 20, utcPlusOne), 9));

        // 00:05 lands in the 00:00 slot with its value 2; 00:20 lies in the 30-minute period, so
        // its 9 is dropped and the 00:15 slot is kept as NaN.
        assertEquals(List.of(new ZeitreihenWert(new DateTime(2016, 5, 1, 0, 0, utcPlusOne), 2),
                        new ZeitreihenWert(new DateTime(2016, 5, 1, 0, 15, utcPlusOne), Double.NaN)),
                importer.preprocessValues(werte, auflösungen, Aufloesung.fünfzehnminutenmittel));
        final List<ZeitreihenWert> leer = new ArrayList<>();
        // assertSame: empty input must come back as the same list instance, not a copy.
        assertSame(leer, importer.preprocessValues(leer, auflösungen, Aufloesung.fünfzehnminutenmittel));
    }
}
