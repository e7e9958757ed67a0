/*
 * Singleton that prints to System.err as it is at each call, so a stream set later with
 * System.setErr receives the output.
 */
package luwa.marlin.logging;

/**
 * Schreibt Meldungen auf die Standardfehlerausgabe.
 */
public final class Logger {
    private static final Logger logger = new Logger();

    private Logger() {}

    public static Logger log() {
        return logger;
    }

    public void info(final String message) {
        System.err.println(message);
    }

    public void stackTrace(final Throwable throwable) {
        throwable.printStackTrace(System.err);
    }
}
