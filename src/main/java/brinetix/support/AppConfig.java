/*
 * Holds fixed configuration values: a timeout of 30 seconds exposed in milliseconds (30 * 1000 =
 * 30000) through the singleton, and a log tag through a static accessor.
 */
package brinetix.support;

/**
 * App configuration values.
 */
public final class AppConfig {
    public static final AppConfig INSTANCE = new AppConfig();

    private static final int timeoutSeconds = 30;

    private static final int timeoutMillis = timeoutSeconds * 1000;

    private static final String tag = "drm";

    public static final String tag() {
        return tag;
    }

    private AppConfig() {
    }

    public final int getTimeoutMillis() {
        return timeoutMillis;
    }
}
