/*
 * Immutable pair of a timestamp and a double value, used for both raw input values and grid means.
 */
package luwa.marlin.feeder_river;

import java.util.Objects;

import org.joda.time.DateTime;

public class ZeitreihenWert {
    private final DateTime zeit;
    private final double wert;

    public ZeitreihenWert(final DateTime zeit, final double wert) {
        this.zeit = zeit;
        this.wert = wert;
    }

    public DateTime zeit() {
        return zeit;
    }

    public double wert() {
        return wert;
    }

    @Override
    public String toString() {
        return zeit().toString() + " " + wert();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ZeitreihenWert that = (ZeitreihenWert) o;

        // Double.compare makes NaN equal to NaN, so gap values compare equal, and makes 0.0 differ
        // from -0.0. The times must match in both instant and zone, as Joda DateTime equality
        // requires.
        if (Double.compare(that.wert, wert) != 0) return false;
        return Objects.equals(zeit, that.zeit);

    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null time hashes as 0, and the value is hashed from its bit
        // pattern, as Double.hashCode does.
        int result = zeit != null ? zeit.hashCode() : 0;
        final long temp = Double.doubleToLongBits(wert);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
