/*
 * Reads a JSON array of auxiliary time series and writes each one to the gauge database over a
 * single connection. Each item becomes a Hilfsganglinie, with defaults for a missing parameter or
 * resolution and its values sorted by time. A series row is then created, and the values are
 * averaged onto the station's hourly or quarter-hour grid before being stored. The grid comes from
 * the station's Resolutions, which give the raster per timestamp and an instant where hourly
 * switches to quarter-hourly, with a fixed fallback. Grid slots without input are written as NaN,
 * which Parameter.insertValue stores as NULL.
 */
package luwa.marlin.feeder_river;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import luwa.marlin.database.PegeldatenDatenbank;
import luwa.marlin.feeder_river.repository.AufloesungenRepository;
import luwa.marlin.feeder_river.repository.HilfsganglinienRepository;
import luwa.marlin.feeder_river.repository.Repositories;
import luwa.marlin.feeder_river.repository.sql.SqlRepositories;
import luwa.marlin.feeder_river.resolution.Aufloesung;
import luwa.marlin.feeder_river.resolution.FifteenMinuteTimestamps;
import luwa.marlin.feeder_river.resolution.HourTimestamps;
import luwa.marlin.feeder_river.resolution.Resolutions;
import luwa.marlin.logging.Logger;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Importiert Hilfsganglinien in die Pegeldatenbank.
 */
public class HilfsganglinienImporter {
    /**
     * Fixed-offset (UTC+1) switch-over instant that preprocessValues uses when the station's
     * Resolutions supply none; the hourly grid covers the span before it and the quarter-hour grid
     * the span from it on.
     */
    public static final DateTime defaultHourToFifteenMinuteResolutionBoundary =
            new DateTime(2016,5,1,0,0,0,0,DateTimeZone.forOffsetHours(1));

    /**
     * Importiert die Hilfsganglinien eines JSON-Arrays in die Datenbank.
     */
    public void importiereHilfsganglinien(final String jsonArray) throws Exception {
        // The connection is closed after the last item, also on exception. An
        // IllegalArgumentException or IOException ends the import at the failing item, is logged
        // and reaches the caller like any other exception.
        try (final Connection connection = createConnection()) {
            // The repositories are built on this connection and used only inside this try block,
            // before it is closed.
            final Repositories repositories = new SqlRepositories(connection);
            final HilfsganglinienRepository hilfsganglinienRepository = repositories.hilfsganglinienRepository();
            final AufloesungenRepository auflösungenRepository = repositories.auflösungenRepository();

            // Jackson maps the top-level array to a raw List. Each element must be a JSON object,
            // which arrives as a Map, or the cast below throws ClassCastException.
            final List root = new ObjectMapper().readValue(jsonArray, List.class);
            for (final Object hilfsganglinienJson: root) {
                final Hilfsganglinie hilfsganglinie = hilfsganglinieAusJson((Map) hilfsganglinienJson);
                Logger.log().info(
                    "Messstelle: " + hilfsganglinie.messstelle().nummer() +
                    "; Parameter: " + hilfsganglinie.parameter().name() +
                    "; Name: '" + hilfsganglinie.name() + "'" +
                    "; Auflösung: " + hilfsganglinie.auflösung().name() +
                    "; Anzahl Werte: " + hilfsganglinie.werte().size()
                );

                // Items are imported one after another; a failure stops the loop at that item and
                // no later items are processed.
                importiereHilfsganglinie(hilfsganglinienRepository, auflösungenRepository, hilfsganglinie);
            }
        } catch (final IllegalArgumentException|IOException e) {
            Logger.log().stackTrace(e);
            throw e;
        }
    }

    private void importiereHilfsganglinie(final HilfsganglinienRepository hilfsganglinienRepository,
                                          final AufloesungenRepository auflösungenRepository,
                                          final Hilfsganglinie hilfsganglinie) throws Exception {
        // Resolutions are looked up before the series row is created, so a failed lookup creates
        // no row. The generated id then links the preprocessed values, not the raw ones, to that
        // row.
        final Resolutions auflösungen = auflösungenRepository.auflösungen(hilfsganglinie.messstelle());
        final long hilfsganglinienId = hilfsganglinienRepository.erzeugeHilfsganglinie(hilfsganglinie);
        final List<ZeitreihenWert> werte = preprocessValues(hilfsganglinie.werte(), auflösungen, hilfsganglinie.auflösung());
        hilfsganglinienRepository.speichereHilfsganglinienWerte(hilfsganglinie.parameter(), hilfsganglinienId, werte);
    }

    private static Hilfsganglinie hilfsganglinieAusJson(final Map hilfsganglinieJson) {
        // A missing or unknown parameter key falls back to W, because fürKey returns empty for
        // null or unmatched keys.
        final Parameter parameter = Parameter.fürKey((String) hilfsganglinieJson.get("parameter")).orElse(Parameter.W);
        // The station must be a JSON integer in int range, which Jackson yields as Integer; other
        // number types fail this cast.
        final Messstelle messstelle = new Messstelle(((Integer) hilfsganglinieJson.get("station")).longValue());
        final String name = (String) hilfsganglinieJson.get("name");
        final String beschreibung = (String) hilfsganglinieJson.get("description");
        // A resolution for which Aufloesung.aus returns empty defaults to the fifteen-minute mean.
        final Aufloesung auflösung = Aufloesung.aus((String) hilfsganglinieJson.get("resolution"))
                .orElse(Aufloesung.fünfzehnminutenmittel);
        final List<ZeitreihenWert> werte = werteAusJson((List) hilfsganglinieJson.get("values"));
        // Sorting is required: preprocessValues takes the first and last element as the span, and
        // a Joda Interval whose end is before its start throws IllegalArgumentException.
        werte.sort(nachZeit);
        return new Hilfsganglinie(parameter, messstelle, name, beschreibung, auflösung, werte);
    }

    private static List<ZeitreihenWert> werteAusJson(final List jsonValues) {
        final List<ZeitreihenWert> werte = new ArrayList<>();
        for (final Object it: jsonValues) {
            final List valuePair = (List) it;
            // Each value is a pair [ISO-8601 timestamp string, number]. The time is parsed into
            // the UTC zone, so every value carries the same zone whatever offset the string had.
            final DateTime zeit = ISODateTimeFormat.dateTime().withZone(DateTimeZone.UTC).parseDateTime((String) valuePair.get(0));
            // Any JSON number, integer or decimal, is accepted and widened to double.
            final double wert = ((Number) valuePair.get(1)).doubleValue();
            werte.add(new ZeitreihenWert(zeit, wert));
        }
        return werte;
    }

    /**
     * Mittelt die Werte auf das Stunden- bzw. Viertelstundenraster der Messstelle; fehlende Zeitpunkte werden mit NaN gefuellt.
     */
    protected List<ZeitreihenWert> preprocessValues(final List<ZeitreihenWert> orderedValues, final Resolutions resolutions, final Aufloesung auflösung) {
        // An empty input has no span to build an Interval from, so it is returned unchanged.
        if (orderedValues.isEmpty()) return orderedValues; // Nichts zu tun

        final Interval wholeInterval = timestampInterval(orderedValues);
        final TimestampBuckets hourBuckets = new TimestampBuckets();
        final TimestampBuckets fifteenMinBuckets = new TimestampBuckets();
        // Werte je nach Rasterweite in Stunden- oder Viertelstunden-Buckets einsortieren.
        for (final ZeitreihenWert value: orderedValues) {
            // Each value is bucketed by the raster in force at its own timestamp. A value whose
            // raster is neither 60 nor 15 minutes goes into no bucket and is dropped.
            final int rasterMinutes = resolutions.rasterMinutesFor(value.zeit());
            if (rasterMinutes == 60) {
                final DateTime hour = HourTimestamps.floorHour(value.zeit());
                hourBuckets.add(hour, value);
            } else if (rasterMinutes == 15) {
                final DateTime fifteen = FifteenMinuteTimestamps.floorFifteenMinutes(value.zeit());
                fifteenMinBuckets.add(fifteen, value);
            }
        }
        final List<ZeitreihenWert> result = new ArrayList<>();
        final DateTime hourToFifteenMinuteResolutionBoundary =
                resolutions.hourToFifteenMinuteResolutionBoundary()
                        .orElse(defaultHourToFifteenMinuteResolutionBoundary);
        // The span is split at the switch-over instant B, and the hourly part is emitted before
        // the quarter-hour part so the result stays in time order. If B is at or before the first
        // value, only quarter-hour slots are produced. If B is after the last value, only hourly
        // slots are produced. Otherwise hours cover first..B and quarter-hours cover B..last.
        double lastValue = addMeanValues(
                result,
                hourBuckets,
                new HourTimestamps(hourResolutionInterval(wholeInterval, hourToFifteenMinuteResolutionBoundary)),
                0.0d);
        addMeanValues(
                result,
                fifteenMinBuckets,
                new FifteenMinuteTimestamps(fifteenMinuteResolutionInterval(wholeInterval, hourToFifteenMinuteResolutionBoundary)),
                lastValue);
        return result;
    }

    /**
     * Walks the grid timestamps in order and appends one value per slot: the mean of the bucket
     * for that timestamp, or NaN when the bucket is empty. Returns the last mean written, or the
     * passed-in lastValue if no slot had data. A bucket matches only when the grid timestamp
     * equals its key, which for Joda DateTime means the same instant and the same chronology and
     * zone. Buckets whose key is not among the timestamps are never read.
     */
    private double addMeanValues(final List<ZeitreihenWert> result,
                                 final TimestampBuckets buckets,
                                 final Iterable<DateTime> timestamps,
                                 double lastValue) {
        for (final DateTime timestamp: timestamps) {
            final List<ZeitreihenWert> values = buckets.get(timestamp);
            if (values.size() > 0) {
                final ZeitreihenWert value = new ZeitreihenWert(timestamp, mittelwert(values));
                result.add(value);
                lastValue = value.wert();
            } else {
                // Fehlende Werte werden als NaN eingetragen.
                result.add(new ZeitreihenWert(timestamp, Double.NaN));
            }
        }
        return lastValue;
    }

    /**
     * Returns the part of the span before the switch-over instant, or empty when the boundary is
     * at or before the span's start. Example: span 08:00–12:00 with boundary 10:00 gives
     * 08:00–10:00; with boundary 13:00 it gives the whole span.
     */
    private Optional<Interval> hourResolutionInterval(final Interval interval,
                                                      final DateTime hourToFifteenMinuteResolutionBoundary) {
        if (hourToFifteenMinuteResolutionBoundary.isBefore(interval.getStart()) ||
                hourToFifteenMinuteResolutionBoundary.isEqual(interval.getStart())) {
            return Optional.empty();
        } else {
            final DateTime end = interval.getEnd().isBefore(hourToFifteenMinuteResolutionBoundary) ?
                    interval.getEnd() :
                    hourToFifteenMinuteResolutionBoundary;
            return Optional.of(new Interval(interval.getStart(), end));
        }
    }

    /**
     * Returns the part of the span from the switch-over instant on, or empty when the span ends
     * before it. Example: span 08:00–12:00 with boundary 10:00 gives 10:00–12:00; with boundary
     * 07:00 the whole span; with boundary 12:00 a zero-length span at 12:00.
     */
    private Optional<Interval> fifteenMinuteResolutionInterval(final Interval interval,
                                                               final DateTime hourToFifteenMinuteResolutionBoundary) {
        if (interval.getEnd().isBefore(hourToFifteenMinuteResolutionBoundary)) {
            return Optional.empty();
        } else {
            final DateTime start = interval.getStart().isAfter(hourToFifteenMinuteResolutionBoundary) ?
                    interval.getStart() :
                    hourToFifteenMinuteResolutionBoundary;
            return Optional.of(new Interval(start, interval.getEnd()));
        }
    }

    /**
     * Arithmetic mean; for example, 2.0 and 4.0 give 3.0. Callers pass only non-empty lists, since
     * an empty one would give 0/0 = NaN. A NaN among the inputs makes the mean NaN.
     */
    private double mittelwert(final List<ZeitreihenWert> werte) {
        double summe = 0.0d;
        for (final ZeitreihenWert it: werte) {
            summe += it.wert();
        }
        return summe / werte.size();
    }

    /**
     * Relies on sorted input: the first and last elements give the span's start and end.
     */
    private static Interval timestampInterval(final List<ZeitreihenWert> orderedValues) {
        final ZeitreihenWert first = orderedValues.get(0);
        final ZeitreihenWert last = orderedValues.get(orderedValues.size() - 1);
        return new Interval(first.zeit(), last.zeit());
    }

    /**
     * Builds a data source from environment configuration and opens a new connection on each call;
     * the caller owns the connection and must close it.
     */
    public Connection createConnection() throws SQLException {
        return PegeldatenDatenbank.fromSystemEnvironment().createAsDataSource().getConnection();
    }

    /**
     * Orders by instant, since DateTime.compareTo compares milliseconds regardless of zone.
     */
    private static final Comparator<ZeitreihenWert> nachZeit = (a, b) -> a.zeit().compareTo(b.zeit());

    /**
     * Groups values by their grid timestamp, so all input values that fall into the same slot are
     * kept together for averaging.
     */
    private static class TimestampBuckets {
        private final HashMap<DateTime, List<ZeitreihenWert>> buckets = new HashMap<>();

        public void add(final DateTime timestamp, final ZeitreihenWert value) {
            buckets.computeIfAbsent(timestamp, k -> new ArrayList<>()).add(value);
        }

        public List<ZeitreihenWert> get(final DateTime timestamp) {
            final List<ZeitreihenWert> list = buckets.get(timestamp);
            // A miss returns a fresh empty list that is not stored, so lookups never add keys.
            if (list == null) return new ArrayList<>();
            return list;
        }
    }
}
