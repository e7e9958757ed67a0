/*
 * Maps textual resolution keys to enum constants; aus scans every constant and returns an empty
 * Optional for an unknown or null key.
 */
package luwa.marlin.feeder_river.resolution;

import java.util.Optional;

public enum Aufloesung {
    fünfzehnminutenmittel("mittel-15min"),
    stundenmittel("mittel-1h"),
    tagesmittel("mittel-1d");

    final String key;

    Aufloesung(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }

    public static Optional<Aufloesung> aus(String key) {
        for (Aufloesung auflösung: values()) {
            if (auflösung.key().equals(key)) {
                return Optional.of(auflösung);
            }
        }

        return Optional.empty();
    }
}
