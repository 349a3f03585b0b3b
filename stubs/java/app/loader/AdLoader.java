/*
 * Stand-in for the ads SDK's loaded full-screen ad (the interstitial; the app names it
 * app.loader.AdLoader), which can't be had here. Loading reaches no ad server and always gives an
 * ad; show opens the stand-in AdActivity over the given activity.
 */
package app.loader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdRequest;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AdLoader {
    private final String adUnitId;

    private AdLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Hands the loaded ad for adUnitId to callback later on the main thread, as a real load arrives. */
    public static void load(Context context, String adUnitId, AdRequest request, Function1<? super AdLoader, Unit> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.invoke(new AdLoader(adUnitId)));
    }

    public void show(Activity activity) {
        activity.startActivity(new Intent(activity, AdActivity.class));
    }
}
