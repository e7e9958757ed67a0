/*
 * Holds one auxiliary time series as read from the import JSON: the measured parameter, the
 * station, a name, a description, the resolution and the time-stamped values. The importer builds
 * one per JSON item, logs its fields and hands it to the repositories. Nothing here validates or
 * copies the inputs.
 */
package luwa.marlin.feeder_river;

import java.util.List;

import luwa.marlin.feeder_river.resolution.Aufloesung;

/**
 * Hilfsganglinie definiert eine Ganglinie einer Messstelle mit ihren Werten.
 */
public class Hilfsganglinie {
    final Parameter parameter;
    final Messstelle messstelle;
    final String name;
    final String beschreibung;
    final Aufloesung auflösung;
    final List<ZeitreihenWert> werte;

    public Hilfsganglinie(final Parameter parameter, final Messstelle messstelle, final String name,
                          final String beschreibung, final Aufloesung auflösung, final List<ZeitreihenWert> werte) {
        this.parameter = parameter;
        this.messstelle = messstelle;
        this.name = name;
        this.beschreibung = beschreibung;
        this.auflösung = auflösung;
        // The list is kept by reference, so the sort done before construction and any later change
        // to it are visible through werte().
        this.werte = werte;
    }

    public Parameter parameter() {
        return parameter;
    }

    public Messstelle messstelle() {
        return messstelle;
    }

    public String name() {
        return name;
    }

    public String beschreibung() {
        return beschreibung;
    }

    public Aufloesung auflösung() {
        return auflösung;
    }

    public List<ZeitreihenWert> werte() {
        return werte;
    }
}
