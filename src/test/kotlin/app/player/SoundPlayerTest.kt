/*
 * Tests SoundPlayer against Robolectric's fake media player, where every data source lasts one
 * second and time moves only when the main looper is advanced. setUp records each shadow player as
 * it is created, so a test can take the one a builder made. It also clears the SoundDurations
 * instance so no earlier test's state answers. The cases cover progress and completion callbacks,
 * rewind versus reload on a repeat play, and where durations come from.
 */
package app.player

import android.app.Application
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.util.DataSource
import sounds.robin.com.soundsfw3.R
import sounds.robin.com.soundsfw3.model.AssetSound
import sounds.robin.com.soundsfw3.model.FileSound
import sounds.robin.com.soundsfw3.utils.SoundDurations
import java.io.File
import java.io.IOException
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class SoundPlayerTest {
    private lateinit var app: Application
    /**
     * Filled in creation order by the create listener, so the player a test just built is the last
     * entry.
     */
    private val players = ArrayList<ShadowMediaPlayer>()
    private val bell = AssetSound("Bell", R.raw.bell___)

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // the host's part: every data source plays for one second
        ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        // Reset so every test starts with no SoundDurations instance left by an earlier one.
        SoundDurations.setInstance(null)
    }

    @After
    fun tearDown() {
        DataSource.reset()
    }

    /**
     * Runs main-looper tasks due within ms of fake time. Playback position, progress reports and
     * completion move forward only through this.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun playingReportsProgressInPercentAndCompletion() {
        val player = SoundPlayer.Builder.of(app).build()
        val progress = CopyOnWriteArrayList<Float>()
        var finished = 0
        player.setCompletionListener { finished++ }

        // Progress arrives in percent of the sound: 250 ms into 1000 ms is 25f, and the end is
        // 100f. The list is copy-on-write because the loop below reads it while reports may still
        // be added.
        player.play(bell, SoundPlayer.ProgressListener { progress.add(it) })
        assertTrue(player.isPlaying)
        advance(250)
        // The 25f report may come off the main thread, so the test polls for up to five seconds of
        // wall time instead of asserting right after advancing.
        val deadline = System.currentTimeMillis() + 5000
        while (25f !in progress && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertTrue(progress.toString(), 25f in progress)

        // 250 + 800 = 1050 ms passes the one-second end, so completion fires exactly once and the
        // final 100 percent report is seen.
        advance(800)

        assertEquals(1, finished)
        assertTrue(progress.toString(), 100f in progress)
        assertFalse(player.isPlaying)
    }

    @Test
    fun secondPlayOfTheSameSoundRewindsAndAnotherSoundReloads() {
        val player = SoundPlayer.Builder.of(app).build()
        // The shadow recorded last belongs to the player just built.
        val shadow = players.last()
        player.play(bell, null)
        advance(400)
        val source = shadow.dataSource
        // The raw position follows the fake clock: 400 ms after the start it reads 400.
        assertEquals(400, shadow.currentPositionRaw)

        // Playing the same sound again keeps the data source and seeks back to 0 instead of
        // loading it anew.
        player.play(bell, null)
        advance(0)

        assertEquals(0, shadow.currentPositionRaw)
        assertEquals(source, shadow.dataSource)
        assertTrue(player.isPlaying)

        val take = File.createTempFile("take", ".mp3", app.cacheDir).apply { writeBytes(ByteArray(64)) }
        advance(300)
        // A different sound replaces the data source and starts from 0, even though the previous
        // play was 300 ms in.
        player.play(FileSound("Take", take), null)
        assertNotEquals(source, shadow.dataSource)
        assertEquals(0, shadow.currentPositionRaw)
        assertTrue(player.isPlaying)
        player.stop()
        assertFalse(player.isPlaying)
    }

    @Test
    fun durationsComeFromThePlayerOrTheFileMetadata() {
        // A raw sound's duration is what the player reports, the one second set by the media info
        // provider.
        assertEquals(1000L, bell.getDurationMS(app))

        val take = File.createTempFile("take", ".mp3", app.cacheDir)
        // A file sound takes its duration from metadata, so registering 1234 for that file's data
        // source gives 1234 ms rather than the player's 1000.
        ShadowMediaMetadataRetriever.addMetadata(
            DataSource.toDataSource(app, Uri.fromFile(take)), MediaMetadataRetriever.METADATA_KEY_DURATION, "1234")
        assertEquals(1234L, FileSound("Take", take).getDurationMS(app))

        // a raw sound the player cannot read has no duration
        DataSource.setFileDescriptorTransform { _, _ -> "unreadable" }
        // The transform turns every raw resource descriptor into the data source "unreadable", and
        // the player throws IOException for it, so getDurationMS falls back to -1.
        ShadowMediaPlayer.addException(DataSource.toDataSource("unreadable"), IOException("unreadable"))
        assertEquals(-1L, bell.getDurationMS(app))
    }
}
