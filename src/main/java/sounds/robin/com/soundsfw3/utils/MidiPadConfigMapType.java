/*
 * Captures the full generic type of a map from integer keys to MidiPadConfig values, so Gson can
 * read that map back with its element types.
 */
package sounds.robin.com.soundsfw3.utils;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import sounds.robin.com.soundsfw3.model.MidiPadConfig;

public final class MidiPadConfigMapType extends TypeToken<Map<Integer, ? extends MidiPadConfig>> {
    MidiPadConfigMapType() {
        super();
    }
}
