/*
 * Tests EditSoundItemDialog inside MainActivity under Robolectric, with AdsManager's random draw
 * pinned so the ad dialog either shows an ad or skips it. Each of the three tested buttons first
 * opens AdDialogFragment. Its action (ringtone, notification sound, or an edit chooser) runs only
 * after the ad closes and the activity resumes, and both dialogs are then gone. Other cases
 * dismiss the ad by a tap, delete a user sound, and check that the dialog closes when its sound is
 * in no list.
 */
package app.settings

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.core.content.FileProvider
import app.ads.AdsManager
import com.google.android.gms.ads.AdActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import sounds.robin.com.soundsfw3.MainActivity
import sounds.robin.com.soundsfw3.R
import sounds.robin.com.soundsfw3.manager.SoundManager
import sounds.robin.com.soundsfw3.model.FileSound
import sounds.robin.com.soundsfw3.model.Sound
import java.io.File
import java.util.Random

@RunWith(RobolectricTestRunner::class)
class EditSoundItemDialogTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    /** Fixes AdsManager's draw: below 0.2 the ad dialog shows an ad, above it none. */
    private fun drawForAds(draw: Float) {
        // The random field is private, so it is swapped by reflection for a Random whose nextFloat
        // always returns draw. Going by the threshold above, 0f always shows an ad and 0.9f never
        // does.
        val ads = AdsManager.FACTORY.getInstance(app)
        AdsManager::class.java.getDeclaredField("random").apply { isAccessible = true }
            .set(ads, object : Random() { override fun nextFloat() = draw })
    }

    @Before
    fun start() {
        // Every test starts in the state where the ad is shown; one case switches to 0.9 later.
        drawForAds(0f)
        // FileProvider keeps the folders of the first test's app in a static cache.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // setup drives the activity to resumed. The loop then drains anything MainActivity started
        // while launching, so later nextStartedActivity checks see only what the test caused.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        while (shadowOf(activity).nextStartedActivity != null) Unit
    }

    private fun userSound(name: String): FileSound {
        // Sixty-four distinct bytes make up the source, so the later length check of 64 shows the
        // stored file kept them. The sound is found again by matching the file that addCopiedSound
        // returned.
        val take = File(app.cacheDir, "take.mp3").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        val file = SoundManager.INSTANCE.addCopiedSound(take, name)
        return SoundManager.INSTANCE.userSounds.first { it.file == file }
    }

    private fun openDialog(sound: Sound): View {
        EditSoundItemDialog.newInstance(sound).show(activity.supportFragmentManager, "edit")
        // Idling commits the show transaction so the dialog's view exists; the !! fails the test
        // if no dialog was added.
        ShadowLooper.idleMainLooper()
        return editDialog()!!.requireView()
    }

    /**
     * Both lookups return null once their dialog is dismissed, which is how the assertions prove a
     * dialog closed.
     */
    private fun editDialog() = activity.supportFragmentManager.fragments.filterIsInstance<EditSoundItemDialog>().firstOrNull()
    private fun adDialog() = activity.supportFragmentManager.fragments.filterIsInstance<AdDialogFragment>().firstOrNull()

    /** Taps the button; the ad dialog opens and shows an ad, and the action waits. */
    private fun tapAndSeeTheAd(view: View, button: Int, message: Int) {
        view.findViewById<View>(button).performClick()
        ShadowLooper.idleMainLooper()
        val ad = adDialog()!!
        // The ad dialog's message must match the action: reward content for ringtone and
        // notification, edit content for the editor.
        assertEquals(app.getString(message), ad.requireView().findViewById<TextView>(R.id.ad_message).text.toString())
        // With draw 0 an ad is shown, seen as AdActivity being started. Reading
        // nextStartedActivity also removes it from the queue, so later checks start empty.
        assertEquals(AdActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** The ad closes: the activity and the ad dialog resume, and "AdShown" is posted. */
    private fun closeTheAd() {
        // Pause then resume stands in for the ad activity covering and then uncovering
        // MainActivity.
        controller.pause().resume()
        ShadowLooper.idleMainLooper()
        assertNull(adDialog())
        assertNull(editDialog())
    }

    /**
     * Returns null while the setting was never written, which is how the test sees an action that
     * has not run yet.
     */
    private fun systemSetting(name: String) = Settings.System.getString(app.contentResolver, name)

    @Test
    fun eachAdGatedActionRunsOnlyAfterTheAdDialogReportsAdShown() {
        val sound = userSound("Door Bell")

        tapAndSeeTheAd(openDialog(sound), R.id.primaryButton, R.string.msg_dialog_item_ad_reward_content)
        // While the ad is up the ringtone is still unset, so the action waited.
        assertNull(systemSetting(Settings.System.RINGTONE))
        closeTheAd()
        assertNotNull(systemSetting(Settings.System.RINGTONE))

        tapAndSeeTheAd(openDialog(sound), R.id.secondaryButton, R.string.msg_dialog_item_ad_reward_content)
        assertNull(systemSetting(Settings.System.NOTIFICATION_SOUND))
        closeTheAd()
        assertNotNull(systemSetting(Settings.System.NOTIFICATION_SOUND))

        val editor = ComponentName("org.example.editor", "org.example.editor.Edit")
        shadowOf(app.packageManager).addActivityIfNotPresent(editor)
        shadowOf(app.packageManager).addIntentFilterForActivity(editor,
            IntentFilter(Intent.ACTION_EDIT).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("audio/*") })
        tapAndSeeTheAd(openDialog(sound), R.id.tertiaryButton, R.string.msg_dialog_item_ad_edit_content)
        // Nothing is started before the ad closes; the AdActivity start was already taken from the
        // queue in tapAndSeeTheAd.
        assertNull(shadowOf(activity).nextStartedActivity)
        closeTheAd()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The edit intent travels inside the chooser's EXTRA_INTENT.
        val edit = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_EDIT, edit.action)
        // A user sound is handed on as its own file, which keeps its bytes.
        assertEquals(FileProvider.getUriForFile(app, "${app.packageName}.fileprovider", sound.file), edit.data)
        assertEquals(64L, sound.file.length())
    }

    @Test
    fun aTapOnTheAdDialogClosesItWithoutRunningTheAction() {
        val view = openDialog(userSound("Door Bell"))
        tapAndSeeTheAd(view, R.id.secondaryButton, R.string.msg_dialog_item_ad_reward_content)

        // A tap on the ad dialog's root view closes it.
        adDialog()!!.requireView().performClick()
        ShadowLooper.idleMainLooper()
        assertNull(adDialog())
        // Even after the pause and resume that would normally run the action, the notification
        // sound stays unset and the edit dialog stays open.
        controller.pause().resume()
        ShadowLooper.idleMainLooper()

        assertNull(systemSetting(Settings.System.NOTIFICATION_SOUND))
        assertNotNull(editDialog())

        // When the draw shows no ad, "AdShown" comes at once and the action runs.
        drawForAds(0.9f)
        // The same button again: no AdActivity starts, and the action runs without any pause and
        // resume.
        editDialog()!!.requireView().findViewById<View>(R.id.secondaryButton).performClick()
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNotNull(systemSetting(Settings.System.NOTIFICATION_SOUND))
        assertNull(editDialog())
    }

    @Test
    fun deleteRemovesAUserSound() {
        val sound = userSound("Door Bell")
        val view = openDialog(sound)
        // A user sound shows the delete button and hides the remove button.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.deleteButton).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.removeButton).visibility)

        view.findViewById<View>(R.id.deleteButton).performClick()
        ShadowLooper.idleMainLooper()

        // Deleting removes both the file and the entry from combinedSounds, matched by createId.
        assertFalse(sound.file.exists())
        assertFalse(SoundManager.INSTANCE.combinedSounds.any { it.createId() == sound.createId() })
        assertNull(editDialog())
        assertNull(adDialog())

        // Bundled sounds have no delete button.
        val bundled = openDialog(SoundManager.INSTANCE.sounds.first())
        assertEquals(View.GONE, bundled.findViewById<View>(R.id.deleteButton).visibility)
        assertEquals(View.GONE, bundled.findViewById<View>(R.id.removeButton).visibility)
        // Dismissed so the next lookup does not find this dialog.
        editDialog()!!.dismiss()

        // A sound that no list holds any more closes the dialog.
        EditSoundItemDialog.newInstance(sound).show(activity.supportFragmentManager, "edit")
        ShadowLooper.idleMainLooper()
        // The sound was deleted above, so its dialog closes right after showing.
        assertNull(editDialog())
    }
}
