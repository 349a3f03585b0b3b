/*
 * Checks where AdLoader.loadAd delivers its callback, using Recorder to capture the ad string and
 * the calling thread. With no flags set, the callback runs on the test thread before loadAd
 * returns. Setting only "background_loading" in the "ads_flags" preferences changes nothing. Once
 * "query_on_ad_thread" is also true, the callback arrives on a thread named "AdThreads", so the
 * test waits on the latch. The flags are written with commit, which stores them before the next
 * loadAd call, and they stay set for the later steps, so the order of the steps matters.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.ads.config.AdConfig;
import app.ads.config.RequestParams;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

    /** Records the ad string and the thread of the first callback. */
    private static final class Recorder extends AdLoadCallback {
        /**
         * Released by either callback. Only the background case waits on it; in the inline cases
         * the fields are already set when loadAd returns.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile because the ad thread may write these while the test thread reads them.
         */
        volatile String adString;
        volatile Thread thread;

        @Override
        public void onSuccess(AdLoader adLoader) {
            adString = adLoader.getAdString();
            thread = Thread.currentThread();
            done.countDown();
        }

        @Override
        public void onFailure(String error) {
            // A failure shows up as a mismatched ad string in the assertions rather than as a
            // hang.
            adString = "failure: " + error;
            done.countDown();
        }
    }

    @Test
    public void loadAdRunsInlineUnlessBothFlagsAreOnThenOnTheAdThread() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        Recorder inline = new Recorder();
        AdLoader.loadAd(context, AdConfig.BANNER, new RequestParams("drums"), inline);
        assertEquals(Thread.currentThread(), inline.thread);
        // The ad string joins the format name and the query as URL-style parameters.
        assertEquals("format=BANNER&query=drums", inline.adString);

        // One flag on is not enough.
        context.getSharedPreferences("ads_flags", Context.MODE_PRIVATE).edit().putBoolean("background_loading", true).commit();
        Recorder oneFlag = new Recorder();
        AdLoader.loadAd(context, AdConfig.BANNER, new RequestParams("drums"), oneFlag);
        assertEquals(Thread.currentThread(), oneFlag.thread);

        context.getSharedPreferences("ads_flags", Context.MODE_PRIVATE).edit().putBoolean("query_on_ad_thread", true).commit();
        Recorder background = new Recorder();
        // Null params are accepted; the expected string below shows they give "query=null".
        AdLoader.loadAd(context, AdConfig.INTERSTITIAL, null, background);
        assertTrue(background.done.await(5, TimeUnit.SECONDS));
        assertNotEquals(Thread.currentThread(), background.thread);
        assertEquals("AdThreads", background.thread.getName());
        assertEquals("format=INTERSTITIAL&query=null", background.adString);
    }
}
