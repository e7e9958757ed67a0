package luwa.marlin.configuration;

import java.util.Optional;

import luwa.marlin.component.Component;

/**
 * Host und Port, auf denen ein Dienst erreichbar ist.
 */
public final class ConfiguredNetwork {
    private final String host;
    private final int port;

    private ConfiguredNetwork(final String host, final int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Reads &lt;COMPONENT&gt;_HOST (default localhost) and &lt;COMPONENT&gt;_PORT (default 8080), for
     * feeder_river FEEDER_RIVER_HOST and FEEDER_RIVER_PORT.
     */
    public static ConfiguredNetwork forService(final Component component) {
        final String prefix = component.name().toUpperCase();
        final String host = Optional.ofNullable(System.getenv(prefix + "_HOST")).orElse("localhost");
        final String port = Optional.ofNullable(System.getenv(prefix + "_PORT")).orElse("8080");
        return new ConfiguredNetwork(host, Integer.parseInt(port));
    }

    public String host() {
        return host;
    }

    public int port() {
        return port;
    }
}
