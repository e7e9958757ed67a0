/*
 * Yields the full-hour timestamps covering an optional interval, in UTC+1. Iteration runs from the
 * hour containing the interval start through the hour containing its end. An empty Optional yields
 * no timestamps.
 */
package luwa.marlin.feeder_river.resolution;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Optional;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;

public class HourTimestamps implements Iterable<DateTime> {
    private final Optional<Interval> interval;

    public HourTimestamps(Optional<Interval> interval) {
        this.interval = interval;
    }

    @Override
    public Iterator<DateTime> iterator() {
        if (interval.isEmpty()) {
            return emptyIterator();
        }

        return new HourIterator(interval.get());
    }

    private static Iterator<DateTime> emptyIterator() {
        return new ArrayList<DateTime>().iterator();
    }

    public static DateTime floorHour(DateTime timestamp) {
        // Truncates to the hour in UTC+1, so 10:45:12 becomes 10:00:00 with a +01:00 zone.
        return new DateTime(timestamp, DateTimeZone.forOffsetHours(1)).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
    }

    private static class HourIterator implements Iterator<DateTime> {
        private final DateTime end;
        private DateTime next;

        public HourIterator(Interval interval) {
            this.next = floorHour(interval.getStart());
            // One hour past the floored end keeps the end's own hour: 10:05 to 12:20 yields 10:00,
            // 11:00 and 12:00.
            this.end = floorHour(interval.getEnd()).plusHours(1);
        }

        @Override
        public boolean hasNext() {
            return next.isBefore(end);
        }

        @Override
        public DateTime next() {
            DateTime result = next;
            next = next.plusHours(1);

            return result;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
