/*
 * End-to-end tests of the community board against a live backend whose base URL comes from the
 * soundboard.backend system property. Helpers reach the server directly through OkHttp and Gson,
 * naming the caller in the X-Auth-ID header. They seed sounds, read the board as a given user, and
 * read the pushes queued for a token. The app runs as MainActivity and is inspected through
 * CommunityFragment's adapter and the activity-scoped CommunityViewModel. Replies arrive from
 * other threads, so every check polls through waitFor, which advances the Robolectric main looper
 * between tries and fails after 15 seconds. The random tag prefixes every prompt, so this run's
 * sounds are told apart from anything else the server holds.
 */
package sounds.robin.com.soundsfw3.community

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.ChipGroup
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import items.SoundItem
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import sounds.robin.com.soundsfw3.MainActivity
import sounds.robin.com.soundsfw3.R
import sounds.robin.com.soundsfw3.firebase.MyFirebaseMessagingService
import sounds.robin.com.soundsfw3.model.RemoteSound
import sounds.robin.com.soundsfw3.views.SoundsListitemView
import java.io.File
import java.time.Duration
import java.util.UUID

/** Jobs 8-14 against the replacement server that CommunityServerRun starts on loopback. */
@RunWith(RobolectricTestRunner::class)
class CommunityBoardTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The !! throws while the test instance is built when the property is unset, so every test
     * fails before it starts.
     */
    private val server = System.getProperty("soundboard.backend")!!
    /**
     * Six characters of a random UUID, fresh for each test instance.
     */
    private val tag = UUID.randomUUID().toString().take(6)
    private lateinit var me: String

    @Before
    fun setUp() {
        // Used as the X-Auth-ID for requests made on the app's behalf, so board(me) shows per-user
        // fields such as hasUserVotedOn as this user sees them.
        me = Firebase.analytics.firebaseInstanceId
        // Every media source gets a 300 ms duration, so downloaded sounds can start playing.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
    }

    /**
     * Sends a POST form when form is given and a GET otherwise; any unsuccessful status fails the
     * test with the path and code, and otherwise the body comes back as a string.
     */
    private fun call(user: String, path: String, form: Map<String, String>? = null): String {
        val request = Request.Builder().url(server + path).header("X-Auth-ID", user)
        form?.let { request.post(FormBody.Builder().apply { it.forEach { (k, v) -> add(k, v) } }.build()) }
        OkHttpClient().newCall(request.build()).execute().use {
            assertTrue("$path: ${it.code}", it.isSuccessful)
            return it.body!!.string()
        }
    }

    /**
     * Every sound goes to the board named monkey, the same board that board() and the download URL
     * read.
     */
    private fun generate(user: String, prompt: String) = call(user, "/sounds", mapOf("boardName" to "monkey", "prompt" to prompt))

    private fun board(user: String): List<CommunityApiService.Sound> =
        Gson().fromJson(call(user, "/sounds/monkey/popular"), object : TypeToken<List<CommunityApiService.Sound>>() {}.type)

    /**
     * Queried as the caller "harness"; each push is a flat string map whose entries later become
     * intent extras.
     */
    private fun pushes(token: String): List<Map<String, String>> =
        Gson().fromJson(call("harness", "/pushes/$token"), object : TypeToken<List<Map<String, String>>>() {}.type)

    /** Generates sounds as this app's user until the server queues a push for the token. */
    private fun pushFor(token: String, prompt: String): Map<String, String> {
        var queued = emptyList<Map<String, String>>()
        waitFor("push for $token") {
            generate(me, prompt)
            queued = pushes(token)
            // True once a push is queued; otherwise it sleeps 200 ms and yields false, because
            // Thread.sleep returns Unit. Every try generates one more sound, so a slow push can
            // leave several sounds behind.
            queued.isNotEmpty() || Thread.sleep(200) != Unit
        }
        // Only the first queued push is returned, even if later tries queued more.
        return queued.first()
    }

    /**
     * The condition is checked before any wait, so an already-true condition returns at once. The
     * deadline is checked only after a failed try, and each try moves the looper 250 ms of
     * simulated time and sleeps 20 ms of real time for background threads.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(20)
        }
    }

    /** Lets downloads and requests under way end and their results reach the screen. */
    private fun settle() = repeat(25) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        Thread.sleep(20)
    }

    private fun start(tab: Int): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, MainActivity.createIntent(app, tab)).setup()

    /**
     * The fragment tag is "tab_" plus the tab index; the cast throws if no fragment is found under
     * that tag.
     */
    private fun MainActivity.board() = supportFragmentManager.findFragmentByTag("tab_${MainActivity.TAB_COMMUNITY}") as CommunityFragment

    /**
     * Keeps only sound rows, dropping buttons and any other item types in the adapter.
     */
    private fun MainActivity.items() = board().mAdapter.items.filterIsInstance<SoundItem>()

    private fun MainActivity.item(name: String) = items().firstOrNull { it.sound.name == name }

    /**
     * Scrolling and then idling lets the RecyclerView bind the row, so
     * findViewHolderForAdapterPosition can return it; item(name)!! throws when the name is not
     * listed.
     */
    private fun MainActivity.row(name: String): SoundsListitemView {
        val list = findViewById<RecyclerView>(R.id.board_list)
        val position = board().mAdapter.items.indexOf(item(name)!!)
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView as SoundsListitemView
    }

    /**
     * Collects the text of every TextView beneath this view, depth first; it is used to find the
     * snackbar message and the chip labels.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /**
     * Scoped to the activity, so each call returns the same ViewModel while the activity lives.
     */
    private fun MainActivity.viewModel() = ViewModelProvider(this)[CommunityViewModel::class.java]

    @Test
    fun boardListsTheServersSoundsUnderPopularAndRecentAndRefreshes() {
        // Sounds made by another user appear under Recent, while the user's own sounds fill
        // Popular.
        generate("other", "$tag alpha")
        generate(me, "$tag mine")
        start(MainActivity.TAB_COMMUNITY).use { controller ->
            val activity = controller.get()
            // Popular (the user's own sounds) and Recent (the board) answer in either order.
            val popular = listOf(app.getString(R.string.generate_new_sound), "Popular", "$tag mine", "Recent")
            // Button items contribute their title; every other item must be a SoundItem, or the
            // cast throws.
            fun titles() = activity.board().mAdapter.items.map { (it as? listitems.ButtonItem)?.title ?: (it as SoundItem).sound.name }
            // Expects the first four entries to be the generate button, the Popular heading, the
            // user's own sound and the Recent heading.
            waitFor("board loaded") { activity.item("$tag alpha") != null && titles().take(4) == popular }
            // however often the screen pauses and resumes, one collector waits for refreshes
            repeat(3) { controller.pause().resume() }
            // The private eventChannel is read by reflection; exactly one subscriber after three
            // pause and resume cycles shows that collectors are not stacked.
            val events = CommunityViewModel::class.java.getDeclaredField("eventChannel")
                .apply { isAccessible = true }.get(activity.viewModel()) as MutableSharedFlow<*>
            assertEquals(1, events.subscriptionCount.value)
            val alpha = activity.item("$tag alpha")!!
            // tags here holds a CommunityApiService.GenerationSource, and server-made sounds map
            // to AI.
            assertEquals(CommunityApiService.GenerationSource.AI, alpha.tags)
            assertEquals(0, alpha.count)

            generate("other", "$tag later")
            // The reload is asynchronous, so the new sound is awaited instead of asserted at once.
            activity.viewModel().refreshPopularSounds()
            waitFor("refreshed") { activity.item("$tag later") != null }
        }
    }

    @Test
    fun playingASoundDownloadsItWithProgressAndCountsThePlay() {
        // drum roll exercises the download, bell and cymbal the overlapping taps, and gong the
        // detail request that is left behind.
        listOf("drum roll", "bell", "cymbal", "gong").forEach { generate("other", "$tag $it") }
        start(MainActivity.TAB_COMMUNITY).use { controller ->
            val activity = controller.get()
            waitFor("row") { activity.item("$tag drum roll") != null }
            val sound = activity.item("$tag drum roll")!!.sound as RemoteSound

            // The same file is fetched directly into probe; the emitted progress must have at
            // least two values, rise strictly and end at exactly 1.
            val progress = runBlocking { CommunityDownloader.download("$server/sounds/monkey/${sound.id}", File(app.cacheDir, "probe")).toList() }
            assertTrue(progress.size >= 2 && progress.zipWithNext().all { (a, b) -> a < b } && progress.last() == 1f)

            activity.row("$tag drum roll").performClick()
            // The play count is read from the server as another user, so it reflects the app's
            // report and not a local counter.
            waitFor("play counted") { board("other").first { it.id == sound.id }.plays == 1 }
            // Matching lengths show that the app kept the whole download as the sound's local
            // file.
            assertEquals(File(app.cacheDir, "probe").length(), sound.getLocalFile(activity).length())
            assertEquals(1, activity.item("$tag drum roll")!!.count)
            assertTrue(activity.item("$tag drum roll")!!.isPlaying)

            // A sound the server does not hold fails to download: a snackbar says so and nothing plays.
            val missing = RemoteSound("0$tag", "$tag gone", "$tag.wav", 0, false, null)
            // playSound is called directly, with another sound's row standing in as the view.
            activity.board().playSound(missing, activity.row("$tag drum roll"))
            waitFor("snackbar") { "Failed to download sound" in activity.window.decorView.texts() }
            // Passes whether the local file was never created or is empty.
            assertFalse(missing.getLocalFile(activity).length() > 0)

            // a second tap while the first sound still downloads: only the second one plays
            val (bell, cymbal) = listOf("bell", "cymbal").map { activity.row("$tag $it") }
            // The two clicks come back to back, with no looper idling between them, so the bell
            // download is still under way when cymbal is tapped.
            bell.performClick()
            cymbal.performClick()
            fun plays(name: String) = board("other").first { it.name == "$tag $name" }.plays
            waitFor("second play counted") { plays("cymbal") == 1 }
            // Gives a late bell play time to be reported before the server count is checked.
            settle()
            assertEquals(0, plays("bell"))

            // leaving the board while a sound's details download opens no dialog and fails nothing
            var crash: Throwable? = null
            val main = Thread.currentThread()
            val handler = main.uncaughtExceptionHandler
            // A crash from a result that arrives after the board is left would reach this handler;
            // it is recorded instead of ending the test, and the old handler is restored
            // afterwards.
            main.setUncaughtExceptionHandler { _, e -> crash = e }
            activity.board().onSoundInfoRequested(activity.item("$tag gong")!!.sound)
            // Switching to Pads right after the request leaves the board before the details can
            // arrive.
            activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(MainActivity.TAB_PADS)!!.select()
            settle()
            main.uncaughtExceptionHandler = handler
            assertNull(crash)
            assertTrue(activity.supportFragmentManager.fragments.none { it is app.settings.EditSoundItemDialog })
        }
    }

    @Test
    fun aVoteChangesHasUserVotedOnForThatCallerOnly() {
        generate("other", "$tag cow moo")
        start(MainActivity.TAB_COMMUNITY).use { controller ->
            val activity = controller.get()
            waitFor("row") { activity.item("$tag cow moo") != null }
            val id = (activity.item("$tag cow moo")!!.sound as RemoteSound).id
            // The vote is sent as the app's user.
            activity.row("$tag cow moo").findViewById<View>(R.id.btn_thumbs_up).performClick()
            waitFor("voted") { board(me).first { it.id == id }.hasUserVotedOn }
            assertFalse(board("other").first { it.id == id }.hasUserVotedOn)

            activity.viewModel().refreshPopularSounds()
            // The row's voteInfo reflects the server only after a reload.
            waitFor("row shows the vote") { activity.item("$tag cow moo")?.voteInfo?.isVoted == true }
            // A second tap on a row that is already voted takes the vote back.
            activity.row("$tag cow moo").findViewById<View>(R.id.btn_thumbs_up).performClick()
            waitFor("vote taken back") { !board(me).first { it.id == id }.hasUserVotedOn }
        }
    }

    @Test
    fun removingASoundHidesItsRowUndoBringsItBackOtherwiseTheReportHidesIt() {
        generate("other", "$tag bird song")
        start(MainActivity.TAB_COMMUNITY).use { controller ->
            val activity = controller.get()
            waitFor("row") { activity.item("$tag bird song") != null }
            val sound = activity.item("$tag bird song")!!.sound as RemoteSound

            // The row hides locally at once, and a snackbar offers undo.
            activity.removeSoundWithUndo(sound)
            waitFor("row hidden") { activity.item("$tag bird song") == null }
            // The Material snackbar's action button; tapping it restores the row, and the sound
            // stays on the server.
            activity.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
            waitFor("row back") { activity.item("$tag bird song") != null }
            assertTrue(board("other").any { it.id == sound.id })

            activity.removeSoundWithUndo(sound)
            // Without undo, waitFor keeps advancing the looper until the server no longer lists
            // the sound for others.
            waitFor("reported") { board("other").none { it.id == sound.id } }
            generate("other", "$tag after")
            // A fresh reload must still leave the removed sound out.
            activity.viewModel().refreshPopularSounds()
            waitFor("reloaded") { activity.item("$tag after") != null }
            assertNull(activity.item("$tag bird song"))
        }
    }

    @Test
    fun generatingFromAValidPromptAddsASoundAndAOneWordPromptIsRefused() {
        start(MainActivity.TAB_COMMUNITY).use { controller ->
            val activity = controller.get()
            waitFor("board") { activity.board().mAdapter.items.isNotEmpty() }
            // The generate button is found through row() because its title equals the
            // generate_new_sound string.
            activity.row(app.getString(R.string.generate_new_sound)).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val sheet = activity.supportFragmentManager.findFragmentByTag("generate_sound_bottom_sheet") as CommunityGenerateBottomSheet
            val view = sheet.requireView()
            val chips = view.findViewById<ChipGroup>(R.id.chipGroup)
            assertEquals(listOf("Monkey giggle", "Hearty chuckle", "Quick giggle", "Evil laugh"), chips.texts())

            val prompt = view.findViewById<TextInputEditText>(R.id.editTextPrompt)
            val generate = view.findViewById<View>(R.id.btnGenerate)
            // A one-word prompt shows the hint as the field's error and disables the button.
            prompt.setText("thunder")
            assertEquals(app.getString(R.string.community_generate_hint), view.findViewById<TextInputLayout>(R.id.inputLayoutPrompt).error)
            assertFalse(generate.isEnabled)

            // A prompt of several words clears the error.
            prompt.setText("$tag thunder storm")
            assertNull(view.findViewById<TextInputLayout>(R.id.inputLayoutPrompt).error)
            generate.performClick()
            waitFor("success") { view.findViewById<View>(R.id.layoutSuccessState).visibility == View.VISIBLE }
            assertEquals("$tag thunder storm", view.findViewById<TextView>(R.id.txtPreviewPrompt).text.toString())
            // /sounds/me lists what this user made; exactly one sound, tagged AI, is expected.
            val made = Gson().fromJson<List<CommunityApiService.Sound>>(call(me, "/sounds/me"), object : TypeToken<List<CommunityApiService.Sound>>() {}.type)
            assertEquals(listOf("$tag thunder storm" to "AI"), made.map { it.name to it.tags })
            waitFor("listed and sheet closed") { activity.item("$tag thunder storm") != null && !sheet.isAdded }
        }
    }

    @Test
    fun theBadgeCountsUnseenSoundsAndSeeingTheBoardClearsIt() {
        generate("other", "$tag one")
        // Starting on Pads keeps the community board unseen, so its sounds are counted by the
        // badge.
        start(MainActivity.TAB_PADS).use { controller ->
            val activity = controller.get()
            val tab = activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(MainActivity.TAB_COMMUNITY)!!
            // The expected badge number is every sound the server lists for this user at this
            // point.
            val unseen = board(me).size
            waitFor("badge") { tab.badge?.number == unseen }

            tab.select()
            // Seeing the board removes the badge entirely instead of setting it to zero.
            waitFor("badge cleared") { tab.badge == null }
            generate("other", "$tag two")
            // A full stop and restart makes the app check again; only the sound added since then
            // is counted.
            controller.pause().stop().restart().start().resume()
            waitFor("one new") { tab.badge?.number == 1 && activity.item("$tag two") != null }
            assertTrue(activity.item("$tag two")!!.isNew)
            assertFalse(activity.item("$tag one")!!.isNew)
        }
    }

    @Test
    fun pushRegistersTheTokenPostsANotificationThatOpensItsTabAndANewTokenRegisters() {
        val token = FirebaseMessaging.getInstance().token.result
        val push = start(MainActivity.TAB_PADS).use { controller ->
            assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(controller.get()).lastRequestedPermission.requestedPermissions.single())
            pushFor(token, "$tag rain drops")
        }
        // Each push field becomes an extra on an intent with the messaging event action, which
        // hands the push to the service as a delivery.
        val message = Intent("com.google.firebase.MESSAGING_EVENT").apply { push.forEach { (k, v) -> putExtra(k, v) } }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

        // Without the notification permission nothing is posted.
        Robolectric.buildService(MyFirebaseMessagingService::class.java, message).create().startCommand(0, 1)
        assertTrue(notifications.allNotifications.isEmpty())

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java, message).create().startCommand(0, 2).get()
        val notification = notifications.allNotifications.single()
        assertEquals("$tag rain drops", shadowOf(notification).contentText)
        // The intent saved in the notification's PendingIntent, opened as a fresh launch to check
        // where it lands.
        val opened = shadowOf(notification.contentIntent).savedIntent
        Robolectric.buildActivity(MainActivity::class.java, opened).setup().use {
            assertEquals(MainActivity.TAB_COMMUNITY, it.get().findViewById<TabLayout>(R.id.tab_layout).selectedTabPosition)
            assertTrue(it.get().board().isAdded)
        }

        // The service receives a new token; pushFor only succeeds if the server then queues pushes
        // for it, with the prompt as the body.
        service.onNewToken("fresh-$tag")
        assertEquals("$tag another drop", pushFor("fresh-$tag", "$tag another drop")["body"])
    }
}
