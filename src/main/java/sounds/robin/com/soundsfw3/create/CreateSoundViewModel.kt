/*
 * Keeps the create screen's state in one shared instance built by getInstance on the application
 * context. CreateFlowStateMachine holds the screen state, and each button flow maps that state to
 * a label and one of the private actions, so views act only through the ButtonState they collect.
 * A ticker coroutine on the main thread polls the recorder or the player every TICK_MS and writes
 * bars, elapsed time and playback progress into state flows. The trim range is held twice: as
 * fractions start and end of the take, which playback uses, and as bar indexes that the views set.
 * reset, startRecording and importAudioFile each clear the range.
 */
package sounds.robin.com.soundsfw3.create

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.SystemClock
import android.util.Log
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sounds.robin.com.soundsfw3.R
import sounds.robin.com.soundsfw3.create.CreateFlowStateMachine.State
import ui.ButtonState
import java.io.File

/**
 * One shared recorder for the create screen: records the microphone into a temporary ADTS AAC file
 * (the format SoundManager trims), or takes an imported copy, plays it back inside the trim range
 * and keeps the trim range, the waveform bars and the timer for the views.
 */
class CreateSoundViewModel private constructor(private val context: Context) {

    companion object {
        private const val TAG = "CreateSoundViewModel"
        /** One waveform bar per this many milliseconds, recorded or imported. */
        const val TICK_MS = 50L
        /**
         * ADTS sampling-frequency index order; readAdtsBars looks up the header's four-bit index
         * here, and an index past the end keeps the previous rate.
         */
        private val ADTS_SAMPLE_RATES = intArrayOf(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350)

        @Volatile
        private var instance: CreateSoundViewModel? = null

        /**
         * Synchronized on the companion, so two callers can't build two instances; it stores the
         * application context, which lives as long as the process, rather than the caller's
         * context.
         */
        fun getInstance(context: Context): CreateSoundViewModel = synchronized(this) {
            instance ?: CreateSoundViewModel(context.applicationContext).also { instance = it }
        }

        /**
         * release cancels the scope for good, so the instance is dropped and the next getInstance
         * builds a fresh one.
         */
        fun clearInstance() = synchronized(this) {
            instance?.release()
            instance = null
        }
    }

    /**
     * SupervisorJob keeps one failed child from cancelling the others; Dispatchers.Main means
     * tickers, flows, recorder and player are all touched on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var ticker: Job? = null
    private var recorder: MediaRecorder? = null
    private var player: MediaPlayer? = null
    private var recordStartedAt = 0L
    private var saveRequestListener: ((File) -> Unit)? = null

    val recordingStateHolder = CreateFlowStateMachine()

    @Volatile
    var tempAudioFile: File? = null
        private set

    @Volatile
    private var start = 0.0
    @Volatile
    private var end = 1.0
    val startProgress: Double get() = start
    val endProgress: Double get() = end

    /**
     * 0 and Int.MAX_VALUE are the values after resetRange; nothing here keeps them in step with
     * start and end.
     */
    var rangeStartIndex = 0
        private set
    var rangeEndIndex = Int.MAX_VALUE
        private set

    val amplitudeFlow = MutableStateFlow<List<Float>>(emptyList())
    val timerFlow = MutableStateFlow(0L)
    val playbackProgressFlow = MutableStateFlow(0.0)

    val recordingState: Flow<Boolean> = recordingStateHolder.state.map { it == State.RECORDING }
    val takeReadyFlow: Flow<Boolean> = recordingStateHolder.state.map { it == State.STOPPED || it == State.PLAYING || it == State.PAUSED }
    val playingActiveFlow: Flow<Boolean> = recordingStateHolder.state.map { it == State.PLAYING || it == State.PAUSED }

    /**
     * Text 0 makes applyButtonState leave the button's label as it was.
     */
    private val hidden = ButtonState(false, 0, null)

    val defaultButtonStateFlow: Flow<ButtonState> = recordingStateHolder.state.map {
        when (it) {
            State.IDLE -> ButtonState(true, R.string.create_button_record, ::startRecording)
            State.RECORDING -> ButtonState(true, R.string.create_button_stop, ::stopRecording)
            else -> ButtonState(true, R.string.create_button_save, ::requestSave)
        }
    }
    val resumeButtonStateFlow: Flow<ButtonState> = recordingStateHolder.state.map {
        when (it) {
            State.STOPPED, State.PAUSED -> ButtonState(true, R.string.create_button_play, ::play)
            State.PLAYING -> ButtonState(true, R.string.create_button_pause, ::pause)
            else -> hidden
        }
    }
    val rewindButtonStateFlow: Flow<ButtonState> = recordingStateHolder.state.map {
        when (it) {
            State.STOPPED, State.PLAYING, State.PAUSED -> ButtonState(true, R.string.create_button_rewind, ::rewind)
            else -> hidden
        }
    }

    /**
     * A fraction of the take's duration, as play multiplies it by duration; no range is enforced
     * here.
     */
    fun setStartProgress(progress: Double) {
        start = progress
    }

    fun setEndProgress(progress: Double) {
        end = progress
    }

    fun setRangeIndex(isStart: Boolean, index: Int) {
        if (isStart) rangeStartIndex = index else rangeEndIndex = index
    }

    fun setSaveRequestListener(listener: (File) -> Unit) {
        saveRequestListener = listener
    }

    fun reset() {
        // The play ticker holds its own MediaPlayer reference, so it must stop before
        // releasePlayer or it would poll a released player.
        stopTicker()
        releaseRecorder()
        releasePlayer()
        amplitudeFlow.value = emptyList()
        timerFlow.value = 0L
        playbackProgressFlow.value = 0.0
        tempAudioFile = null
        resetRange()
        recordingStateHolder.reset()
    }

    private fun resetRange() {
        start = 0.0
        end = 1.0
        rangeStartIndex = 0
        rangeEndIndex = Int.MAX_VALUE
    }

    /**
     * Every recording and import writes to this one cache path, so a new take replaces the
     * previous file.
     */
    private fun takeFile() = File(context.cacheDir, "create_take.aac")

    private fun startRecording() {
        val file = takeFile()
        try {
            // MediaRecorder requires this order: source, output format, encoder, output file,
            // prepare, start.
            releasePlayer()
            @Suppress("DEPRECATION")
            val mediaRecorder = MediaRecorder()
            recorder = mediaRecorder
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder.setOutputFile(file.absolutePath)
            mediaRecorder.prepare()
            mediaRecorder.start()
        } catch (e: Exception) {
            Firebase.crashlytics.recordException(e)
            // On failure the state machine is not advanced, so the screen stays where it was.
            releaseRecorder()
            return
        }
        tempAudioFile = file
        amplitudeFlow.value = emptyList()
        resetRange()
        recordingStateHolder.startRecording()
        recordStartedAt = SystemClock.elapsedRealtime()
        ticker = scope.launch {
            while (isActive) {
                delay(TICK_MS)
                // Once releaseRecorder has nulled the recorder, the loop ends instead of reading a
                // released one.
                val amplitude = recorder?.maxAmplitude ?: break
                val elapsed = SystemClock.elapsedRealtime() - recordStartedAt
                // one bar per TICK_MS of the take, however late this tick came
                val missing = (elapsed / TICK_MS).toInt() - amplitudeFlow.value.size
                amplitudeFlow.value = amplitudeFlow.value + List(missing.coerceAtLeast(0)) { (amplitude / 32767f).coerceIn(0f, 1f) }
                timerFlow.value = elapsed
            }
        }
    }

    private fun stopRecording() {
        // The ticker stops first so no tick reads maxAmplitude from a stopped recorder.
        stopTicker()
        try {
            recorder?.stop()
        } catch (e: Exception) {
            // stop throws when nothing was captured; the take is then empty
            Firebase.crashlytics.recordException(e)
        }
        releaseRecorder()
        recordingStateHolder.stopRecording()
    }

    fun importAudioFile(uri: Uri) {
        scope.launch {
            stopTicker()
            releaseRecorder()
            releasePlayer()
            val file = takeFile()
            val bars = try {
                withContext(Dispatchers.IO) {
                    // A null stream from the resolver throws at !!, which the catch below records
                    // like any other copy failure.
                    context.contentResolver.openInputStream(uri)!!.use { input ->
                        file.outputStream().use { input.copyTo(it) }
                    }
                    readAdtsBars(file)
                }
            } catch (e: Exception) {
                Firebase.crashlytics.recordException(e)
                return@launch
            }
            // Non-ADTS input leaves the state, timer and bars as they were.
            if (bars == null) {
                Log.w(TAG, "Imported file is not ADTS AAC: $uri")
                return@launch
            }
            tempAudioFile = file
            resetRange()
            amplitudeFlow.value = bars.first
            timerFlow.value = bars.second
            // An imported take goes straight to the stopped state, ready to play or save like a
            // recording.
            recordingStateHolder.stop()
        }
    }

    /**
     * Bar heights from the ADTS frame sizes (a louder or busier stretch takes more bytes), one bar
     * per TICK_MS of audio as while recording, with the length in milliseconds; null when the file
     * holds no ADTS frame.
     */
    private fun readAdtsBars(file: File): Pair<List<Float>, Long>? {
        val bytes = file.readBytes()
        val sizes = ArrayList<Int>()
        var sampleRate = 44100
        var pos = 0
        // Each frame starts with the ADTS sync bits: all of the first byte, and the top four bits
        // plus the two layer bits of the second; the loop ends at the first non-header or when
        // under 7 header bytes remain.
        while (pos + 7 <= bytes.size && bytes[pos].toInt() and 0xFF == 0xFF && bytes[pos + 1].toInt() and 0xF6 == 0xF0) {
            sampleRate = ADTS_SAMPLE_RATES.getOrElse((bytes[pos + 2].toInt() shr 2) and 0x0F) { sampleRate }
            // The 13-bit frame length spans bytes 3 to 5 and includes the header itself.
            val length = ((bytes[pos + 3].toInt() and 0x03) shl 11) or ((bytes[pos + 4].toInt() and 0xFF) shl 3) or ((bytes[pos + 5].toInt() and 0xE0) ushr 5)
            // A length under 7 would not move past the header, so parsing stops rather than
            // looping on the same position.
            if (length < 7) break
            sizes.add(length)
            pos += length
        }
        if (sizes.isEmpty()) return null
        // Each AAC frame carries 1024 samples; at 44100 Hz a 50 ms bar is 2205 samples, 2.15
        // frames, rounded to 2; at 8000 Hz it rounds to 0 and is raised to 1.
        val framesPerBar = Math.round(sampleRate * TICK_MS / 1000.0 / 1024).toInt().coerceAtLeast(1)
        val means = sizes.chunked(framesPerBar) { it.average().toFloat() }
        // Every size is at least 7, so max is positive and the loudest bar becomes exactly 1.
        val max = means.max()
        // Example: 431 frames at 44100 Hz give 431 × 1024 × 1000 / 44100 = 10007 ms.
        return means.map { it / max } to sizes.size * 1024L * 1000L / sampleRate
    }

    private fun preparedPlayer(): MediaPlayer? {
        // Reuses the prepared player, so pausing and playing again resumes from where it stopped.
        player?.let { return it }
        val file = tempAudioFile ?: return null
        return try {
            MediaPlayer().apply {
                setDataSource(file.absolutePath)
                prepare()
                // Reaching the file's end is handled like reaching the range's end.
                setOnCompletionListener { onPlaybackEnd() }
            }.also { player = it }
        } catch (e: Exception) {
            Firebase.crashlytics.recordException(e)
            null
        }
    }

    private fun play() {
        val mediaPlayer = preparedPlayer() ?: return
        recordingStateHolder.play()
        val duration = mediaPlayer.duration
        val position = mediaPlayer.currentPosition
        // Example: duration 10000, start 0.2, end 0.8, position 9000 is at or past 8000, so
        // playback jumps to 2000; a position inside the range resumes in place.
        if (position < start * duration || position >= end * duration) {
            mediaPlayer.seekTo((start * duration).toInt())
        }
        mediaPlayer.start()
        ticker = scope.launch {
            while (isActive) {
                delay(TICK_MS)
                val current = mediaPlayer.currentPosition
                playbackProgressFlow.value = current.toDouble() / duration
                timerFlow.value = current.toLong()
                // onPlaybackEnd calls pause, which cancels this very ticker, so the loop ends
                // after this tick.
                if (current >= end * duration) {
                    onPlaybackEnd()
                }
            }
        }
    }

    private fun pause() {
        stopTicker()
        player?.pause()
        recordingStateHolder.pause()
    }

    /** Playback reached the end of the range: pause and go back to its start. */
    private fun onPlaybackEnd() {
        pause()
        rewind()
    }

    private fun rewind() {
        seekTo(start)
        // Set directly because seekTo does nothing when there is no player.
        playbackProgressFlow.value = start
    }

    fun seekTo(progress: Double) {
        val mediaPlayer = player ?: return
        mediaPlayer.seekTo((progress * mediaPlayer.duration).toInt())
    }

    private fun requestSave() {
        val file = tempAudioFile ?: return
        // Playback is paused before the file is handed over; the listener is only called when a
        // take exists.
        if (player?.isPlaying == true) pause()
        saveRequestListener?.invoke(file)
    }

    private fun stopTicker() {
        ticker?.cancel()
        ticker = null
    }

    private fun releaseRecorder() {
        recorder?.release()
        recorder = null
    }

    private fun releasePlayer() {
        player?.release()
        player = null
    }

    /**
     * Only clearInstance reaches this; after scope.cancel no further work can be launched on this
     * instance.
     */
    private fun release() {
        stopTicker()
        releaseRecorder()
        releasePlayer()
        saveRequestListener = null
        scope.cancel()
    }
}
