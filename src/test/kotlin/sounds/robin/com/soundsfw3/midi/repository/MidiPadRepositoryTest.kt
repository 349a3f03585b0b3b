/*
 * Runs MidiPadRepository against the app's real SharedPreferences under Robolectric. An unreadable
 * stored value must give the default pad map. Updates launched at the same moment must all be
 * stored. An observer that is slow with each map must still end on the last save.
 */
package sounds.robin.com.soundsfw3.midi.repository

import android.content.Context
import app.midi.pad.MidiPadConfiguration
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MidiPadRepositoryTest {

    @Test
    fun unreadableStoredValueGivesTheDefaultPads() {
        val context = RuntimeEnvironment.getApplication()
        context.getSharedPreferences("midi_pad_configurations", Context.MODE_PRIVATE).edit()
            .putString("pad_configurations_v2", "{not json").commit()

        val configs = runBlocking { MidiPadRepository(context, Gson()).loadConfigurations() }

        // The expected map holds 18 entries with keys 0 to 17, each the createDefault of its own
        // key.
        assertEquals((0 until 18).associateWith { MidiPadConfiguration.createDefault(it) }, configs)
    }

    @Test
    fun changesAtOnceAreAllKeptAndABusyObserverEndsOnTheLatest() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val repository = MidiPadRepository(context, Gson())
        fun pad(id: Int, label: String) = MidiPadConfiguration(id, null, null, label,
            MidiPadConfiguration.getDefaultColor(), 1f, false, MidiPadConfiguration.TriggerMode.GATE)

        // two pads changed from two coroutines at once, the second starting while the first waits
        listOf(pad(1, "one"), pad(2, "two"))
            .map { launch(start = CoroutineStart.UNDISPATCHED) { repository.updateConfiguration(it) } }.joinAll()
        // A fresh repository reads back what was stored, so both labels must have reached the
        // preferences and not only the first repository.
        val stored = MidiPadRepository(context, Gson()).loadConfigurations()
        assertEquals(listOf("one", "two"), listOf(stored[1]!!.padLabel, stored[2]!!.padLabel))

        // saves that arrive while the observer is still busy with a map
        var last: Map<Int, MidiPadConfiguration>? = null
        var seen = 0
        val observer = launch { repository.observeConfigurations().collect { last = it; seen++; delay(300) } }
        // Once two maps have been taken, the observer sits in its 300 ms delay, so the three saves
        // below arrive while it is busy.
        while (seen < 2) delay(10)
        repeat(3) { repository.updateConfiguration(pad(3, "take $it")) }
        // This fails with a timeout after 5 s unless the observer's last map has pad 3 labelled
        // "take 2".
        withTimeout(5000) { while (last?.get(3)?.padLabel != "take 2") delay(20) }
        // runBlocking waits for its child coroutines and collect never ends by itself, so the
        // observer must be cancelled for the test to return.
        observer.cancel()
    }
}
