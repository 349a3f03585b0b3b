/*
 * Stand-in for the crash-reporting logger that SoundManager reports caught exceptions to
 * (Logger.get(tag).log(e)); it replaces the crash-reporting service by writing each exception to
 * the Android log under the tag's name.
 */
package logging;

import android.util.Log;

import logtags.LogTag;

public final class Logger {
    private final LogTag tag;

    private Logger(LogTag tag) {
        this.tag = tag;
    }

    public static Logger get(LogTag tag) {
        return new Logger(tag);
    }

    public void log(Throwable throwable) {
        Log.e(tag.name(), String.valueOf(throwable.getMessage()), throwable);
    }
}
