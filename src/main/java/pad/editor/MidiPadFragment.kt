/*
 * Shows a grid of MIDI pads and connects it to MidiPadViewModel. Each emission of the view model's
 * padStates flow is turned into PadItems for the adapter, and each touch callback on an item sends
 * that pad's id back to the view model. A second flow of UI events can show a toast or open
 * PadEditorDialog as a child fragment; its result comes back through onPadChanged as an update or
 * a clear. setupRecyclerView must run before observeState, because the collected states are
 * written into the lateinit adapter.
 */
package pad.editor

import adapter.PadAdapter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.midi.pad.MidiPadConfiguration
import app.midi.pad.MidiPadState
import factory.ViewModelFactories
import kotlinx.coroutines.launch
import paditem.PadItem
import sounds.robin.com.soundsfw3.R

class MidiPadFragment : Fragment(), PadEditorDialog.OnPadChangedListener {

    companion object {
        const val PAD_COUNT = 8
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: PadAdapter

    /**
     * The factory needs requireContext, so the view model is first created when it is accessed
     * while the fragment is attached.
     */
    private val viewModel: MidiPadViewModel by viewModels {
        ViewModelFactories.provideFactory(requireContext())
    }

    override fun onPause() {
        super.onPause()
        // Stop all playing audio when leaving the fragment
        Log.d("MidiPadFragment", "Fragment paused - stopping all audio")
        // Audio is stopped here and again in onStop, so the view model's stopAllSounds is called
        // twice on a normal exit.
        viewModel.stopAllSounds()
    }

    override fun onStop() {
        super.onStop()
        // Also stop in onStop
        Log.d("MidiPadFragment", "Fragment stopped - stopping all audio")
        viewModel.stopAllSounds()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_midi_pad, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.recyclerView)

        setupRecyclerView()
        observeState()
    }

    private fun setupRecyclerView() {
        // Three columns, so a list of 8 pads lays out as rows of 3, 3 and 2.
        val layoutManager = GridLayoutManager(context, 3)
        recyclerView.layoutManager = layoutManager

        // The adapter looks up each item's class in this map to choose its row layout, so PadItem
        // rows inflate item_pad.
        val specs: Map<Class<*>, Int> = mapOf(
            PadItem::class.java to R.layout.item_pad
        )

        val ctx = requireContext()
        // The adapter starts empty and is filled by the first emission from padStates.
        adapter = PadAdapter(
            ctx = ctx,
            layoutSpecs = specs,
            items = emptyList()
        )
        recyclerView.adapter = adapter
    }

    private fun observeState() {
        // Observe pad state
        viewLifecycleOwner.lifecycleScope.launch {
            // Both collectors run in the view lifecycle scope, so they are cancelled when the view
            // is destroyed and never touch a stale adapter.
            viewModel.padStates.collect { states ->
                updatePadStates(states)
            }
        }

        // Observe UI events
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.events.collect { event ->
                handleUiEvent(event)
            }
        }
    }

    private fun updatePadStates(states: List<MidiPadState>) {
        Log.d("MidiPadFragment", "updatePadStates called with ${states.size} items")
        // Every emission rebuilds all items, and each callback captures its own padId, so a touch
        // always reports the pad it was built for.
        val items = states.map { padState ->
            Log.d("MidiPadFragment", "Pad ${padState.padId}: color=${padState.configuration.padColor}, label=${padState.configuration.padLabel}, hasSound=${padState.hasSound()}, soundName=${padState.sound?.name}")
            PadItem(
                state = padState,
                onClick = { clickPad(padState.padId) },
                onLongClick = { longClickPad(padState.padId) },
                onPress = { pressPad(padState.padId) },
                onRelease = { releasePad(padState.padId) }
            )
        }
        Log.d("MidiPadFragment", "Submitting ${items.size} items to adapter")
        adapter.submitItems(items)
    }

    private fun clickPad(padId: Int) {
        Log.d("MidiPadFragment", "CLICK HANDLER: Pad $padId clicked, calling viewModel.onPadClicked($padId)")
        viewModel.onPadClicked(padId)
    }

    private fun pressPad(padId: Int) {
        Log.d("MidiPadFragment", "PRESS HANDLER: Pad $padId pressed, calling viewModel.onPadClicked($padId)")
        // A press goes to the same onPadClicked as a click; only a release has its own view model
        // call.
        viewModel.onPadClicked(padId)
    }

    private fun longClickPad(padId: Int) {
        Log.d("MidiPadFragment", "LONG_CLICK HANDLER: Pad $padId long-clicked, calling viewModel.onPadLongClicked($padId)")
        viewModel.onPadLongClicked(padId)
    }

    private fun releasePad(padId: Int) {
        Log.d("MidiPadFragment", "RELEASE HANDLER: Pad $padId released, calling viewModel.onPadReleased($padId)")
        viewModel.onPadReleased(padId)
    }

    private fun handleUiEvent(event: MidiPadViewModel.UiEvent) {
        Log.d("MidiPadFragment", "handleUiEvent: $event")
        when (event) {
            is MidiPadViewModel.UiEvent.ConfigurationSaved -> {
                Log.d("MidiPadFragment", "Configuration saved successfully")
            }
            is MidiPadViewModel.UiEvent.ShowError -> {
                Log.d("MidiPadFragment", "Showing error: ${event.message}")
                Toast.makeText(requireContext(), event.message, Toast.LENGTH_SHORT).show()
            }
            is MidiPadViewModel.UiEvent.ShowPadConfig -> {
                Log.d("MidiPadFragment", "Showing pad config dialog for padId: ${event.padId}")
                showPadConfigDialog(event.padId, event.currentConfig)
            }
        }
    }

    private fun showPadConfigDialog(padId: Int, currentConfig: MidiPadConfiguration?) {
        Log.d("MidiPadFragment", "showMidiPadConfigDialog called for padId: $padId, config: $currentConfig")

        // Check if dialog is already showing to prevent multiple dialogs
        val existingDialog = childFragmentManager.findFragmentByTag("midi_pad_config")
        // The fixed tag means that while one config dialog is attached, any further ShowPadConfig
        // events are dropped rather than stacked.
        if (existingDialog != null) {
            Log.d("MidiPadFragment", "Dialog already showing, ignoring request")
            return
        }

        // Any exception from building or showing the dialog is logged and swallowed, so that
        // request is lost instead of crashing the fragment.
        try {
            val dialog = PadEditorDialog.newInstance(padId, currentConfig)
            Log.d("MidiPadFragment", "Created dialog instance, showing...")
            dialog.show(childFragmentManager, "midi_pad_config")
            Log.d("MidiPadFragment", "Dialog.show() called successfully")
        } catch (e: Exception) {
            Log.e("MidiPadFragment", "Error showing dialog", e)
        }
    }

    override fun onPadChanged(padId: Int, config: MidiPadConfiguration?) {
        Log.d("MidiPadFragment", "onConfigUpdated: padId=$padId, config=$config")
        // A non-null config is passed on without padId, while null means the pad was emptied and
        // is cleared by its id.
        if (config != null) {
            Log.d("MidiPadFragment", "New config from dialog: $config")
            viewModel.onConfigurationUpdated(config)
        } else {
            viewModel.clearPad(padId)
        }
    }
}
