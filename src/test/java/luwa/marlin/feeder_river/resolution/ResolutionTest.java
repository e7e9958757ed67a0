/*
 * Unit tests of the period types without a database: half-open containment, the first-match rule
 * with its 15-minute fallback, the hour-to-15-minute boundary, and flooring and slot iteration in
 * fixed UTC+1.
 */
package luwa.marlin.feeder_river.resolution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import luwa.marlin.feeder_river.HilfsganglinienImporter;
import luwa.marlin.feeder_river.Messstelle;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.junit.jupiter.api.Test;

class ResolutionTest {
    private static final DateTimeZone utcPlusOne = DateTimeZone.forOffsetHours(1);
    private static final Messstelle messstelle = new Messstelle(4711);

    private static DateTime at(final int hour, final int minute) {
        // Every time is on 2026-07-01 at fixed UTC+1, so summer time plays no part.
        return new DateTime(2026, 7, 1, hour, minute, utcPlusOne);
    }

    @Test
    void zeitraumIstHalbOffenUndNullLässtDieSeiteOffen() {
        final Resolution zeitraum = new Resolution(messstelle, at(10, 0), at(11, 0), 60);
        assertTrue(zeitraum.contains(at(10, 0)));
        assertFalse(zeitraum.contains(at(10, 0).minusMillis(1)));
        assertFalse(zeitraum.contains(at(11, 0)));
        // A null start or end leaves that side open, down to 1900 and up to 2100 here.
        assertTrue(new Resolution(messstelle, null, at(11, 0), 60).contains(new DateTime(1900, 1, 1, 0, 0, utcPlusOne)));
        assertTrue(new Resolution(messstelle, at(10, 0), null, 60).contains(new DateTime(2100, 1, 1, 0, 0, utcPlusOne)));
    }

    @Test
    void ersterPassenderZeitraumGiltSonstViertelstunde() {
        final Resolutions auflösungen = new Resolutions();
        auflösungen.add(new Resolution(messstelle, at(10, 0), at(11, 0), 60));
        auflösungen.add(new Resolution(messstelle, at(10, 0), null, 30));
        // 10:30 lies in both periods and the first one added wins; 11:00 is past the first
        // period's exclusive end; 9:59 lies in neither, giving 15.
        assertEquals(60, auflösungen.rasterMinutesFor(at(10, 30)));
        assertEquals(30, auflösungen.rasterMinutesFor(at(11, 0)));
        assertEquals(15, auflösungen.rasterMinutesFor(at(9, 59)));
    }

    @Test
    void grenzeIstDasEndeDesErstenStundenzeitraumsMitEnde() {
        final Resolutions auflösungen = new Resolutions();
        // Without periods the boundary is the importer's default constant.
        assertEquals(Optional.of(HilfsganglinienImporter.defaultHourToFifteenMinuteResolutionBoundary),
                auflösungen.hourToFifteenMinuteResolutionBoundary());
        auflösungen.add(new Resolution(messstelle, null, at(8, 0), 15));
        auflösungen.add(new Resolution(messstelle, at(8, 0), null, 60));
        auflösungen.add(new Resolution(messstelle, null, at(9, 0), 60));
        auflösungen.add(new Resolution(messstelle, null, at(10, 0), 60));
        // The first period is not hourly and the second hourly one has no end, so the third's end
        // 9:00 wins over the fourth's 10:00.
        assertEquals(Optional.of(at(9, 0)), auflösungen.hourToFifteenMinuteResolutionBoundary());
    }

    @Test
    void zeitpunkteWerdenInUtcPlusEinsAbgerundetUndSchließenDasEndeEin() {
        final DateTime utc = new DateTime(2026, 7, 1, 9, 37, 12, 500, DateTimeZone.UTC);
        // 09:37:12.5 UTC is 10:37:12.5 at UTC+1, floored to 10:00 and to 10:30.
        assertEquals(at(10, 0), HourTimestamps.floorHour(utc));
        assertEquals(at(10, 30), FifteenMinuteTimestamps.floorFifteenMinutes(utc));
        // The start is floored to its hour and the end's hour 12:00 is still included.
        assertEquals(List.of(at(10, 0), at(11, 0), at(12, 0)),
                slots(new HourTimestamps(Optional.of(new Interval(at(10, 30), at(12, 10))))));
        // The end 10:15 lies on a slot and is included, though Joda intervals exclude their end.
        assertEquals(List.of(at(10, 0), at(10, 15)),
                slots(new FifteenMinuteTimestamps(Optional.of(new Interval(at(10, 5), at(10, 15))))));
    }

    private static List<DateTime> slots(final Iterable<DateTime> timestamps) {
        final List<DateTime> slots = new ArrayList<>();
        timestamps.forEach(slots::add);
        return slots;
    }
}
