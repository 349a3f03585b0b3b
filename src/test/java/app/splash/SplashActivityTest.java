/*
 * Runs SplashActivity under Robolectric with native graphics on a fixed 360x640 dp xhdpi screen.
 * The first test finds the banner AdView by walking the decor view and draws the window into a
 * bitmap to check the image area's pixels. It then advances the main looper by SPLASH_DURATION_MS
 * and checks that MainActivity is started and the splash is finishing. The second test uses
 * reflection to replace the AdsManager held by the factory with one whose shouldShowAds returns
 * false, and expects no AdView. The @After hook clears that field so the substitute is not seen by
 * later tests.
 */
package app.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import app.ads.AdsManager;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import sounds.robin.com.soundsfw3.MainActivity;
import sounds.robin.com.soundsfw3.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SplashActivityTest {

    /**
     * Writes the "instance" field on the FACTORY object; setAccessible(true) lets the write go
     * through whatever the field's access modifier is.
     */
    private static void setAdsManager(AdsManager adsManager) throws Exception {
        Field instance = AdsManager.Factory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(AdsManager.FACTORY, adsManager);
    }

    /**
     * Depth-first search that returns the first AdView in child order, or null when the tree has
     * none; the no-ads test relies on that null.
     */
    private static AdView findAdView(View view) {
        if (view instanceof AdView) {
            return (AdView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdView found = findAdView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @After
    public void restoreAdsManager() throws Exception {
        setAdsManager(null);
    }

    @Test
    public void showsTheSplashWithTheBannerThenOpensMainActivity() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View decor = splash.getWindow().getDecorView();

        AdView banner = findAdView(decor);
        assertNotNull(banner);
        // The banner must hold exactly one child, have a nonzero height and span the full decor
        // width.
        assertTrue(banner.getChildCount() == 1 && banner.getHeight() > 0 && banner.getWidth() == decor.getWidth());

        // The image box fills the rest in the primary colour, the splash image in its centre.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // The banner is taken to sit below the image box. At xhdpi (2 px per dp) the 360 dp width
        // is 720 px, so the right-hand sample is at x 710.
        int imageBoxHeight = decor.getHeight() - banner.getHeight();
        assertEquals(splash.getColor(R.color.primary), screen.getPixel(10, 10));
        assertEquals(splash.getColor(R.color.primary), screen.getPixel(decor.getWidth() - 10, imageBoxHeight - 10));
        // The centre pixel is checked against a fixed opaque ARGB value rather than a resource
        // colour.
        assertEquals(0xFF37474F, screen.getPixel(decor.getWidth() / 2, imageBoxHeight / 2));

        // Nothing is started before the delay. Idling exactly SPLASH_DURATION_MS must run the
        // start, so the real delay cannot exceed that constant.
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(SplashActivity.SPLASH_DURATION_MS, TimeUnit.MILLISECONDS);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void showsNoBannerWhenAdsAreOff() throws Exception {
        Context application = RuntimeEnvironment.getApplication();
        setAdsManager(new AdsManager(application) {
            @Override
            public boolean shouldShowAds() {
                return false;
            }
        });
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNull(findAdView(splash.getWindow().getDecorView()));
    }
}
