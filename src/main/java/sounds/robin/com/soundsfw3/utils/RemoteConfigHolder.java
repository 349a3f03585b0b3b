/*
 * Sets up Firebase Remote Config when constructed, with a minimum fetch interval of one hour and
 * in-app defaults from an XML resource. Both calls are asynchronous and the constructor does not
 * wait for them; nothing is fetched or read here.
 */
package sounds.robin.com.soundsfw3.utils;

import com.google.firebase.Firebase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.RemoteConfigKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import sounds.robin.com.soundsfw3.R;

public final class RemoteConfigHolder {
    private final FirebaseRemoteConfig remoteConfig = RemoteConfigKt.getRemoteConfig(Firebase.INSTANCE);
    private final FirebaseRemoteConfigSettings configSettings = RemoteConfigKt.remoteConfigSettings(new Function1<FirebaseRemoteConfigSettings.Builder, Unit>() {
        @Override
        public final Unit invoke(FirebaseRemoteConfigSettings.Builder settings) {
            // 3600 seconds, so fetches made within an hour of the last one are answered from
            // cached values.
            settings.setMinimumFetchIntervalInSeconds(3600L);
            return Unit.INSTANCE;
        }
    });

    public RemoteConfigHolder() {
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }
}
