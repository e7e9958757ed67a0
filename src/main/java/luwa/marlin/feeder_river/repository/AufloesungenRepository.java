/*
 * Declares the lookup that yields the resolution periods recorded for one measuring station.
 */
package luwa.marlin.feeder_river.repository;

import luwa.marlin.feeder_river.Messstelle;
import luwa.marlin.feeder_river.resolution.Resolutions;

public interface AufloesungenRepository {
    Resolutions auflösungen(Messstelle messstelle) throws Exception;
}
