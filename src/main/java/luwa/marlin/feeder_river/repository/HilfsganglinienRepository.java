/*
 * Declares how auxiliary series are stored: create the header row first to obtain its id, then
 * pass that id when saving its values.
 */
package luwa.marlin.feeder_river.repository;

import java.util.List;

import luwa.marlin.feeder_river.Hilfsganglinie;
import luwa.marlin.feeder_river.Parameter;
import luwa.marlin.feeder_river.ZeitreihenWert;

public interface HilfsganglinienRepository {
    long erzeugeHilfsganglinie(Hilfsganglinie importAnfrage) throws Exception;

    void speichereHilfsganglinienWerte(Parameter parameter, long id, List<ZeitreihenWert> werte) throws Exception;
}
