/*
 * Collects resolution periods in insertion order and answers which raster applies at a timestamp.
 */
package luwa.marlin.feeder_river.resolution;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import luwa.marlin.feeder_river.HilfsganglinienImporter;

import org.joda.time.DateTime;

public class Resolutions {
    private final List<Resolution> resolutions = new ArrayList<>();

    public void add(Resolution resolution) {
        resolutions.add(resolution);
    }

    /**
     * The first containing period in list order wins, so the order of add calls matters where
     * periods overlap.
     */
    public Optional<Resolution> resolutionFor(DateTime timestamp) {
        for (Resolution resolution: resolutions) {
            if (resolution.contains(timestamp)) {
                return Optional.of(resolution);
            }
        }

        return Optional.empty();
    }

    public int rasterMinutesFor(DateTime timestamp) {
        // A timestamp outside every period falls back to a 15-minute raster.
        return resolutionFor(timestamp).map(Resolution::rasterMinutes).orElse(15);
    }

    public Optional<DateTime> hourToFifteenMinuteResolutionBoundary() {
        for (Resolution resolution: resolutions) {
            // Takes the end of the first 60-minute period that has one. Open-ended hourly periods
            // are skipped, and if none is found the importer's default boundary is used.
            if (60 == resolution.rasterMinutes() && resolution.end().isPresent()) {
                return resolution.end();
            }
        }

        return Optional.of(HilfsganglinienImporter.defaultHourToFifteenMinuteResolutionBoundary);
    }
}
