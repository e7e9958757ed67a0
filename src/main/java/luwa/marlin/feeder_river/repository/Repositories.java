/*
 * Hands out the two repository implementations the importer works with.
 */
package luwa.marlin.feeder_river.repository;

public interface Repositories {
    HilfsganglinienRepository hilfsganglinienRepository();

    AufloesungenRepository auflösungenRepository();
}
