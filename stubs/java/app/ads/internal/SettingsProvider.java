/*
 * Stand-in for the ads SDK's flag store (app.ads.internal.SettingsProvider), which can't be had
 * here. Flag values live in the app's "ads_flags" preferences, read once mf.a has handed over a
 * context; a flag not stored there has its default.
 */
package app.ads.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.internal.ads.cf;

public final class SettingsProvider {
    private static final SettingsProvider instance = new SettingsProvider();

    private SharedPreferences preferences;

    private SettingsProvider() {
    }

    public static SettingsProvider getInstance() {
        return instance;
    }

    public synchronized void load(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("ads_flags", Context.MODE_PRIVATE);
    }

    public synchronized Object get(cf flag) {
        if (preferences == null || !preferences.contains(flag.key)) {
            return flag.defaultValue;
        }
        return preferences.getBoolean(flag.key, (Boolean) flag.defaultValue);
    }
}
