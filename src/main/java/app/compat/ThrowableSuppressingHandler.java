/*
 * Attaches one throwable to another as a suppressed exception when the device SDK level is at
 * least 19 or cannot be read, and otherwise hands both to the inherited method. The SDK level is
 * read once by reflection, when the nested holder class first initializes, and is then shared by
 * every call.
 */
package app.compat;

import kotlin.internal.PlatformImplementations;
import kotlin.jvm.internal.Intrinsics;

public abstract class ThrowableSuppressingHandler extends PlatformImplementations {
    private final boolean isSdkAtLeast(int minSdk) {
        Integer sdkInt = SdkVersionHolder.sdkInt;
        // A null level passes the check, so addSuppressed is used whenever the reflective read
        // failed.
        return sdkInt == null || sdkInt.intValue() >= minSdk;
    }

    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressed(cause, exception);
        }
    }

    private static final class SdkVersionHolder {

        public static final SdkVersionHolder instance = new SdkVersionHolder();

        // Android SDK level read reflectively; null when unavailable or not positive
        public static final Integer sdkInt;

        static {
            Integer level;
            try {
                Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                level = value instanceof Integer ? (Integer) value : null;
            } catch (Throwable unused) {
                level = null;
            }
            // A value of zero or less is stored as null, so it is handled the same way as a failed
            // read.
            sdkInt = (level == null || level.intValue() <= 0) ? null : level;
        }
    }
}
