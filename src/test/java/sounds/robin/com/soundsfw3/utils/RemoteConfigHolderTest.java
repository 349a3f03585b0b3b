/*
 * Builds a RemoteConfigHolder under Robolectric and reads the app's Remote Config settings back.
 * It checks that the holder set the minimum fetch interval to 3600 seconds, one hour.
 */
package sounds.robin.com.soundsfw3.utils;

import static org.junit.Assert.assertEquals;

import com.google.firebase.Firebase;
import com.google.firebase.remoteconfig.RemoteConfigKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigHolderTest {

    @Test
    public void setsTheHourlyFetchIntervalOnTheAppsRemoteConfig() {
        // The instance is dropped; only its constructor's effect on the shared Remote Config is
        // checked.
        new RemoteConfigHolder();
        assertEquals(3600L, RemoteConfigKt.getRemoteConfig(Firebase.INSTANCE).getInfo().getConfigSettings().getMinimumFetchIntervalInSeconds());
    }
}
