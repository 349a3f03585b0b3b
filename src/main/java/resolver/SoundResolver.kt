package resolver

import app.midi.pad.MidiPadConfiguration
import sounds.robin.com.soundsfw3.manager.SoundManager
import sounds.robin.com.soundsfw3.model.AssetSound
import sounds.robin.com.soundsfw3.model.FileSound
import sounds.robin.com.soundsfw3.model.Sound

/**
 * Joins a pad configuration and a Sound: a pad names its sound by createId() and type, bundled
 * sounds being ASSET and user sounds FILE.
 */
class SoundResolver {

    /**
     * The sound among SoundManager's bundled (ASSET) or user (FILE) sounds whose id is the pad's
     * soundId, or null when there is none.
     */
    fun resolveSound(pad: MidiPadConfiguration): Sound? {
        val sounds: List<Sound> = when (pad.soundType) {
            MidiPadConfiguration.SoundType.ASSET -> SoundManager.INSTANCE.getSounds()
            MidiPadConfiguration.SoundType.FILE -> SoundManager.INSTANCE.getUserSounds()
            else -> return null
        }
        return sounds.find { it.createId() == pad.soundId }
    }

    /**
     * basePad with the sound's id and type attached.
     */
    fun applySound(padId: Int, sound: Sound, basePad: MidiPadConfiguration): MidiPadConfiguration {
        val soundType = when (sound) {
            is AssetSound -> MidiPadConfiguration.SoundType.ASSET
            is FileSound -> MidiPadConfiguration.SoundType.FILE
            else -> MidiPadConfiguration.SoundType.REMOTE
        }
        return MidiPadConfiguration(
            padId,
            sound.createId(),
            soundType,
            basePad.padLabel,
            basePad.padColor,
            basePad.volume,
            basePad.isLoopEnabled,
            basePad.triggerMode
        )
    }
}
