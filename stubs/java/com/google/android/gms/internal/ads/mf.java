/*
 * Stand-in for the ads SDK's internal flag setup (com.google.android.gms.internal.ads.mf), which
 * can't be had here. a(Context) makes the flag store read the app's flags; ib is the flag that
 * lets a query be made on AdThreads.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

import app.ads.internal.SettingsProvider;

public final class mf {
    public static final cf ib = new cf("query_on_ad_thread", Boolean.FALSE);

    private mf() {
    }

    public static void a(Context context) {
        SettingsProvider.getInstance().load(context);
    }
}
