/*
 * Playback state lives in one StateFlow map from pad id to progress; playPad adds a pad, progress
 * reports and completion update or remove it, and the stop methods remove it. Players are made on
 * a pad's first play, kept per pad id and reused, and freed only by deletePad or release.
 * getPadStates reads the current configurations and map once, and observePadStates re-emits
 * whenever either changes.
 */
package usecase

import android.content.Context
import android.util.Log
import app.midi.pad.MidiPadConfiguration
import app.midi.pad.MidiPadState
import app.player.SoundPlayer
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import resolver.SoundResolver
import sounds.robin.com.soundsfw3.midi.repository.MidiPadRepository

/**
 * Plays the pads and joins their stored configurations with their playback into MidiPadStates.
 * Each pad has its own SoundPlayer, so pads can sound together.
 */
class MidiPadUseCase(
    private val context: Context,
    private val repository: MidiPadRepository,
    private val soundResolver: SoundResolver = SoundResolver()
) {

    /**
     * Filled lazily by playPad and touched without locking, so calls are expected from one thread.
     */
    private val players = HashMap<Int, SoundPlayer>()

    /**
     * Progress (0..1) of each pad that is playing; a pad that is not in the map is idle.
     */
    private val playback = MutableStateFlow<Map<Int, Float>>(emptyMap())

    suspend fun getPadStates(): List<MidiPadState> =
        toPadStates(repository.loadConfigurations(), playback.value)

    fun observePadStates(): Flow<List<MidiPadState>> =
        combine(repository.observeConfigurations(), playback) { configs, progress ->
            toPadStates(configs, progress)
        }

    /**
     * States come out ordered by pad id; a pad missing from the progress map is idle with progress
     * 0.
     */
    private fun toPadStates(
        configs: Map<Int, MidiPadConfiguration>,
        progress: Map<Int, Float>
    ): List<MidiPadState> =
        configs.values.sortedBy { it.padId }.map { config ->
            val padProgress = progress[config.padId]
            MidiPadState(config, soundResolver.resolveSound(config), padProgress != null, padProgress ?: 0f)
        }

    fun playPad(state: MidiPadState, onError: (String) -> Unit) {
        // A pad without a sound neither plays nor reports an error.
        val sound = state.sound ?: return
        val padId = state.padId
        val player = players.getOrPut(padId) { SoundPlayer.Builder.of(context).build() }
        // Set on every play, so a reused player removes the pad it now belongs to.
        player.setCompletionListener { playback.update { it - padId } }
        // The pad enters the map before play, so the first progress report passes the membership
        // check below.
        playback.update { it + (padId to 0f) }
        try {
            // SoundPlayer reports 0..100 while the pad draws 0..1. A report after the pad was
            // stopped is dropped.
            player.play(sound) { percent ->
                playback.update { if (padId in it) it + (padId to percent / 100f) else it }
            }
        } catch (e: Exception) {
            Log.e("MidiPadUseCase", "Could not play pad $padId", e)
        }
        // Covers both a thrown play and one that returned without starting: the pad leaves the map
        // and the caller gets the message.
        if (!player.isPlaying) {
            playback.update { it - padId }
            onError("Could not play ${sound.name}")
        }
    }

    fun releasePad(state: MidiPadState) {
        stopPad(state.padId)
    }

    private fun stopPad(padId: Int) {
        players[padId]?.stop()
        playback.update { it - padId }
    }

    fun stopAllSounds() {
        players.values.forEach { it.stop() }
        // The whole map is cleared in one update rather than pad by pad.
        playback.value = emptyMap()
    }

    fun deletePad(state: MidiPadState) {
        stopPad(state.padId)
        // Removed as well as released, so a later play on this pad id builds a new player.
        players.remove(state.padId)?.release()
    }

    fun release() {
        stopAllSounds()
        // stopAllSounds runs first, so each player is stopped and the map empty before release.
        players.values.forEach { it.release() }
        players.clear()
    }

    /**
     * Configuration changes go only to the repository; observePadStates picks them up from there.
     */
    suspend fun updateConfiguration(configuration: MidiPadConfiguration) {
        repository.updateConfiguration(configuration)
    }

    suspend fun clearPad(padId: Int) {
        repository.resetPadConfiguration(padId)
    }
}
