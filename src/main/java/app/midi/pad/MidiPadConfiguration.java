/*
 * Immutable value describing one MIDI pad: its id, an optional sound reference and type, an
 * optional label, color, volume, loop flag and trigger mode. It follows the Kotlin data-class
 * shape: a full constructor, a mask-based defaults constructor, and equals, hashCode and toString
 * over all eight fields. createDefault builds a pad from an id alone by routing through the
 * Companion and the defaults constructor.
 */
package app.midi.pad;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.graphics.Color;

public final class MidiPadConfiguration {
    private final int padId;
    public static final Companion Companion;
    private final int padColor;
    private final SoundType soundType;
    private final float volume;
    private final String padLabel;
    private final TriggerMode triggerMode;
    private final boolean loopEnabled;
    private final String soundId;


    /**
     * Default pad color, parsed once when the class loads; the defaults constructor substitutes it
     * when bit 16 is set.
     */
    private static final int defaultColor = Color.parseColor("#9E9E9E");

    public MidiPadConfiguration(
        int padId,
        String soundId,
        SoundType soundType,
        String padLabel,
        int padColor,
        float volume,
        boolean loopEnabled,
        TriggerMode triggerMode
    ) {
        // Only triggerMode is rejected when null; soundId, soundType and padLabel may be null.
        Intrinsics.checkNotNullParameter(triggerMode, "triggerMode");
        this.padId = padId;
        this.soundId = soundId;
        this.soundType = soundType;
        this.padLabel = padLabel;
        this.padColor = padColor;
        this.volume = volume;
        this.loopEnabled = loopEnabled;
        this.triggerMode = triggerMode;
    }

    static {
        Companion = new Companion();
    }

    // Default-arguments constructor: each set bit in mask replaces that parameter with its default
    public MidiPadConfiguration(int padId, String soundId, SoundType soundType, String padLabel, int padColor, float volume, boolean loopEnabled, TriggerMode triggerMode, int mask, DefaultConstructorMarker marker) {
        // Bit 2 covers soundId, 4 soundType and 8 padLabel, all defaulting to null. Bit 16 covers
        // padColor (defaultColor), 32 volume (1.0f), 64 loopEnabled (false) and 128 triggerMode
        // (GATE). padId has no default, so bit 1 is never read. Because the delegated constructor
        // checks triggerMode, a null triggerMode passes only when bit 128 is set.
        this(padId, (mask & 2) != 0 ? null : soundId, (mask & 4) != 0 ? null : soundType, (mask & 8) != 0 ? null : padLabel, (mask & 16) != 0 ? defaultColor : padColor, (mask & 32) != 0 ? 1.0f : volume, (mask & 64) != 0 ? false : loopEnabled, (mask & 128) != 0 ? TriggerMode.GATE : triggerMode);
    }

    public final int getPadId() {
        return this.padId;
    }



    public final int getPadColor() {
        return this.padColor;
    }



    public final boolean isLoopEnabled() {
        return this.loopEnabled;
    }




    public final String getPadLabel() {
        return this.padLabel;
    }
    public final String getSoundId() {
        return this.soundId;
    }


    public final SoundType getSoundType() {
        return this.soundType;
    }
    public final float getVolume() {
        return this.volume;
    }

    public final TriggerMode getTriggerMode() {
        return this.triggerMode;
    }

    public static final int getDefaultColor() {
        return MidiPadConfiguration.defaultColor;
    }

    public static final MidiPadConfiguration createDefault(int padId) {
        return Companion.createDefault(padId);
    }

    @Override
    public String toString() {
        return "MidiPadConfiguration(padId=" + this.padId + ", soundId=" + this.soundId + ", soundType=" + this.soundType + ", padLabel=" + this.padLabel + ", padColor=" + this.padColor + ", volume=" + this.volume + ", loopEnabled=" + this.loopEnabled + ", triggerMode=" + this.triggerMode + ")";
    }

    @Override
    public int hashCode() {
        // Chains the fields in constructor order with multiplier 31, counting null strings and
        // enums as 0. triggerMode is dereferenced directly because the constructor guarantees it
        // is non-null.
        int result = Integer.hashCode(this.padId);
        result = (31 * result) + (this.soundId == null ? 0 : this.soundId.hashCode());
        result = (31 * result) + (this.soundType == null ? 0 : this.soundType.hashCode());
        result = (31 * result) + (this.padLabel != null ? this.padLabel.hashCode() : 0);
        return (31 * ((31 * ((31 * ((31 * result) + this.padColor)) + Float.floatToIntBits(this.volume))) + Boolean.hashCode(this.loopEnabled))) + this.triggerMode.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof MidiPadConfiguration)) {
            return false;
        }
        MidiPadConfiguration midiPadConfiguration = (MidiPadConfiguration) other;
        if (this.padId != midiPadConfiguration.padId) {
            return false;
        }
        if (!Intrinsics.areEqual(this.soundId, midiPadConfiguration.soundId)) {
            return false;
        }
        if (this.soundType != midiPadConfiguration.soundType) {
            return false;
        }
        if (!Intrinsics.areEqual(this.padLabel, midiPadConfiguration.padLabel)) {
            return false;
        }
        if (this.padColor != midiPadConfiguration.padColor) {
            return false;
        }
        // Float.compare agrees with floatToIntBits in hashCode: NaN equals NaN and 0.0f differs
        // from -0.0f, so equal objects hash alike.
        if (Float.compare(this.volume, midiPadConfiguration.volume) != 0) {
            return false;
        }
        return this.loopEnabled == midiPadConfiguration.loopEnabled && this.triggerMode == midiPadConfiguration.triggerMode;
    }

    public enum TriggerMode {
        GATE,
        TOGGLE,
        ONE_SHOT;
    }

    public static final class Companion {
        private Companion() {
        }

        public final int getDefaultColor() {
            return MidiPadConfiguration.getDefaultColor();
        }

        /**
         * Parses the same color string as defaultColor, so it returns an equal int on every call.
         */
        private final int parseDefaultColor(int padId) {
            return Color.parseColor("#9E9E9E");
        }

        public final MidiPadConfiguration createDefault(int padId) {
            // Mask 238 is 2+4+8+32+64+128, so every field except padId and padColor takes its
            // default. The 0.0f volume and null triggerMode passed here become 1.0f and GATE. The
            // color comes from parseDefaultColor and equals defaultColor.
            return new MidiPadConfiguration(padId, null, null, null, parseDefaultColor(padId), 0.0f, false, null, 238, null);
        }
    }

    public enum SoundType {
        ASSET,
        FILE,
        REMOTE;
    }
}
