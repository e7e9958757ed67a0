/*
 * Entry point: loads the network configuration for the feeder_river component and starts the web
 * server with it.
 */
package luwa.marlin.feeder_river;

import luwa.marlin.component.Component;
import luwa.marlin.configuration.ConfiguredNetwork;
import luwa.marlin.feeder_river.http.WebServer;

/**
 * Startet den feeder_river Dienst.
 */
public final class Main {
    private Main() {}

    public static void main(final String[] arguments) {
        final ConfiguredNetwork network = ConfiguredNetwork.forService(Component.feeder_river);
        final WebServer webServer = new WebServer();
        webServer.startFor(network);
    }
}
