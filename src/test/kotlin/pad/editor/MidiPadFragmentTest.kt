/*
 * Tests MidiPadFragment inside MainActivity opened on the pads tab, with every sound lasting one
 * second in the fake media player. Pad configurations are written to and read from
 * MidiPadRepository directly, so a test can seed pad 0 before launch and check what the editor
 * saved. Views are reached through the grid's view holders by adapter position. waitUntil idles
 * the main looper repeatedly, because loading and playback reports arrive asynchronously. The
 * cases cover tap and press playback with a progress ring, editor save and clear across a
 * recreation, and a sound that cannot play.
 */
package pad.editor

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.midi.pad.MidiPadConfiguration
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import sounds.robin.com.soundsfw3.MainActivity
import sounds.robin.com.soundsfw3.R
import sounds.robin.com.soundsfw3.manager.SoundManager
import sounds.robin.com.soundsfw3.midi.repository.MidiPadRepository
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MidiPadFragmentTest {

    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Every sound the host plays lasts one second.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    /**
     * Set by launchPads; pads() and the tests reach the activity through it, including after
     * recreate.
     */
    private lateinit var controller: ActivityController<MainActivity>

    private fun launchPads(): MidiPadFragment {
        // createIntent with TAB_PADS opens MainActivity on the pads tab, whose fragment is tagged
        // tab_ followed by that tab.
        controller = Robolectric.buildActivity(
            MainActivity::class.java, MainActivity.createIntent(context, MainActivity.TAB_PADS)
        ).setup()
        return pads()
    }

    private fun pads(): MidiPadFragment {
        val activity = controller.get()
        var fragment: MidiPadFragment? = null
        // Waits until the fragment exists, has a view and the grid has bound position 2, the
        // highest pad the tests read directly.
        waitUntil {
            fragment = activity.supportFragmentManager.findFragmentByTag("tab_${MainActivity.TAB_PADS}") as MidiPadFragment?
            fragment?.view != null && pad(fragment!!, 2) != null
        }
        return fragment!!
    }

    private fun waitUntil(condition: () -> Boolean) {
        // Up to 300 rounds of idle plus a 10 ms sleep, about three seconds of wall time, then the
        // test fails. The sleep gives work off the main thread time to post its results.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("condition not met")
    }

    /**
     * Null while the RecyclerView has no holder bound at that position.
     */
    private fun pad(fragment: MidiPadFragment, position: Int): View? =
        fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .findViewHolderForAdapterPosition(position)?.itemView

    /**
     * card, indicator and label use !!, so they assume the pad is bound; pads() waits for
     * positions up to 2 before returning.
     */
    private fun card(fragment: MidiPadFragment, position: Int) =
        pad(fragment, position)!!.findViewById<CardView>(R.id.cardContainer)

    private fun indicator(fragment: MidiPadFragment, position: Int) =
        pad(fragment, position)!!.findViewById<CircularProgressIndicator>(R.id.progressIndicator)

    private fun label(fragment: MidiPadFragment, position: Int) =
        pad(fragment, position)!!.findViewById<TextView>(R.id.tvPadLabel)

    /**
     * Null until the fragment shows the editor as a child dialog under this tag.
     */
    private fun editor(fragment: MidiPadFragment) =
        fragment.childFragmentManager.findFragmentByTag("midi_pad_config") as PadEditorDialog?

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        // Down time and event time are both now; a single pointer with no meta state.
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    @Test
    fun padGrid_tapPlaysWithProgress_releaseStops_emptyPadOpensEditor() {
        val sound = SoundManager.INSTANCE.getSounds().first()
        // Pad 0 is seeded before launch with the first bundled sound, label Kick and GATE trigger,
        // so the grid loads it on start.
        runBlocking {
            MidiPadRepository(context, Gson()).updateConfiguration(
                MidiPadConfiguration(0, sound.createId(), MidiPadConfiguration.SoundType.ASSET, "Kick",
                    0xFFE91E63.toInt(), 1f, false, MidiPadConfiguration.TriggerMode.GATE)
            )
        }
        val fragment = launchPads()
        waitUntil { label(fragment, 0).text == "Kick" }

        // A tap plays the sound; 300 ms into one second the pad shows about 30 %, not a full circle.
        card(fragment, 0).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // The test waits for at least 20 rather than exactly 30 to allow for report timing; the
        // check below 100 shows the ring is not full.
        waitUntil { indicator(fragment, 0).visibility == View.VISIBLE && indicator(fragment, 0).progress >= 20 }
        assertTrue(indicator(fragment, 0).progress < 100)
        // The border is visible while the pad plays.
        assertEquals(View.VISIBLE, pad(fragment, 0)!!.findViewById<View>(R.id.viewBorder).visibility)

        // At the end of the sound the pad is idle again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        // 300 + 800 = 1100 ms passes the one-second end, so the ring hides.
        waitUntil { indicator(fragment, 0).visibility == View.GONE }

        // Press plays, release stops (the finger leaves the pad first, so no click follows).
        touch(card(fragment, 0), MotionEvent.ACTION_DOWN, 10f, 10f)
        waitUntil { indicator(fragment, 0).visibility == View.VISIBLE }
        // Moving to -500, -500 takes the finger off the card, so ACTION_UP is a release rather
        // than a click; pad 0 was set to GATE.
        touch(card(fragment, 0), MotionEvent.ACTION_MOVE, -500f, -500f)
        touch(card(fragment, 0), MotionEvent.ACTION_UP, -500f, -500f)
        waitUntil { indicator(fragment, 0).visibility == View.GONE }

        // A tap on an empty pad opens the editor for it.
        assertNull(editor(fragment))
        // Pad 1 has no saved sound, so a tap opens the editor instead of playing.
        card(fragment, 1).performClick()
        waitUntil { editor(fragment) != null }
    }

    @Test
    fun padEditor_saveAndClearReachTheGridAndPersist() {
        // A var because recreate replaces the fragment instance.
        var fragment = launchPads()

        // Long-press opens the editor; name, colour and a built-in sound, then Save.
        card(fragment, 2).performLongClick()
        // Waits for the dialog to be showing, not merely added.
        waitUntil { editor(fragment)?.dialog?.isShowing == true }
        val dialog = editor(fragment)!!.dialog!!
        dialog.findViewById<TextView>(R.id.etPadName).setText("Snare")
        dialog.findViewById<View>(R.id.headerColor).performClick()
        // Opening the built-in section fills rvBuiltinSounds; the test then picks colour child 1
        // and sound child 0.
        dialog.findViewById<View>(R.id.headerBuiltin).performClick()
        waitUntil { dialog.findViewById<RecyclerView>(R.id.rvBuiltinSounds).childCount > 0 }
        dialog.findViewById<RecyclerView>(R.id.rvColors).getChildAt(1).performClick()
        dialog.findViewById<RecyclerView>(R.id.rvBuiltinSounds).getChildAt(0).performClick()

        // The picks survive the screen being recreated (as on rotation) before Save.
        controller.recreate()
        // Fetches the new fragment; the old reference belongs to the destroyed activity.
        fragment = pads()
        waitUntil { editor(fragment)?.dialog?.isShowing == true }
        editor(fragment)!!.dialog!!.findViewById<View>(R.id.btnSave).performClick()

        // Sound child 0 is expected to be the first bundled sound, matched by createId.
        val sound = SoundManager.INSTANCE.getSounds().first()
        val orange = 0xFFFF9800.toInt()
        waitUntil { label(fragment, 2).text == "Snare" }
        assertEquals(orange, card(fragment, 2).cardBackgroundColor.defaultColor)
        // A fresh repository reads the stored configurations, so this checks persistence and not
        // just what the grid shows.
        val saved = runBlocking { MidiPadRepository(context, Gson()).loadConfigurations()[2] }
        assertNotNull(saved)
        assertEquals("Snare", saved!!.padLabel)
        assertEquals(orange, saved.padColor)
        assertEquals(sound.createId(), saved.soundId)
        assertEquals(MidiPadConfiguration.SoundType.ASSET, saved.soundType)

        // Clear resets the pad.
        card(fragment, 2).performLongClick()
        waitUntil { editor(fragment)?.dialog?.isShowing == true }
        editor(fragment)!!.dialog!!.findViewById<View>(R.id.btnClear).performClick()
        // Clearing hides the label.
        waitUntil { label(fragment, 2).visibility == View.GONE }
        // After Clear, the stored entry equals the default configuration for position 2.
        assertEquals(
            MidiPadConfiguration.createDefault(2),
            runBlocking { MidiPadRepository(context, Gson()).loadConfigurations()[2] }
        )
    }

    @Test
    fun soundThatCannotPlayIsReportedAndThePadStaysIdle() {
        val sound = SoundManager.INSTANCE.getSounds().first()
        runBlocking {
            MidiPadRepository(context, Gson()).updateConfiguration(
                MidiPadConfiguration(0, sound.createId(), MidiPadConfiguration.SoundType.ASSET, null,
                    0xFF4CAF50.toInt(), 1f, false, MidiPadConfiguration.TriggerMode.GATE)
            )
        }
        // The host knows no media for this sound, so the player cannot take it.
        ShadowMediaPlayer.setMediaInfoProvider { null }
        val fragment = launchPads()
        waitUntil { label(fragment, 0).text == sound.name }

        card(fragment, 0).performClick()
        // The failure is reported as a toast naming the sound.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Could not play ${sound.name}" }
        // The ring never shows and no editor opens, so a failed play is not treated like an empty
        // pad.
        assertEquals(View.GONE, indicator(fragment, 0).visibility)
        assertNull(editor(fragment))
    }
}
