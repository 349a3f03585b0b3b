/*
 * Drives CreateSoundDialogActivity under Robolectric through recording, importing a file,
 * playback, trimming with the handles, naming, saving and the permission request. Recording uses
 * no microphone. After Record is clicked, the fixture AAC bytes are written into the view model's
 * tempAudioFile and the main looper's clock is advanced, so the take's length follows looper time.
 * The tests read state through CreateSoundViewModel.getInstance(app) and expect it to reflect what
 * the activity did. Progress is waited for through the main button's label via settle, and
 * tearDown destroys whatever activity the controller still holds.
 */
package sounds.robin.com.soundsfw3.create

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import sounds.robin.com.soundsfw3.R
import sounds.robin.com.soundsfw3.manager.SoundManager
import sounds.robin.com.soundsfw3.model.FileSound
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CreateSoundDialogActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Kept so tearDown can destroy the activity; a test that destroys it itself sets this to null
     * first.
     */
    private var controller: ActivityController<CreateSoundDialogActivity>? = null
    /**
     * Read from the test class path. It serves as the recorded take, as the picked file's content,
     * and as the size a trimmed save must stay under.
     */
    private val fixture: ByteArray = javaClass.classLoader!!.getResource("create/take.aac")!!.readBytes()

    @After
    fun tearDown() {
        // The ?. chain skips teardown when no activity was built.
        controller?.pause()?.stop()?.destroy()
    }

    /** Runs the main looper until the background state machine and its collectors have caught up. */
    private fun settle(condition: () -> Boolean) {
        // Polls every 5 ms for up to 5 s, idling the main looper before each check. Sleeping
        // between idles lets background work post its results, and check throws once the deadline
        // passes.
        val deadline = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "condition not reached" }
            Thread.sleep(5)
        }
    }

    private fun launch(): CreateSoundDialogActivity {
        // Granted before setup; the permission test below leaves this out to see the request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        controller = Robolectric.buildActivity(CreateSoundDialogActivity::class.java).setup()
        return controller!!.get()
    }

    private fun Activity.button(id: Int) = findViewById<MaterialButton>(id)

    /** Records about a second; the microphone is stood in for by the fixture in the recorder's file. */
    private fun record(activity: CreateSoundDialogActivity): CreateSoundViewModel {
        // The one main button changes label with the state: Record, then Stop while recording,
        // then Save once a take exists.
        val main = activity.button(R.id.defaultButton)
        settle { main.text == "Record" }
        main.performClick()
        settle { main.text == "Stop" }
        val model = CreateSoundViewModel.getInstance(app)
        // Written after Stop appears, when tempAudioFile exists, and before the second click, so
        // the stopped take reads the fixture.
        model.tempAudioFile!!.writeBytes(fixture)
        // Advancing the looper clock by 1000 ms sets the take's length, which the first test
        // expects to be between 900 and 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        main.performClick()
        settle { main.text == "Save" }
        return model
    }

    private fun drag(handle: View, rawX: Float) {
        // Both events carry the target as their x, and no ACTION_UP is sent, so the handle is left
        // where it was moved.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, rawX, 0f, 0))
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, rawX, 0f, 0))
        // a frame passes before the finger moves on, so the list lays out its re-dimmed bars
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    private fun openNameDialog(activity: CreateSoundDialogActivity): CreateSoundDialog {
        activity.button(R.id.defaultButton).performClick()
        // The name dialog is a fragment added asynchronously, so this waits until it is attached
        // and has a view.
        settle { activity.supportFragmentManager.fragments.any { it is CreateSoundDialog && it.view != null } }
        return activity.supportFragmentManager.fragments.filterIsInstance<CreateSoundDialog>().single()
    }

    /**
     * Null when no FileSound of that name exists; the save tests check it with assertNotNull.
     */
    private fun userSound(name: String) = SoundManager.INSTANCE.getUserSounds().filterIsInstance<FileSound>().find { it.name == name }

    @Test
    fun recordsStopsPlaysPausesAndRewinds() {
        val activity = launch()
        val model = record(activity)
        val list = activity.findViewById<RecyclerView>(R.id.list)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progressContainer).visibility)
        // one bar per 50 ms of the take, and the timer shows its length
        val length = model.timerFlow.value
        assertTrue(length in 900..1000)
        // Integer division: a 980 ms take gives 980 / 50 = 19 bars.
        assertEquals((length / 50).toInt(), list.adapter!!.itemCount)
        // Seconds and then hundredths: 980 ms gives 980 / 1000 = 0 and 980 % 1000 / 10 = 98, so
        // "00.00.98".
        assertEquals(String.format("00.%02d.%02d", length / 1000, length % 1000 / 10), activity.findViewById<TextView>(R.id.timerText).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.handle_start).visibility)

        val play = activity.button(R.id.resumeButton)
        val rewind = activity.button(R.id.rewindButton)
        // Registers a 1000 ms duration and no preparation delay for the take's path, so the shadow
        // player can prepare that file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(model.tempAudioFile!!.absolutePath), ShadowMediaPlayer.MediaInfo(1000, 0))
        play.performClick()
        settle { play.text == "Pause" }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.handle_play).visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // Progress is a 0 to 1 fraction of the take: 400 ms into the 1000 ms file reads 0.4, with
        // 0.06 allowed for timing.
        assertEquals(0.4, model.playbackProgressFlow.value, 0.06)

        play.performClick()
        settle { play.text == "Play" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // While paused, another 300 ms of looper time leaves the progress at 0.4.
        assertEquals(0.4, model.playbackProgressFlow.value, 0.06)

        rewind.performClick()
        // Rewind resets the progress to exactly 0 at once, without idling.
        assertEquals(0.0, model.playbackProgressFlow.value, 0.0)
        play.performClick()
        settle { play.text == "Pause" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(0.2, model.playbackProgressFlow.value, 0.06)
        // the end of the range pauses and goes back to its start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        settle { play.text == "Play" }
        assertEquals(0.0, model.playbackProgressFlow.value, 0.0)

        // once the screen is gone, nothing of it keeps collecting the model
        controller!!.pause().stop().destroy()
        // Nulled so tearDown does not destroy the activity a second time.
        controller = null
        shadowOf(Looper.getMainLooper()).idle()
        // A count of 0 shows the destroyed activity's collectors were cancelled.
        assertEquals(0, model.playbackProgressFlow.subscriptionCount.value)
    }

    @Test
    fun importsAPickedFileAndSavesIt() {
        val activity = launch()
        activity.findViewById<View>(R.id.recordToggle).performClick()
        // The record toggle asks for a file with ACTION_OPEN_DOCUMENT through
        // startActivityForResult, so the request can be answered below.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        val uri = Uri.parse("content://picker.test/take.aac")
        // The shadow resolver serves the fixture for the picked content URI, so the import decodes
        // real AAC bytes.
        shadowOf(app.contentResolver).registerInputStream(uri, fixture.inputStream())
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        val main = activity.button(R.id.defaultButton)
        settle { main.text == "Save" }
        // 1 s of 16 kHz ADTS: one bar per 1024-sample frame
        assertTrue(activity.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount in 15..18)
        // "00.01." means the timer shows at least one whole second.
        assertTrue(activity.findViewById<TextView>(R.id.timerText).text.startsWith("00.01."))

        val dialog = openNameDialog(activity)
        dialog.txtInput.setText("door bell")
        dialog.saveButton.performClick()
        settle { activity.isFinishing }
        // "door bell" was typed, but the sound is saved as "Door bell" with its first letter
        // capitalised.
        val sound = userSound("Door bell")
        assertNotNull(sound)
        assertTrue(sound!!.file.length() > 0)
    }

    @Test
    fun trimsWithTheHandlesAndSavesUnderAName() {
        val activity = launch()
        val model = record(activity)
        val start = activity.findViewById<View>(R.id.handle_start)
        val end = activity.findViewById<View>(R.id.handle_end)
        // Waits for the first layout to place the handles, with start at a negative x and end at a
        // positive x.
        settle { start.x < 0f && end.x > 0f }
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // The strip's full width, assuming all bars are as wide as the first.
        val total = list.getChildAt(0).width * list.adapter!!.itemCount
        // a handle's x is the raw x less its width, and the progress is read at its centre
        drag(start, 0.4f * total + start.width / 2)
        drag(end, 0.75f * total + end.width / 2)
        // Progress is the handle centre's fraction of that width, read to within 0.02.
        assertEquals(0.4, model.startProgress, 0.02)
        assertEquals(0.75, model.endProgress, 0.02)

        val dialog = openNameDialog(activity)
        val input: EditText = dialog.txtInput
        val save: Button = dialog.saveButton
        // an empty name is refused, by the button and by the keyboard's Done
        input.setText("   ")
        // A blank name disables the save button.
        assertFalse(save.isEnabled)
        input.onEditorAction(EditorInfo.IME_ACTION_DONE)
        shadowOf(Looper.getMainLooper()).idle()
        // Done with a blank name neither saves nor finishes the activity.
        assertFalse(activity.isFinishing)
        assertEquals(View.VISIBLE, save.visibility)

        input.setText("hi, there!")
        save.performClick()
        settle { activity.isFinishing }
        // Only the first letter is raised; the comma and the exclamation mark are kept.
        val sound = userSound("Hi, there!")
        assertNotNull(sound)
        // The trimmed file must be non-empty and shorter than the full take.
        assertTrue(sound!!.file.length() in 1 until fixture.size)
    }

    @Test
    fun onAScrolledStripARangeHandleTakesThePlayHandleAlong() {
        val activity = launch()
        val main = activity.button(R.id.defaultButton)
        settle { main.text == "Record" }
        main.performClick()
        settle { main.text == "Stop" }
        CreateSoundViewModel.getInstance(app).tempAudioFile!!.writeBytes(fixture)
        // twenty seconds of bars are wider than the screen, and the strip ends scrolled to the end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        main.performClick()
        settle { main.text == "Save" }
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // Waits until the list has scrolled, so handle positions are measured on a scrolled strip.
        settle { list.computeHorizontalScrollOffset() > 0 }

        val start = activity.findViewById<View>(R.id.handle_start)
        val play = activity.findViewById<View>(R.id.handle_play)
        // Drags the start handle to the middle of the visible strip.
        drag(start, list.width / 2f)
        // The play handle's centre must follow the start handle's centre to within 1 px.
        assertEquals(start.x + start.width / 2f, play.x + play.width / 2f, 1f)
    }

    @Test
    fun withoutThePermissionItIsRequested() {
        // No permission is granted here, so setup asks for it.
        controller = Robolectric.buildActivity(CreateSoundDialogActivity::class.java).setup()
        val activity = controller!!.get()
        val request = shadowOf(activity).lastRequestedPermission
        // Request code 3 is the one the calls below answer with.
        assertEquals(3, request.requestCode)
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        val main = activity.button(R.id.defaultButton)
        // The main button gets no click listener until the permission is granted.
        assertFalse(main.hasOnClickListeners())

        activity.onRequestPermissionsResult(3, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(android.content.pm.PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(main.hasOnClickListeners())
        // a cancelled request answers with no results, which grants nothing
        activity.onRequestPermissionsResult(3, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf())
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(main.hasOnClickListeners())

        // Granting it in the shadow too keeps the activity's own permission check in line with the
        // GRANTED result passed next.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        activity.onRequestPermissionsResult(3, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(android.content.pm.PackageManager.PERMISSION_GRANTED))
        settle { main.hasOnClickListeners() && main.text == "Record" }
    }
}
