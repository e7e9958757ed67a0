package luwa.marlin.component;

/**
 * Die Dienste des Systems.
 */
public enum Component {
    feeder_river
}
