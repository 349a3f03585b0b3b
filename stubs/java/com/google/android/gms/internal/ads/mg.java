/*
 * Stand-in for the ads SDK's internal flag holder (com.google.android.gms.internal.ads.mg), which
 * can't be had here: j is the flag that switches background loading on.
 */
package com.google.android.gms.internal.ads;

public final class mg {
    public static final cf j = new cf("background_loading", Boolean.FALSE);

    private mg() {
    }
}
