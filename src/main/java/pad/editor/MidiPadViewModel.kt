/*
 * Holds the pad grid's state for one screen and turns user actions into calls on MidiPadUseCase.
 * The pad list is kept in a StateFlow that is filled once by a one-shot load and then kept current
 * by a continuous observation, both started at construction. One-time outcomes (errors,
 * confirmations, config-dialog requests) go out through a SharedFlow. Click handlers look pads up
 * by id in the latest list, so they act only on pads that have already been received.
 */
package pad.editor

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.midi.pad.MidiPadConfiguration
import app.midi.pad.MidiPadState
import usecase.MidiPadUseCase
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MidiPadViewModel(
    private val midiPadUseCase: MidiPadUseCase
) : ViewModel() {

    /**
     * Starts empty, so lookups made before the first load or emission find nothing and the
     * handlers return early.
     */
    private val mutablePadStates =
        MutableStateFlow<List<MidiPadState>>(emptyList())
    val padStates: StateFlow<List<MidiPadState>> = mutablePadStates.asStateFlow()

    /**
     * With no replay or buffer, emit suspends until every current collector takes the event, and
     * an event sent while nobody collects is lost.
     */
    private val mutableEvents = MutableSharedFlow<UiEvent>()
    val events: SharedFlow<UiEvent> = mutableEvents.asSharedFlow()

    /**
     * Both coroutines write the same state. They run concurrently, so the list holds whichever one
     * wrote last.
     */
    init {
        loadPadStates()
        observePadStates()
    }

    private fun loadPadStates() {
        viewModelScope.launch {
            try {
                mutablePadStates.value = midiPadUseCase.getPadStates()
            } catch (e: Exception) {
                mutableEvents.emit(UiEvent.ShowError("Failed to load pad states: ${e.message}"))
            }
        }
    }

    private fun observePadStates() {
        viewModelScope.launch {
            midiPadUseCase.observePadStates()
                .collect { padStates ->
                    Log.d("MidiPadViewModel", "observePadStates: received ${padStates.size} states")
                    mutablePadStates.value = padStates
                }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Runs when the ViewModel is destroyed, after viewModelScope has been cancelled.
        midiPadUseCase.release()
    }

    fun clearPad(padId: Int) {
        viewModelScope.launch {
            try {
                midiPadUseCase.clearPad(padId)
                mutableEvents.emit(UiEvent.ConfigurationSaved)
            } catch (e: Exception) {
                mutableEvents.emit(UiEvent.ShowError("Failed to clear pad: ${e.message}"))
            }
        }
    }

    fun onConfigurationUpdated(configuration: MidiPadConfiguration) {
        Log.d("MidiPadViewModel", "onConfigurationUpdated: padId=${configuration.padId}, label=${configuration.padLabel}, color=${configuration.padColor}")
        viewModelScope.launch {
            try {
                midiPadUseCase.updateConfiguration(configuration)
                // Success is reported with the same ConfigurationSaved event that clearPad sends.
                mutableEvents.emit(UiEvent.ConfigurationSaved)
            } catch (e: Exception) {
                mutableEvents.emit(UiEvent.ShowError("Failed to update configuration: ${e.message}"))
            }
        }
    }

    fun onPadClicked(padId: Int) {
        Log.d("MidiPadViewModel", "onPadClicked: padId=$padId")
        Log.d("MidiPadViewModel", "Current padStates count: ${mutablePadStates.value.size}")
        
        // DEBUG: Print all available pads
        mutablePadStates.value.forEach { state ->
            Log.d("MidiPadViewModel", "Available pad: id=${state.padId}, hasSound=${state.hasSound()}, soundName=${state.sound?.name}")
        }
        
        // find returns the first pad with a matching id. An unknown id is only logged, and no UI
        // event is sent.
        val padState = mutablePadStates.value.find { it.padId == padId}
            ?: run {
                Log.e("MidiPadViewModel", "ERROR: Could not find padState for padId=$padId")
                return 
            }
        
        Log.d("MidiPadViewModel", "Found padState for padId=$padId: hasSound=${padState.hasSound()}, soundName=${padState.sound?.name}")

        // A pad with a sound is played. An empty pad makes the UI open the config dialog,
        // preloaded with that pad's current configuration.
        if (padState.hasSound()) {
            Log.d("MidiPadViewModel", "Playing sound for pad $padId: ${padState.sound?.name}")
            // This is called directly rather than in a coroutine. Failures come back as a message
            // through the callback.
            midiPadUseCase.playPad(padState) {
                showError(it)
            }
        } else {
            Log.d("MidiPadViewModel", "No sound assigned to pad $padId, showing config dialog")
            // Show configuration dialog when pad has no sound assigned
            viewModelScope.launch {
                mutableEvents.emit(UiEvent.ShowPadConfig(padId, padState.configuration))
            }
        }
    }

    /**
     * Unlike a click, a long click always opens the config dialog, whether or not the pad has a
     * sound.
     */
    fun onPadLongClicked(padId: Int) {
        Log.d("MidiPadViewModel", "onPadLongClicked: padId=$padId")
        val padState = mutablePadStates.value.find { it.padId == padId }
            ?: return
        
        Log.d("MidiPadViewModel", "Showing config dialog for long-click on pad $padId")
        viewModelScope.launch {
            mutableEvents.emit(UiEvent.ShowPadConfig(padId, padState.configuration))
        }
    }

    fun onPadReleased(padId: Int) {
        val padState = mutablePadStates.value.find { it.padId == padId }
            ?: return

        midiPadUseCase.releasePad(padState)
    }

    fun onPadDeleted(padId: Int) {
        val padState = mutablePadStates.value.find { it.padId  == padId }
            ?: return

        // The list is not edited here. It changes only through loadPadStates or the observed flow.
        midiPadUseCase.deletePad(padState)
    }

    fun stopAllSounds() {
        midiPadUseCase.stopAllSounds()
    }

    /**
     * Wraps the suspending emit in a coroutine so it can be called from non-suspending code, such
     * as the playPad callback.
     */
    private fun showError(error: String) {
        viewModelScope.launch {
            mutableEvents.emit(UiEvent.ShowError(error))
        }
    }

    sealed class UiEvent {
        data class ShowError(val message: String) : UiEvent()
        object ConfigurationSaved : UiEvent()
        data class ShowPadConfig(val padId: Int, val currentConfig: MidiPadConfiguration) : UiEvent()
    }
}
