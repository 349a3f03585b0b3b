/*
 * Tests the SoundManager INSTANCE, which lists bundled sounds from raw resources and keeps user
 * sounds. User sounds are stored as files in the app's external Music directory and recorded in
 * the sounds_shared_pref preferences. The tests also cover the mapping between display names and
 * file names, the saved order and deletion. setUp empties both stores before every test, because
 * the shared INSTANCE rebuilds its lists from them each time init(app) runs. adtsTake provides
 * recordings for the trim and copy paths without needing an encoder.
 */
package sounds.robin.com.soundsfw3.manager

import android.app.Application
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mp4parser.muxer.container.mp4.MovieCreator
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sounds.robin.com.soundsfw3.R
import sounds.robin.com.soundsfw3.model.AssetSound
import sounds.robin.com.soundsfw3.model.FileSound
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SoundManagerTest {
    private val sm = SoundManager.INSTANCE
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // commit() writes synchronously, so a following init cannot read stale entries.
        app.getSharedPreferences("sounds_shared_pref", Context.MODE_PRIVATE).edit().clear().commit()
        // listFiles returns null when the directory cannot be listed, and the ?. then skips the
        // cleanup.
        app.getExternalFilesDir("Music")!!.listFiles()?.forEach { it.delete() }
    }

    /** A raw ADTS AAC stream (what the recorder writes) of the given number of frames. */
    private fun adtsTake(frames: Int): File {
        val payload = 16
        // Each frame is a 7-byte header plus 16 zero bytes, 23 bytes in all, and the header's
        // length field carries that 23.
        val length = 7 + payload
        val frame = byteArrayOf(
            0xFF.toByte(), 0xF1.toByte(),
            ((1 shl 6) or (11 shl 2)).toByte(), // AAC LC, 8000 Hz, mono (channel bits split over two bytes)
            ((1 shl 6) or (length shr 11)).toByte(),
            ((length shr 3) and 0xFF).toByte(),
            (((length and 7) shl 5) or 0x1F).toByte(),
            0xFC.toByte()
        ) + ByteArray(payload)
        val file = File.createTempFile("take", ".aac", app.cacheDir)
        // The frame is repeated back to back, so 20 frames make a 460-byte file.
        file.writeBytes(ByteArray(frame.size * frames) { frame[it % frame.size] })
        return file
    }

    @Test
    fun initListsBundledSoundsFromRawWithDisplayNames() {
        sm.init(app)

        assertEquals(listOf("Alarm", "Bell", "Horn", "Whistle"), sm.sounds.map { it.name })
        // A bundled sound is identified by its raw resource id, and its display name is derived
        // from the resource name.
        assertEquals(AssetSound("Bell", R.raw.bell___), sm.sounds[1])
        assertTrue(sm.userSounds.isEmpty())
        assertEquals(sm.sounds, sm.combinedSounds)
    }

    @Test
    fun trimmedAndCopiedSoundsGoToMusicAndAreFoundAfterAFreshInit() {
        sm.init(app)
        val take = adtsTake(20)

        val trimmed = sm.trimAndAddSound(take, "Hi, there!", 0.25, 0.75)

        // The display name is encoded into the file name with placeholders, so ", " becomes
        // "_comma_ " and "!" becomes "_exclamation_", with an mp3 extension.
        assertEquals(File(app.getExternalFilesDir("Music"), "Hi_comma_ there_exclamation_.mp3"), trimmed)
        // samples 5 to 15 of 20 are kept
        assertEquals(10, MovieCreator.build(trimmed.path).tracks[0].samples.size)
        // the new sound shows in the combined list at once, after the bundled ones
        assertEquals(FileSound("Hi, there!", trimmed), sm.combinedSounds.last())

        val copied = sm.addCopiedSound(take, "Take two")
        // addCopiedSound stores a byte-for-byte copy of the input.
        assertTrue(copied.readBytes().contentEquals(take.readBytes()))
        val stored = app.getSharedPreferences("sounds_shared_pref", Context.MODE_PRIVATE).getString("custom_sounds", null)!!
        // The stored JSON holds the encoded file name, not the display name.
        assertTrue(stored, stored.contains("\"name\":\"Hi_comma_ there_exclamation_\""))

        // an entry whose file is gone is dropped on load
        copied.delete()
        sm.init(app)
        // Only the trimmed sound survives, since the copied entry's file was deleted before this
        // init.
        assertEquals(listOf(FileSound("Hi, there!", trimmed)), sm.userSounds)
        assertEquals(FileSound("Hi, there!", trimmed), sm.combinedSounds.last())
    }

    @Test
    fun fileNamesRoundTripThroughThePlaceholders() {
        assertEquals("Hi_comma_ there_exclamation_", sm.toFileName("Hi, there!"))
        // Contains every character that the check below expects the encoder to replace.
        val name = "What? (A-b) 'c': d*e, f... g!"
        val encoded = sm.toFileName(name)
        assertFalse(encoded, encoded.any { it in "?()-':*,.!" })
        assertEquals(name, sm.toDisplayName(encoded))
        // stored names come back capitalised, with underscores as spaces
        assertEquals("Door knock", sm.toDisplayName("door_knock"))
        // an empty name fails inside and comes back unchanged
        assertEquals("", sm.toDisplayName(""))
    }

    @Test
    fun savedOrderPutsSavedNamesFirstAndTheRestByName() {
        sm.init(app)
        val byName = sm.sounds.associateBy { it.name }

        // Only two names are saved; on the next init, the sounds not in the saved order follow it
        // alphabetically, so Alarm comes before Horn.
        sm.setSounds(listOf(byName.getValue("Whistle"), byName.getValue("Bell")))

        assertEquals(listOf("Whistle", "Bell"), sm.sounds.map { it.name })
        assertEquals(listOf("Whistle", "Bell"), sm.readSoundOrder())
        sm.init(app)
        assertEquals(listOf("Whistle", "Bell", "Alarm", "Horn"), sm.sounds.map { it.name })
    }

    @Test
    fun deleteRemovesTheFileAndTheEntryAndSignals() {
        sm.init(app)
        val file = sm.addCopiedSound(adtsTake(4), "Doomed")
        val sound = sm.userSounds.single()
        // Clearing the replay cache leaves only the value that deleteSound emits to be checked.
        sm.soundsChanged.resetReplayCache()

        sm.deleteSound(sound)

        assertFalse(file.exists())
        assertTrue(sm.userSounds.isEmpty())
        assertFalse(sm.combinedSounds.contains(sound))
        // Exactly one emission, with the value true.
        assertEquals(listOf(true), sm.soundsChanged.replayCache)
        sm.init(app)
        // The deleted entry does not come back from storage on reload.
        assertTrue(sm.userSounds.isEmpty())
    }
}
