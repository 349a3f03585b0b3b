/*
 * Decides from the device's Build properties whether the app is running in an emulator. The whole
 * check is one boolean expression, and any rule that matches makes the result true.
 */
package sounds.robin.com.soundsfw3.utils;

import android.os.Build;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class EmulatorDetector {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {

        }

        /**
         * The first rule needs manufacturer Google, brand google and a matching emulator image.
         * That is either sdk_gphone_ with a user release-keys fingerprint, or sdk_gphone64_ with a
         * userdebug dev-keys or user release-keys fingerprint, with the same prefix on product and
         * model. Otherwise any one of these is enough: a fingerprint starting with generic or
         * unknown, a model containing one of three emulator names, board QC_Reference_Phone from a
         * maker other than Xiaomi, a manufacturer containing Genymotion, a host starting with
         * Build, brand and device both starting with generic, product google_sdk, or one fixed
         * fingerprint. Only the Xiaomi comparison ignores case.
         */
        public final boolean isEmulator() {
            return (Intrinsics.areEqual(Build.MANUFACTURER, "Google") && Intrinsics.areEqual(Build.BRAND, "google")
                    && ((StringsKt.startsWith$default(Build.FINGERPRINT, "google/sdk_gphone_", false, 2, null)
                            && StringsKt.endsWith$default(Build.FINGERPRINT, ":user/release-keys", false, 2, null)
                            && StringsKt.startsWith$default(Build.PRODUCT, "sdk_gphone_", false, 2, null)
                            && StringsKt.startsWith$default(Build.MODEL, "sdk_gphone_", false, 2, null))
                        || (StringsKt.startsWith$default(Build.FINGERPRINT, "google/sdk_gphone64_", false, 2, null)
                            && (StringsKt.endsWith$default(Build.FINGERPRINT, ":userdebug/dev-keys", false, 2, null)
                                || StringsKt.endsWith$default(Build.FINGERPRINT, ":user/release-keys", false, 2, null))
                            && StringsKt.startsWith$default(Build.PRODUCT, "sdk_gphone64_", false, 2, null)
                            && StringsKt.startsWith$default(Build.MODEL, "sdk_gphone64_", false, 2, null))))
                || StringsKt.startsWith$default(Build.FINGERPRINT, "generic", false, 2, null)
                || StringsKt.startsWith$default(Build.FINGERPRINT, "unknown", false, 2, null)
                || StringsKt.contains$default(Build.MODEL, "google_sdk", false, 2, null)
                || StringsKt.contains$default(Build.MODEL, "Emulator", false, 2, null)
                || StringsKt.contains$default(Build.MODEL, "Android SDK built for x86", false, 2, null)
                || ("QC_Reference_Phone".equals(Build.BOARD) && !StringsKt.equals("Xiaomi", Build.MANUFACTURER, true))
                || StringsKt.contains$default(Build.MANUFACTURER, "Genymotion", false, 2, null)
                || StringsKt.startsWith$default(Build.HOST, "Build", false, 2, null)
                || (StringsKt.startsWith$default(Build.BRAND, "generic", false, 2, null)
                    && StringsKt.startsWith$default(Build.DEVICE, "generic", false, 2, null))
                || Intrinsics.areEqual(Build.PRODUCT, "google_sdk")
                || Intrinsics.areEqual(Build.FINGERPRINT, "Android/sdk_gphone_arm64/generic_arm64:9/PSR1.210301.009.B6/9767327:userdebug/dev-keys");
        }
    }

}
