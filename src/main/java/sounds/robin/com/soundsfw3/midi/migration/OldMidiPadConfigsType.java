/*
 * Captures the generic type Map<Integer, ? extends MidiPadConfig> through a TypeToken subclass, so
 * Gson can deserialize a map of pad configurations keyed by integer.
 */
package sounds.robin.com.soundsfw3.midi.migration;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import sounds.robin.com.soundsfw3.model.MidiPadConfig;

public final class OldMidiPadConfigsType extends TypeToken<Map<Integer, ? extends MidiPadConfig>> {
    OldMidiPadConfigsType() {
    }
}
