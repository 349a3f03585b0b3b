/*
 * Supplies the current wall-clock time in milliseconds through one lazily created shared instance
 * of TimeSource.
 */
package app.clock;

public class SystemTimeSource implements TimeSource {
    // Singleton pattern
    private static SystemTimeSource instance;

    private SystemTimeSource() {}

    public static SystemTimeSource getInstance() {
        if (instance == null) {
            instance = new SystemTimeSource();
        }
        return instance;
    }

    @Override
    public long now() {
        return System.currentTimeMillis();
    }
}
