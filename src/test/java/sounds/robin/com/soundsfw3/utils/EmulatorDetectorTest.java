/*
 * Checks that EmulatorDetector's isEmulator tells emulator build profiles from retail ones. It
 * writes Build fields through Robolectric before each query. Every call to device rewrites all
 * seven profile fields and the same HOST value, so each case fully replaces the one before and
 * nothing carries over between the assertions.
 */
package sounds.robin.com.soundsfw3.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EmulatorDetectorTest {

    /**
     * The first six values go through ShadowBuild setters. BOARD and HOST are written by
     * reflection straight into Build's static fields. HOST is fixed, so it never decides a case.
     */
    private static void device(String manufacturer, String brand, String fingerprint, String model, String product, String device, String board) {
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setBrand(brand);
        ShadowBuild.setFingerprint(fingerprint);
        ShadowBuild.setModel(model);
        ShadowBuild.setProduct(product);
        ShadowBuild.setDevice(device);
        ReflectionHelpers.setStaticField(Build.class, "BOARD", board);
        ReflectionHelpers.setStaticField(Build.class, "HOST", "abfarm-01");
    }

    @Test
    public void tellsEmulatorImagesFromDevices() {
        // A retail phone profile whose fingerprint ends in user/release-keys must not count as an
        // emulator.
        device("samsung", "samsung", "samsung/a52qnsxx/a52q:13/TP1A.220624.014/A525FXXU4CWB1:user/release-keys",
                "SM-A525F", "a52qnsxx", "a52q", "atoll");
        assertFalse(EmulatorDetector.Companion.isEmulator());

        device("Google", "google", "google/sdk_gphone64_x86_64/emu64xa:14/UE1A.230829.036/10889233:userdebug/dev-keys",
                "sdk_gphone64_x86_64", "sdk_gphone64_x86_64", "emu64xa", "goldfish_x86_64");
        assertTrue(EmulatorDetector.Companion.isEmulator());

        // An older generic SDK image with board unknown must still be caught.
        device("unknown", "generic_x86", "generic_x86/sdk_x86/generic_x86:9/PSR1/1:user/release-keys",
                "Android SDK built for x86", "sdk_x86", "generic_x86", "unknown");
        assertTrue(EmulatorDetector.Companion.isEmulator());

        // The reference board counts only for makers other than Xiaomi, whatever its case.
        device("XIAOMI", "Redmi", "Redmi/merlin/merlin:11/RP1A/1:user/release-keys", "M2003J15SC", "merlin", "merlin", "QC_Reference_Phone");
        assertFalse(EmulatorDetector.Companion.isEmulator());
        // The same reference board under an ordinary maker is reported as an emulator, the other
        // half of the rule stated above.
        device("Vendor", "Vendor", "Vendor/ref/ref:11/RP1A/1:user/release-keys", "Ref", "ref", "ref", "QC_Reference_Phone");
        assertTrue(EmulatorDetector.Companion.isEmulator());
    }
}
