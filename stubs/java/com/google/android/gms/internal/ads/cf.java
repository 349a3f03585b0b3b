/*
 * Stand-in for the ads SDK's internal flag type (com.google.android.gms.internal.ads.cf), which
 * can't be had here: a named boolean flag with its default, read through SettingsProvider.
 */
package com.google.android.gms.internal.ads;

import app.ads.internal.SettingsProvider;

public final class cf {
    public final String key;
    public final Object defaultValue;

    cf(String key, Object defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public Object e() {
        return SettingsProvider.getInstance().get(this);
    }
}
