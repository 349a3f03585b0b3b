/*
 * Stand-in for the ads SDK's ad request (com.google.android.gms.ads.AdRequest and its Builder),
 * which can't be had here. A request carries no targeting here.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
