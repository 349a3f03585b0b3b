/*
 * Loads sound items off the main thread and shows one of three exclusive states: loading, empty,
 * or the item grid. onViewCreated looks up the views, sizes the grid and starts loadItems.
 * loadItems shows the loading state, then fills the grid or the empty state from a coroutine in a
 * scope backed by a SupervisorJob. The view fields are shared between these steps and are nulled
 * in onDestroyView, so every view access uses a safe call. When the best-ranked item qualifies, a
 * featured banner is bound with its icon, texts and links to its store listing.
 */
package sounds.robin.com.soundsfw3.store

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.squareup.picasso.Picasso

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import adapter.PadAdapter

import sounds.robin.com.soundsfw3.R

class SoundStoreFragment : Fragment() {

    /**
     * Created lazily, so requireContext is first called in loadItems, once the fragment is
     * attached.
     */
    private val viewModel by lazy { SoundViewModel.factory.getInstance(requireContext()) }

    private var recyclerView: RecyclerView? = null
    private var emptyView: LinearLayout? = null
    private var loadingView: LinearLayout? = null
    private var featuredView: View? = null

    /**
     * Parent of every load coroutine. Because it is a SupervisorJob, one failing child does not
     * cancel it, so later launches in scope still run.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_store, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.grd_items)
        emptyView = view.findViewById(R.id.empty_state)
        loadingView = view.findViewById(R.id.loading_state)
        featuredView = view.findViewById(R.id.featured_banner)

        recyclerView?.apply {
            layoutManager = GridLayoutManager(requireContext(), spanCount())
            setHasFixedSize(true)
        }

        loadItems()
    }

    // Number of grid columns that fit the screen width, kept between 2 and 4
    private fun spanCount(): Int {
        val width = resources.displayMetrics.widthPixels
        val col = resources.getDimensionPixelSize(R.dimen.store_column_width)
        // Integer division, then clamped. A 1080 px width with 300 px columns gives 3. With 500 px
        // columns, 2. With 200 px columns, 5 is cut to 4.
        return (width / col).coerceIn(2, 4)
    }

    private fun loadItems() {
        showLoading()
        // The coroutine starts on Main, moves only the load to IO, and applies the result back on
        // Main. Any exception thrown by the load ends in the empty state.
        scope.launch {
            delay(800)
            try {
                val items = withContext(Dispatchers.IO) { viewModel.loadSoundItems() }
                withContext(Dispatchers.Main) {
                    // A null result and an empty list both lead to the empty state.
                    if (!items.isNullOrEmpty()) {
                        showItems(items)
                    } else {
                        showEmptyState()
                    }
                }
            } catch (_: Exception) {
                showEmptyState()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling the shared job's children stops a pending load, so no callback touches views
        // after they are released; the scope itself stays usable for the next view.
        job.cancelChildren()
        recyclerView = null
        emptyView = null
        loadingView = null
    }

    private fun showItems(items: List<SoundItem>) {
        loadingView?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE

        // Feature the best-ranked item only if it ranks within the top two
        val featured = items.minByOrNull { it.priority }
        if (featured != null && featured.priority <= 2) {
            bindFeatured(featured)
            featuredView?.visibility = View.VISIBLE
        } else {
            featuredView?.visibility = View.GONE
        }

        // A new adapter is built on each call. The map ties the SoundItem class to the item_store
        // layout.
        val adapter = PadAdapter(
            requireContext(),
            mapOf(SoundItem::class.java to R.layout.item_store),
            items
        )
        recyclerView?.adapter = adapter
    }

    private fun bindFeatured(item: SoundItem) {
        // Returns early when the banner is absent. Each child lookup below is also null-tolerant,
        // so a missing child view is simply skipped.
        val v = featuredView ?: return
        val imageView = v.findViewById<ImageView>(R.id.img_featured_app)
        if (imageView != null) {
            val packageName = requireContext().packageName
            // The icon resource id is wrapped in an android.resource URI under this app's package,
            // so Picasso can load, fit and crop it.
            val uri = Uri.parse("android.resource://$packageName/${item.iconResId}")
            Picasso.get().load(uri).fit().centerCrop().into(imageView)
        }
        v.findViewById<TextView>(R.id.txt_featured_title)?.text = item.title
        v.findViewById<TextView>(R.id.txt_featured_description)?.text = describeCategory(item.title)
        v.findViewById<TextView>(R.id.txt_featured_downloads)?.text = "${item.installsText} downloads"
        val btn = v.findViewById<MaterialButton>(R.id.btn_install_featured)
        btn?.setOnClickListener { openStoreListing(item.storeUrl) }
        val card = v.findViewById<MaterialCardView>(R.id.banner_featured)
        card?.setOnClickListener { openStoreListing(item.storeUrl) }
    }

    /**
     * Matching is case-insensitive through lowercase. Any unmatched value gets the generic line.
     */
    private fun describeCategory(category: String): String {
        return when (category.lowercase()) {
            "cowbell" -> "Transform any song with authentic cowbell rhythms"
            "dance hall" -> "Turn any party into a professional DJ experience"
            "door knock" -> "Professional door knocking sounds for videos & pranks"
            else -> "Premium sound effects for professional use"
        }
    }

    private fun openStoreListing(packageId: String) {
        try {
            // Tries the store app's market URI first. If no activity handles it, the catch falls
            // back to the web listing for the same id.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageId")))
        } catch (_: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageId")
                )
            )
        }
    }

    private fun showEmptyState() {
        // Each show method makes exactly one of the three state views visible. The featured banner
        // is only switched in showItems.
        recyclerView?.visibility = View.GONE
        loadingView?.visibility = View.GONE
        emptyView?.visibility = View.VISIBLE
    }

    private fun showLoading() {
        recyclerView?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        loadingView?.visibility = View.VISIBLE
    }
}
