/*
 * Drives UploadSoundDialog end to end against the HTTP server whose base URL the run puts in the
 * "soundboard.backend" system property. userSound copies bytes into SoundManager and finds the
 * resulting FileSound, and open shows the dialog in a fresh FragmentActivity and waits for its
 * view. The first test uploads a fixture under a padded new name and waits for the dialog to
 * close. It then lists the user's sounds from the server, using the Firebase Analytics instance
 * ID, and downloads the upload to compare bytes. The second test checks that a refused upload
 * keeps the dialog, that a blank name sends nothing, and that a sound absent from SoundManager
 * closes its dialog.
 */
package app.upload

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sounds.robin.com.soundsfw3.R
import sounds.robin.com.soundsfw3.community.CommunityApiService
import sounds.robin.com.soundsfw3.manager.SoundManager
import sounds.robin.com.soundsfw3.model.FileSound
import java.io.File
import java.util.UUID

/** Job 18 against the replacement server that the test run starts on loopback. */
@RunWith(RobolectricTestRunner::class)
class UploadSoundDialogTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = System.getProperty("soundboard.backend")!!
    /**
     * A random six-character tag keeps names unique per test instance, so the single and last
     * lookups by name cannot match sounds left on the server or in SoundManager by earlier runs.
     */
    private val tag = UUID.randomUUID().toString().take(6)

    /**
     * Idles the main looper, then checks condition, for up to 10 s. The 10 ms sleep gives the
     * network and background threads time to post results between idles, and check throws
     * IllegalStateException on timeout.
     */
    private fun settle(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "condition not reached" }
            Thread.sleep(10)
        }
    }

    private fun userSound(bytes: ByteArray, name: String): FileSound {
        val input = File(app.cacheDir, "upload-input").apply { writeBytes(bytes) }
        SoundManager.INSTANCE.addCopiedSound(input, name)
        // last picks the most recently listed match and throws NoSuchElementException if no
        // FileSound has that name.
        return SoundManager.INSTANCE.getUserSounds().filterIsInstance<FileSound>().last { it.name == name }
    }

    private fun get(path: String, user: String): ByteArray {
        val request = Request.Builder().url(server + path).header("X-Auth-ID", user).build()
        // use closes the response once the body bytes are read; the user ID travels in the
        // X-Auth-ID header.
        OkHttpClient().newCall(request).execute().use { return it.body!!.bytes() }
    }

    private fun open(sound: FileSound): UploadSoundDialog {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = UploadSoundDialog.newInstance(sound)
        dialog.show(activity.supportFragmentManager, null)
        settle { dialog.view != null }
        return dialog
    }

    @Test
    fun uploadsTheUserSoundAsMultipartAndCloses() {
        val audio = javaClass.classLoader!!.getResource("create/take.aac")!!.readBytes()
        val dialog = open(userSound(audio, "Take $tag"))
        assertEquals("Take $tag", dialog.txtInput.text.toString())
        assertTrue(dialog.requireView().findViewById<TextView>(R.id.subtitle).text.contains("Take $tag"))

        // The padding checks that surrounding spaces are trimmed before upload: the server must
        // list the sound as "Shared $tag".
        dialog.txtInput.setText("  Shared $tag ")
        dialog.btnUpload.performClick()
        settle { !dialog.isAdded }

        val me = Firebase.analytics.firebaseInstanceId
        // The anonymous TypeToken subclass keeps the List element type at runtime, so Gson can
        // build CommunityApiService.Sound objects.
        val mine: List<CommunityApiService.Sound> = Gson().fromJson(String(get("/sounds/me", me)), object : TypeToken<List<CommunityApiService.Sound>>() {}.type)
        val uploaded = mine.single { it.name == "Shared $tag" }
        assertEquals(CommunityApiService.GenerationSource.USER, uploaded.generationSource())
        // The downloaded bytes must equal the uploaded fixture exactly.
        assertArrayEquals(audio, get("/sounds/monkey/${uploaded.id}", me))
    }

    @Test
    fun aServerErrorKeepsTheDialogWithItsButton() {
        // the server refuses an empty file part
        val dialog = open(userSound(ByteArray(0), "Empty $tag"))
        dialog.btnUpload.performClick()
        // The progress view shows at once on click, before any server reply.
        assertEquals(View.VISIBLE, dialog.progressView.visibility)
        settle { dialog.btnUpload.visibility == View.VISIBLE }
        assertTrue(dialog.isAdded)
        assertEquals(View.GONE, dialog.progressView.visibility)

        // a blank name is not sent from the keyboard either
        dialog.txtInput.setText("   ")
        dialog.txtInput.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
        assertEquals(View.VISIBLE, dialog.btnUpload.visibility)
        assertEquals(View.GONE, dialog.progressView.visibility)

        // a sound that is no longer in the manager closes its dialog
        val gone = UploadSoundDialog.newInstance(FileSound("Gone $tag", File(app.cacheDir, "gone")))
        gone.show(dialog.parentFragmentManager, null)
        settle { !gone.isAdded }
    }
}
