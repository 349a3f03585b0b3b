/*
 * Shows a community sound board as a one-column grid: a "generate new sound" entry, a popular
 * section and a recent section, all filled from the activity-scoped CommunityViewModel.
 * onCreateView wires the list, adapter and pull-to-refresh, onStart draws the empty skeleton and
 * starts a load, and onViewCreated subscribes to view model events. A load combines the popular and
 * recent flows and rebuilds the whole adapter list on every emission. A hide event carrying a
 * sound id removes just that remote sound's row without reloading.
 */
package sounds.robin.com.soundsfw3.community

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.firebase.crashlytics.crashlytics
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import binding.BindingModel
import adapter.PadAdapter
import listitems.ButtonItem
import items.HeaderItem
import items.SoundItem
import listitems.VoteInfo
import app.settings.SoundListFragment
import sounds.robin.com.soundsfw3.R
import sounds.robin.com.soundsfw3.model.AssetSound
import sounds.robin.com.soundsfw3.model.RemoteSound

class CommunityFragment : SoundListFragment() {

    /**
     * Scoped to the host activity, so the same instance outlives this fragment's view and is
     * shared with other fragments of that activity.
     */
    private val viewModel by activityViewModels<CommunityViewModel>()

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var lst_board: RecyclerView

    private fun setupViews(view: View) {
        val context = view.context
        val viewTypes: Map<Class<*>, Int> = mapOf(
            HeaderItem::class.java to R.layout.item_header_tablet,
            ButtonItem::class.java to R.layout.item_text_tablet,
            SoundItem::class.java to R.layout.item_sound_tablet
        )

        mAdapter = PadAdapter(context, viewTypes, mutableListOf())

        lst_board = view.findViewById(R.id.board_list)

        // With a span count of 1, each row's width comes from the item's own spanSize through the
        // lookup below.
        val gridLayoutManager = GridLayoutManager(requireContext(), 1)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return mAdapter.getItem(position).spanSize
            }
        }

        lst_board.layoutManager = gridLayoutManager
        lst_board.adapter = mAdapter
        (lst_board.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        swipeRefreshLayout = view.findViewById(R.id.swipeToRefresh)
        // Pull-to-refresh reruns the full load, which sets the spinner itself.
        swipeRefreshLayout.setOnRefreshListener {
            loadSounds()
        }
    }

    /**
     * Both collectors run in the view lifecycle scope and stop when the view is destroyed; errors
     * are logged and end that collector.
     */
    private fun observeViewModel() {
        Log.d(TAG, "Loading refresh data on $viewModel")
        viewModel.eventFlow
            .onEach {
                // The event's value is ignored; any emission triggers a full reload.
                loadSounds()
            }
            .catch { e ->
                Log.e(TAG, e.message.toString(), e)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.hiddenSoundFlow
            .onEach {
                // Only a SoundItem wrapping a RemoteSound whose id equals the emitted value
                // matches, so the generate entry and section headers are never removed.
                val listItem = mAdapter.items.find { i ->
                    when (i) {
                        is SoundItem -> i.sound is RemoteSound && i.sound.id == it
                        else -> false
                    }
                }
                listItem?.let {
                    // When nothing matches, the list is left alone; otherwise a new list without
                    // every item equal to the match is assigned.
                    this.mAdapter.items = mAdapter.items.filter { i -> i != listItem }
                }
            }
            .catch { e ->
                Log.e(TAG, e.message.toString(), e)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * The callbacks capture this sound, and the playing flag is fixed when the item is built by
     * comparing it with the current sound.
     */
    private fun buildListItem(sound: RemoteSound, showVote: Boolean) = SoundItem(
        sound = sound,
        onClicked = { view -> playSound(sound, view) },
        onLongClicked = { onSoundInfoRequested(sound) },
        onToggle = { state -> setSoundLooping(sound, state) },
        onMoreClicked = { openSoundDetails(sound) },
        buttonColor = requireContext().resources.getColor(R.color.buttonDarkPurple),
        locked = false,
        playing = currentSound == sound,
        playCount = sound.plays,
        voteInfo = if (showVote) {
            // The vote callback passes the negation of the value it receives to setSoundVote.
            VoteInfo(
                onVote = {
                    viewModel.setSoundVote(sound, !it)
                },
                isVoted = sound.isVoted
            )
        } else {
            // With showVote false, the item carries no vote controls.
            null
        },
        tags = sound.tags,
        isNew = sound.isNew,
    )

    private fun showGenerateSheet() {
        CommunityGenerateBottomSheet.newInstance().show(
            parentFragmentManager, "generate_sound_bottom_sheet"
        )
    }

    /**
     * Each call starts a new combined collection; onCompletion clears the spinner whether the
     * flows finish, fail or are cancelled.
     */
    private fun loadSounds() {
        swipeRefreshLayout.isRefreshing = true

        // combine waits for both flows to emit once, so seeding each with an empty list lets the
        // board show popular sounds even before recent ones arrive.
        val popularSoundsFlow = viewModel.popularSoundsFlow.onStart { emit(emptyList()) }
        val recentSoundsFlow = viewModel.recentSoundsFlow.onStart { emit(emptyList()) }

        combine(popularSoundsFlow, recentSoundsFlow) { popular, recent -> popular to recent }
            .onEach { (popularSounds, recentSounds) ->
                val popularListItems = popularSounds.map { buildListItem(it, true) }
                // Both sections are built with vote controls.
                val recentListItems = recentSounds.map { buildListItem(it, true) }
                buildBoardItems(popularListItems, recentListItems)
            }
            .catch { e ->
                Firebase.crashlytics.recordException(e)
                // On failure the board keeps whatever items it last showed.
                e.printStackTrace()
            }
            .onCompletion {
                swipeRefreshLayout.isRefreshing = false
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Order is fixed: generate entry, popular header, popular sounds, recent header, recent
     * sounds. With two empty lists that is three rows.
     */
    private fun buildBoardItems(popularListItems: List<SoundItem>, recentListItems: List<SoundItem>) {
        val listItems = mutableListOf<BindingModel>()
        // The generate entry reuses SoundItem; only its click does anything, opening the bottom
        // sheet and logging an analytics event.
        val sound = AssetSound(getString(R.string.generate_new_sound), 0)
        listItems.add(
            SoundItem(
                sound = sound,
                onClicked = {
                    showGenerateSheet()
                    Firebase.analytics.logEvent("community_generate_sound", null)
                },
                onLongClicked = { },
                onToggle = { },
                onMoreClicked = { },
                buttonColor = requireContext().resources.getColor(R.color.buttonDarkerPurple),
                locked = false,
                playing = false,
                tagsHighlighted = true,
                isNew = false,
            )
        )

        // Section headers are ButtonItems whose clicks do nothing.
        listItems.add(
            ButtonItem(title = getString(R.string.section_popular), onClicked = { })
        )
        listItems.addAll(popularListItems)

        listItems.add(
            ButtonItem(title = getString(R.string.section_recent), onClicked = { })
        )
        listItems.addAll(recentListItems)

        // Set the list items in the adapter
        mAdapter.items = listItems
    }

    override fun onStart() {
        super.onStart()
        // Build the items with nothing first for list to show some structure
        buildBoardItems(emptyList(), emptyList())
        loadSounds()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Once per view, as the collectors live as long as the view.
        observeViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val rootView = layoutInflater.inflate(R.layout.fragment_board, container, false)
        // setupViews must run here because onStart and the refresh listener use adapter and
        // swipeRefreshLayout.
        setupViews(rootView)
        return rootView
    }

    companion object {
        const val TAG = "CommunityFragment"
    }
}
