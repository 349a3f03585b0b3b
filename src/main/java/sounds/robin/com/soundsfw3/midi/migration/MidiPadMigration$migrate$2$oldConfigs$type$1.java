/*
 * Captures the generic type Map<Integer, ? extends MidiPadConfig> through a TypeToken subclass, so
 * Gson can deserialize a map of pad configurations keyed by integer.
 */
package sounds.robin.com.soundsfw3.midi.migration;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import sounds.robin.com.soundsfw3.model.MidiPadConfig;

public final class MidiPadMigration$migrate$2$oldConfigs$type$1 extends TypeToken<Map<Integer, ? extends MidiPadConfig>> {
    MidiPadMigration$migrate$2$oldConfigs$type$1() {
    }
}
