package app.ads;

import android.content.Context;

import java.util.Random;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.google.android.gms.ads.AdRequest;

/**
 * Decides whether ads are shown and loads the full-screen ad. One instance per process, from
 * FACTORY. The app sells nothing that removes ads, so every user is shown them; shouldShowAd
 * adds a random draw on top of that.
 */
public class AdsManager {

    public static final Factory FACTORY = new Factory();

    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    private final Context context;

    private final Random random = new Random();

    protected AdsManager(Context context) {
        this.context = context;
    }

    public boolean shouldShowAds() {
        return true;
    }

    /** True when ads are shown at all and a draw in [0, 1) falls below chance (0.2f: one in five). */
    public boolean shouldShowAd(float chance) {
        return shouldShowAds() && random.nextFloat() < chance;
    }

    /** Hands the loaded full-screen ad to callback, or null when none could be loaded. */
    public void loadAd(Function1<? super app.loader.AdLoader, Unit> callback) {
        app.loader.AdLoader.load(context, INTERSTITIAL_AD_UNIT_ID, new AdRequest.Builder().build(), callback);
    }

    public static final class Factory {
        private AdsManager instance;

        private Factory() {
        }

        public synchronized AdsManager getInstance(Context context) {
            if (instance == null) {
                instance = new AdsManager(context.getApplicationContext());
            }
            return instance;
        }
    }
}
