/*
 * Drives the store tab of the launched app from start to end. The test selects the tab, waits for
 * the fragment's grid to get its adapter, then checks the entry order from store.json, the tier
 * badges, the featured banner and the intents that banner and card taps start. It then rebinds a
 * row to another item to check that the action button's look follows the item and not the row.
 * Finally it detaches and attaches the fragment to check that a new view loads the entries again.
 */
package sounds.robin.com.soundsfw3.store

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import adapter.PadAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import sounds.robin.com.soundsfw3.Launcher
import sounds.robin.com.soundsfw3.MainActivity
import sounds.robin.com.soundsfw3.R
import sounds.robin.com.soundsfw3.views.StoreItemView

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SoundStoreFragmentTest {

    @Test
    fun storeShowsTheEntriesOfStoreJsonInPrioOrderWithTheFeaturedBannerAndATapOpensTheListing() {
        // The app as the README starts it (the start creates the manifest's providers, Picasso's too).
        val activity = Launcher.launch() as MainActivity
        activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(MainActivity.TAB_STORE)!!.select()
        ShadowLooper.idleMainLooper()
        val fragment = activity.supportFragmentManager.findFragmentByTag("tab_${MainActivity.TAB_STORE}") as SoundStoreFragment
        val view = fragment.requireView()
        // The loading state must show right after the tab is selected, before the entries have
        // arrived.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.loading_state).visibility)

        val grid = loaded(view)
        assertEquals(View.GONE, view.findViewById<View>(R.id.loading_state).visibility)
        assertEquals(View.VISIBLE, grid.visibility)

        // store.json: Cowbell prio 1, Door Knock 2, then Siren 3 and Dance Hall 5 in any order.
        val adapter = grid.adapter as PadAdapter
        val titles = adapter.items.map { (it as SoundItem).title }
        assertEquals(listOf("Cowbell", "Door Knock"), titles.take(2))
        assertEquals(setOf("Siren", "Dance Hall"), titles.drop(2).toSet())
        // Children 0 and 1 of the laid-out grid must show the same two titles, so the views follow
        // the adapter order.
        assertEquals(listOf("Cowbell", "Door Knock"),
            (0..1).map { grid.getChildAt(it).findViewById<TextView>(R.id.txtTitle).text.toString() })
        val first = grid.getChildAt(0)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.badgeLowTier).visibility)
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById<View>(R.id.badgeMidTier).visibility)
        assertEquals("Get", first.findViewById<TextView>(R.id.btnAction).text.toString())
        assertTrue(first.findViewById<TextView>(R.id.txtDownloads).text.endsWith("K+ downloads"))

        val banner = view.findViewById<View>(R.id.featured_banner)
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals("Cowbell", banner.findViewById<TextView>(R.id.txt_featured_title).text.toString())
        assertEquals("Transform any song with authentic cowbell rhythms",
            banner.findViewById<TextView>(R.id.txt_featured_description).text.toString())

        banner.findViewById<View>(R.id.btn_install_featured).performClick()
        val featuredIntent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, featuredIntent.action)
        assertEquals("market://details?id=com.example.cowbell", featuredIntent.dataString)

        grid.getChildAt(1).findViewById<View>(R.id.cardView).performClick()
        val cardIntent = shadowOf(activity.application).nextStartedActivity
        assertEquals("market://details?id=com.example.doorknock", cardIntent.dataString)
        assertTrue(cardIntent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // A row that showed a highlighted item, bound again to one past the top three, shows the
        // plain button that such an item's own row shows.
        fun fill(row: View): Int {
            // Draws the action button into a bitmap and reads one pixel an eighth of its width in
            // and halfway down, near its left edge rather than its middle. For example, a 160 x 48
            // px button is read at (20, 24).
            val button = row.findViewById<View>(R.id.btnAction)
            val bitmap = Bitmap.createBitmap(button.width, button.height, Bitmap.Config.ARGB_8888)
            button.draw(Canvas(bitmap))
            return bitmap.getPixel(button.width / 8, button.height / 2)
        }
        fun row(position: Int): View {
            // Scrolling makes the grid lay out a holder for the position, and idling runs that
            // layout. The !! fails the test if no holder exists.
            grid.scrollToPosition(position)
            ShadowLooper.idleMainLooper()
            return grid.findViewHolderForAdapterPosition(position)!!.itemView
        }
        // Dance Hall sits at index 2 or 3, so its own row gives the plain button's pixel. Row 0,
        // which showed the highlighted Cowbell, is then bound to Dance Hall at position 0 and must
        // draw the same pixel.
        val danceHall = titles.indexOf("Dance Hall")
        val plain = fill(row(danceHall))
        val highlighted = row(0) as StoreItemView
        highlighted.bindItem(adapter.items[danceHall] as SoundItem, 0)
        assertEquals(plain, fill(highlighted))

        // A view made again for the same fragment loads the entries again.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        assertEquals(4, loaded(fragment.requireView()).adapter!!.itemCount)
    }

    /**
     * Polls for up to 20 s until the grid has an adapter. Each pass runs 100 ms of main-looper
     * work and sleeps 20 ms of real time. The grid is returned even when time runs out, so a
     * missing adapter fails at the caller's checks.
     */
    private fun loaded(view: View): RecyclerView {
        val grid = view.findViewById<RecyclerView>(R.id.grd_items)
        val deadline = System.currentTimeMillis() + 20_000
        while (grid.adapter == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        // One more idle lets the grid lay out its children for the adapter that was just set.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
        return grid
    }
}
