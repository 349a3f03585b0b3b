/*
 * Drives MainActivity under Robolectric to check tab navigation, the drawer and the local board.
 * Each test builds the activity with setup() and runs the main looper so that posted work, such as
 * fragment transactions, finishes. It then reads the tab layout, the fragment in
 * fragment_container and the drawer list. Tab positions come from MainActivity's TAB_ constants
 * and must match the order of tabTitles, because the drawer rows are compared with the same list
 * and a row index is clicked as if it were a tab index. The last test gives every media source a
 * stub duration so that tapping a local board row can start and stop playback without real audio.
 */
package sounds.robin.com.soundsfw3

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.settings.LocalBoardFragment
import app.settings.SettingsFragment
import items.SoundItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import sounds.robin.com.soundsfw3.manager.SoundManager
import sounds.robin.com.soundsfw3.views.SoundTabLayout
import sounds.robin.com.soundsfw3.views.SoundsListitemView
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Expected order of both the tabs and the drawer rows; each TAB_ constant is used as an index
     * into this list.
     */
    private val tabTitles = listOf("Sounds", "Community", "Pads", "More apps", "Settings")

    /**
     * Runs only tasks that are already due, without moving the looper clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // Lets the drawer's slide run to its end: it moves on each drawn frame.
    private fun settle(activity: MainActivity) {
        // The bitmap only gives draw() a target; 60 rounds of 20 ms move simulated time forward by
        // 1.2 s, which the opening and closing drawer here finish within.
        val canvas = Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888))
        repeat(60) {
            activity.window.decorView.draw(canvas)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /**
     * Null when no fragment is in the container, which makes each `is` check below fail.
     */
    private fun shownFragment(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

    @Test
    fun startShowsTheTabsWithTheLocalBoard() {
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            idle()
            val activity = controller.get()
            val tabs = activity.findViewById<SoundTabLayout>(R.id.tab_layout)
            // Reads every tab's text, so an extra, missing or reordered tab fails the comparison.
            assertEquals(tabTitles, (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
            assertEquals(MainActivity.TAB_SOUNDS, tabs.selectedTabPosition)
            assertTrue(shownFragment(activity) is LocalBoardFragment)
        }
    }

    @Test
    fun createIntentOpensTheTabItNames() {
        val context = RuntimeEnvironment.getApplication()
        // The intent carries the tab index, so setup() opens on Settings instead of the default
        // TAB_SOUNDS.
        val intent = MainActivity.createIntent(context, MainActivity.TAB_SETTINGS)
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().use { controller ->
            idle()
            val tabs = controller.get().findViewById<SoundTabLayout>(R.id.tab_layout)
            assertEquals(MainActivity.TAB_SETTINGS, tabs.selectedTabPosition)
            assertTrue(shownFragment(controller.get()) is SettingsFragment)

            // A notification tap reaches the running screen through onNewIntent.
            controller.newIntent(MainActivity.createIntent(context, MainActivity.TAB_SOUNDS))
            idle()
            assertEquals(MainActivity.TAB_SOUNDS, tabs.selectedTabPosition)
            assertTrue(shownFragment(controller.get()) is LocalBoardFragment)
        }
    }

    @Test
    fun drawerListsTheTabsAndARowOpensItsTab() {
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            activity.openMenu()
            // The drawer is only reported open after its slide has run, so settle must come before
            // the assertion.
            settle(activity)
            val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
            assertTrue(drawer.isDrawerOpen(GravityCompat.START))

            val rows = activity.findViewById<RecyclerView>(R.id.lst_drawer)
            // Reads the row views themselves, so all five rows must be laid out as children and
            // not merely present in the adapter.
            assertEquals(tabTitles, (0 until rows.childCount).map {
                rows.getChildAt(it).findViewById<TextView>(R.id.txt_title).text.toString()
            })

            // Child index equals tab index here only because the rows follow the tabTitles order.
            rows.getChildAt(MainActivity.TAB_SETTINGS).performClick()
            settle(activity)
            assertEquals(MainActivity.TAB_SETTINGS, activity.findViewById<SoundTabLayout>(R.id.tab_layout).selectedTabPosition)
            assertTrue(shownFragment(activity) is SettingsFragment)
            // Choosing a row also closes the drawer, which the second settle lets finish.
            assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        }
    }

    @Test
    fun aLocalBoardRowPlaysItsSound() {
        // Every data source reports a 500 ms duration and no preparation delay, so the player can
        // be prepared and started at once.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(500, 0) }
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            idle()
            val board = shownFragment(controller.get()) as LocalBoardFragment
            val list = controller.get().findViewById<RecyclerView>(R.id.grd_sounds)
            // One adapter item per combined sound, bundled and user alike.
            assertEquals(SoundManager.INSTANCE.combinedSounds.size, list.adapter!!.itemCount)
            val row = list.getChildAt(0) as SoundsListitemView
            // Adapter item 0 backs child row 0, so the clicked row and this item describe the same
            // sound.
            val item = board.mAdapter.getItem(0) as SoundItem

            // A local sound starts at once; the looper is not run, since the progress animation
            // would carry the clock to the sound's end.
            row.performClick()
            assertTrue(board.mMediaPlayer.isPlaying)
            assertEquals(item.sound, board.currentSound)
            assertTrue(item.isPlaying)

            // A second tap on the playing row stops it.
            row.performClick()
            assertFalse(board.mMediaPlayer.isPlaying)
            assertFalse(item.isPlaying)
        }
    }
}
