/*
 * Tracks which mode the create screen is in (idle, recording, playing, stopped or paused) as one
 * observable value. Each transition method checks the current value at once on the calling thread.
 * A move it does not allow throws straight away. An allowed move emits the new state later, from a
 * coroutine on the Default dispatcher, so the value may not have changed yet when the call
 * returns. Subscribers read the public state flow, which logs each value it passes on to Firebase
 * Analytics and Logcat.
 */
package sounds.robin.com.soundsfw3.create

import android.util.Log
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class CreateFlowStateMachine {

    private val tag = "CreateFlowStateMachine"
    /**
     * Used by every transition and by stateIn, so all emits run off the caller's thread.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    enum class State {
        IDLE, RECORDING, PLAYING, STOPPED, PAUSED
    }

    private val mutableState = MutableStateFlow(State.IDLE)
    /**
     * With WhileSubscribed, the upstream and its logging run only while something collects. On
     * each new subscription the current value is logged again.
     */
    val state: StateFlow<State> = mutableState
        .onEach {
            Firebase.analytics.logEvent("recoding_state_change[$it]", null)
            Log.d(tag, "New state [$it]")
        }.stateIn(scope, SharingStarted.WhileSubscribed(), State.IDLE)

    /**
     * reset and stop have no precondition, so any state can move to IDLE or STOPPED.
     */
    fun reset() {
        scope.launch {
            mutableState.emit(State.IDLE)
        }
    }

    fun stop() {
        scope.launch {
            mutableState.emit(State.STOPPED)
        }
    }

    /**
     * Every state listed here maps to PAUSED, including PAUSED itself.
     */
    fun pause() {
        when (mutableState.value) {
            State.IDLE -> scope.launch {
                mutableState.emit(State.PAUSED)
            }
            State.STOPPED -> scope.launch {
                mutableState.emit(State.PAUSED)
            }
            State.PLAYING -> scope.launch {
                mutableState.emit(State.PAUSED)
            }
            State.PAUSED -> scope.launch {
                mutableState.emit(State.PAUSED)
            }
            State.RECORDING -> scope.launch {
                mutableState.emit(State.PAUSED)
            }
            else -> throw Exception("Cant pause from state ${mutableState.value}")
        }
    }

    /**
     * From RECORDING or PLAYING this throws. For example, calling play() while the value is
     * PLAYING raises "Cant play from state PLAYING".
     */
    fun play() {
        // Only allow to start recording from idle, start playing from paused or stopped
        when (mutableState.value) {
            State.IDLE -> scope.launch {
                mutableState.emit(State.PLAYING)
            }
            State.STOPPED -> scope.launch {
                mutableState.emit(State.PLAYING)
            }
            State.PAUSED-> scope.launch {
                mutableState.emit(State.PLAYING)
            }
            else -> throw Exception("Cant play from state ${mutableState.value}")
        }
    }

    /**
     * Recording is allowed only from IDLE, so after a stop, reset() must be called before
     * recording again.
     */
    fun startRecording() {
        // Only allow to start recording from idle, start playing from paused or stopped
        when (mutableState.value) {
            State.IDLE -> scope.launch {
                mutableState.emit(State.RECORDING)
            }
            else -> throw Exception("Cant record from state ${mutableState.value}")
        }
    }

    /**
     * The STOPPED state this produces is one that play() accepts, so playback can follow
     * recording.
     */
    fun stopRecording() {
        // Only allow to stop from recording
        when (mutableState.value) {
            State.RECORDING -> scope.launch {
                mutableState.emit(State.STOPPED)
            }
            else -> throw Exception("Cant stop record from state ${mutableState.value}")
        }
    }

}
