/*
 * Decides from the device's Build properties whether the app is running in an emulator. The whole
 * check is one boolean expression, and any rule that matches makes the result true.
 */
package sounds.robin.com.soundsfw3.utils;

import android.os.Build;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class EmulatorDetector {
    public static final Companion Companion = new Companion();

    public static final class Companion {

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
                    && ((StringsKt.startsWith(Build.FINGERPRINT, "google/sdk_gphone_", false)
                            && StringsKt.endsWith(Build.FINGERPRINT, ":user/release-keys", false)
                            && StringsKt.startsWith(Build.PRODUCT, "sdk_gphone_", false)
                            && StringsKt.startsWith(Build.MODEL, "sdk_gphone_", false))
                        || (StringsKt.startsWith(Build.FINGERPRINT, "google/sdk_gphone64_", false)
                            && (StringsKt.endsWith(Build.FINGERPRINT, ":userdebug/dev-keys", false)
                                || StringsKt.endsWith(Build.FINGERPRINT, ":user/release-keys", false))
                            && StringsKt.startsWith(Build.PRODUCT, "sdk_gphone64_", false)
                            && StringsKt.startsWith(Build.MODEL, "sdk_gphone64_", false))))
                || StringsKt.startsWith(Build.FINGERPRINT, "generic", false)
                || StringsKt.startsWith(Build.FINGERPRINT, "unknown", false)
                || StringsKt.contains(Build.MODEL, "google_sdk", false)
                || StringsKt.contains(Build.MODEL, "Emulator", false)
                || StringsKt.contains(Build.MODEL, "Android SDK built for x86", false)
                || ("QC_Reference_Phone".equals(Build.BOARD) && !StringsKt.equals("Xiaomi", Build.MANUFACTURER, true))
                || StringsKt.contains(Build.MANUFACTURER, "Genymotion", false)
                || StringsKt.startsWith(Build.HOST, "Build", false)
                || (StringsKt.startsWith(Build.BRAND, "generic", false)
                    && StringsKt.startsWith(Build.DEVICE, "generic", false))
                || Intrinsics.areEqual(Build.PRODUCT, "google_sdk")
                || Intrinsics.areEqual(Build.FINGERPRINT, "Android/sdk_gphone_arm64/generic_arm64:9/PSR1.210301.009.B6/9767327:userdebug/dev-keys");
        }
    }

}
