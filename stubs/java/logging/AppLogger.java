/*
 * Stand-in for the crash-reporting service's breadcrumb log that SoundPlayer writes to
 * (AppLogger.getInstance().log(key, message)); it replaces the service by writing each line to the
 * Android debug log under the key.
 */
package logging;

import android.util.Log;

public final class AppLogger {
    private static final AppLogger INSTANCE = new AppLogger();

    private AppLogger() {
    }

    public static AppLogger getInstance() {
        return INSTANCE;
    }

    public void log(String key, String message) {
        Log.d(key, message);
    }
}
