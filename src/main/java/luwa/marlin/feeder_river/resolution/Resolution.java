/*
 * Holds one period during which a station's series uses a given raster width in minutes; a null
 * start or end leaves that side unbounded.
 */
package luwa.marlin.feeder_river.resolution;

import java.util.Optional;

import luwa.marlin.feeder_river.Messstelle;

import org.joda.time.DateTime;

public class Resolution {
    private final Messstelle messstelle;
    private final DateTime start;
    private final DateTime end;
    private final int rasterMinutes;

    public Resolution(Messstelle messstelle, DateTime start, DateTime end, int rasterMinutes) {
        this.messstelle = messstelle;
        this.start = start;
        this.end = end;
        this.rasterMinutes = rasterMinutes;
    }

    public Messstelle messstelle() {
        return messstelle;
    }

    public Optional<DateTime> start() { return Optional.ofNullable(start); }

    public Optional<DateTime> end() { return Optional.ofNullable(end); }

    public int rasterMinutes() {
        return rasterMinutes;
    }

    public boolean contains(DateTime timestamp) {
        // Half-open check: start is included, end excluded, and a missing bound accepts everything
        // on its side. With start 00:00 and end 06:00, 00:00 matches but 06:00 does not.
        return (null != start && (timestamp.isAfter(start) || timestamp.isEqual(start)) || null == start) &&
                (null != end && timestamp.isBefore(end) || null == end);
    }
}
