/*
 * Stand-in for the ads SDK's internal query generator (com.google.android.gms.internal.ads.Nn),
 * which can't be had here. No ad server is reached: the ad string is made from the ad format and
 * the request's query, and handed to the callback in an AdLoader.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

import app.ads.AdLoadCallback;
import app.ads.AdLoader;
import app.ads.config.AdConfig;
import app.ads.internal.AdDelegate;

public final class Nn {
    private final Context context;
    private final AdConfig adConfig;
    private final Object query;
    private final String noSecureQuery;

    public Nn(Context context, AdConfig adConfig, Object query, String noSecureQuery) {
        this.context = context;
        this.adConfig = adConfig;
        this.query = query;
        this.noSecureQuery = noSecureQuery;
    }

    public void b(AdLoadCallback callback) {
        String adString = "format=" + adConfig + "&query=" + query;
        if (noSecureQuery != null) {
            adString += "&nsq=" + noSecureQuery;
        }
        callback.onSuccess(new AdLoader(new AdDelegate(adString)));
    }
}
