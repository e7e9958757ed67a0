/*
 * Yields the quarter-hour timestamps covering an optional interval, in UTC+1, for stepping through
 * a series on a fifteen-minute grid. Iteration starts at the quarter hour containing the interval
 * start and stops after the quarter hour containing its end. An empty Optional yields nothing.
 */
package luwa.marlin.feeder_river.resolution;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Optional;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;

public class FifteenMinuteTimestamps implements Iterable<DateTime> {
    private static final int minutesResolution = 15;

    private final Optional<Interval> interval;

    public FifteenMinuteTimestamps(Optional<Interval> interval) {
        this.interval = interval;
    }

    @Override
    public Iterator<DateTime> iterator() {
        if (interval.isEmpty()) {
            return emptyIterator();
        }

        return new FifteenMinutesIterator(interval.get());
    }

    private static Iterator<DateTime> emptyIterator() {
        return new ArrayList<DateTime>().iterator();
    }

    public static DateTime floorFifteenMinutes(DateTime timestamp) {
        DateTime result = new DateTime(timestamp, DateTimeZone.forOffsetHours(1)).withSecondOfMinute(0).withMillisOfSecond(0);

        // Drops seconds, then the minutes past the last quarter: 10:37:42 has 37 % 15 = 7, giving
        // 10:30:00 in UTC+1.
        return result.minusMinutes(result.getMinuteOfHour() % minutesResolution);
    }

    private static class FifteenMinutesIterator implements Iterator<DateTime> {
        private final DateTime end;
        private DateTime next;

        public FifteenMinutesIterator(Interval interval) {
            this.next = floorFifteenMinutes(interval.getStart());
            // Adding one step keeps the end's own quarter: for 10:05 to 10:50 the bound is 11:00,
            // yielding 10:00, 10:15, 10:30 and 10:45.
            this.end = floorFifteenMinutes(interval.getEnd()).plusMinutes(minutesResolution);
        }

        @Override
        public boolean hasNext() {
            return next.isBefore(end);
        }

        @Override
        public DateTime next() {
            DateTime result = next;
            next = next.plusMinutes(minutesResolution);

            return result;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
