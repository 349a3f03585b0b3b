package sounds.robin.com.soundsfw3.midi.repository

import android.content.Context
import app.midi.pad.MidiPadConfiguration
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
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

        assertEquals((0 until 18).associateWith { MidiPadConfiguration.createDefault(it) }, configs)
    }
}
