/*
 * Immutable runtime snapshot of one pad: its MidiPadConfiguration, the optional resolved Sound,
 * whether it is playing and its playback progress. The pad id and label queries read through to
 * the configuration. equals, hashCode and toString cover all four fields in data-class style, and
 * a mask constructor supplies defaults.
 */
package app.midi.pad;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import sounds.robin.com.soundsfw3.model.Sound;

public final class MidiPadState {
    private final boolean playing;
    private final float playbackProgress;
    private final MidiPadConfiguration configuration;
    private final Sound sound;

    public MidiPadState(MidiPadConfiguration configuration, Sound sound, boolean playing, float playbackProgress) {
        // configuration is the only required argument; a null sound means no sound is attached,
        // which is what hasSound reports.
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        this.configuration = configuration;
        this.sound = sound;
        this.playing = playing;
        this.playbackProgress = playbackProgress;
    }

    // Default-arguments constructor: each set bit in mask replaces that parameter with its default
    public MidiPadState(MidiPadConfiguration configuration, Sound sound, boolean playing, float playbackProgress, int mask, DefaultConstructorMarker marker) {
        // Bit 2 defaults sound to null, 4 defaults playing to false and 8 defaults
        // playbackProgress to 0.0f. configuration has no default, so bit 1 is not read.
        this(configuration, (mask & 2) != 0 ? null : sound, (mask & 4) != 0 ? false : playing, (mask & 8) != 0 ? 0.0f : playbackProgress);
    }

    public final MidiPadConfiguration getConfiguration() {
        return this.configuration;
    }

    public final Sound getSound() {
        return this.sound;
    }

    public final boolean isPlaying() {
        return this.playing;
    }

    public final float getPlaybackProgress() {
        return this.playbackProgress;
    }

    public final boolean hasSound() {
        return this.sound != null;
    }

    public final boolean hasPadLabel() {
        CharSequence label = this.configuration.getPadLabel();
        // Null and empty labels both count as absent; a label made only of spaces still returns
        // true.
        return !(label == null || label.length() == 0);
    }

    public final int getPadId() {
        return this.configuration.getPadId();
    }

    @Override
    public int hashCode() {
        // Uses the same 31-multiplier chaining as MidiPadConfiguration, with a null sound
        // contributing 0.
        int hashCode = this.configuration.hashCode() * 31;
        Sound sound = this.sound;
        return ((((hashCode + (sound == null ? 0 : sound.hashCode())) * 31) + Boolean.hashCode(this.playing)) * 31) + Float.floatToIntBits(this.playbackProgress);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof MidiPadState)) {
            return false;
        }

        MidiPadState midiPadState = (MidiPadState) other;
        if (!Intrinsics.areEqual(this.configuration, midiPadState.configuration)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.sound, midiPadState.sound)) {
            return false;
        }
        // Float.compare pairs with floatToIntBits in hashCode, so a NaN progress still equals
        // itself and hashes alike.
        return this.playing == midiPadState.playing && Float.compare(this.playbackProgress, midiPadState.playbackProgress) == 0;
    }

    @Override
    public String toString() {
        return "MidiPadState(configuration=" + this.configuration + ", sound=" + this.sound + ", isPlaying=" + this.playing + ", playbackProgress=" + this.playbackProgress + ")";
    }
}
