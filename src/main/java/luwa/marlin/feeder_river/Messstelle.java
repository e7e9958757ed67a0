/*
 * Value object for a measuring station, identified only by its number. Equality and hash code both
 * use just that number, so two instances with the same number are interchangeable, for example as
 * map keys. toString yields the bare number.
 */
package luwa.marlin.feeder_river;

import java.util.Objects;

/**
 * Eine Messstelle.
 */
public class Messstelle {
    /**
     * Die Messstellennummer.
     */
    private final long messstellenNummer;

    public Messstelle(final long messstellenNummer) {
        this.messstellenNummer = messstellenNummer;
    }

    public long nummer() {
        return messstellenNummer;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final Messstelle that = (Messstelle) o;
        return messstellenNummer == that.messstellenNummer;
    }

    @Override
    public int hashCode() {
        return Objects.hash(messstellenNummer);
    }

    @Override
    public String toString() {
        return String.valueOf(messstellenNummer);
    }
}
