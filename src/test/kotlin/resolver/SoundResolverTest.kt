/*
 * Checks that SoundResolver can turn a chosen sound into a pad configuration and find the sound
 * again from that configuration. applySound returns a configuration holding the sound's id and
 * type, with the pad's other fields kept. resolveSound looks that pair up among the user and
 * bundled sounds that SoundManager holds. The test registers a small cached file as a user sound,
 * round-trips it and the first bundled sound, and then shows that a type mismatch or an unknown id
 * resolves to null.
 */
package resolver

import app.midi.pad.MidiPadConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sounds.robin.com.soundsfw3.manager.SoundManager
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SoundResolverTest {

    @Test
    fun padNamesItsSoundByIdAndType() {
        val context = RuntimeEnvironment.getApplication()
        // The 64 zero bytes only give addCopiedSound a file to copy; nothing here reads their
        // content back.
        val input = File(context.cacheDir, "beat.wav").apply { writeBytes(ByteArray(64)) }
        SoundManager.INSTANCE.addCopiedSound(input, "My beat")
        // Taking last() relies on a newly added user sound being appended to the end of the user
        // list.
        val userSound = SoundManager.INSTANCE.getUserSounds().last()
        val bundled = SoundManager.INSTANCE.getSounds().first()
        val resolver = SoundResolver()
        val base = MidiPadConfiguration(3, null, null, "Beat", 0xFF2196F3.toInt(), 1f, false,
            MidiPadConfiguration.TriggerMode.GATE)

        // A user sound is stored as FILE under its path, keeping the pad's label and colour.
        val withUserSound = resolver.applySound(3, userSound, base)
        assertEquals(MidiPadConfiguration(3, userSound.file.absolutePath, MidiPadConfiguration.SoundType.FILE,
            "Beat", 0xFF2196F3.toInt(), 1f, false, MidiPadConfiguration.TriggerMode.GATE), withUserSound)
        assertEquals(userSound, resolver.resolveSound(withUserSound))

        // The same base pad is reused, so this result differs from the user-sound one only in id
        // and type.
        val withBundled = resolver.applySound(3, bundled, base)
        assertEquals(MidiPadConfiguration.SoundType.ASSET, withBundled.soundType)
        assertEquals(bundled, resolver.resolveSound(withBundled))

        // The same id under the other type, or a sound that is gone, finds nothing.
        assertNull(resolver.resolveSound(MidiPadConfiguration(3, withUserSound.soundId,
            MidiPadConfiguration.SoundType.ASSET, null, 0, 1f, false, MidiPadConfiguration.TriggerMode.GATE)))
        // No stored sound has the path "gone", so the FILE lookup has nothing to match.
        assertNull(resolver.resolveSound(MidiPadConfiguration(3, "gone", MidiPadConfiguration.SoundType.FILE,
            null, 0, 1f, false, MidiPadConfiguration.TriggerMode.GATE)))
    }
}
