/*
 * A base fragment that plays sounds from a pad list and keeps the adapter's SoundItem rows in step
 * with playback. playSound is the entry point. It stops a repeated tap on the sound already
 * playing and resets the previous row. For a RemoteSound it first runs prepare on the IO
 * dispatcher, feeding download progress into the rows before playing. Once playback starts, one
 * shared ValueAnimator moves row progress from 0 to 1 over the sound's duration, and stopProgress
 * cancels it and clears the rows of currentSound. mMediaPlayer is built in onAttach, and a
 * subclass must assign mAdapter before any sound method runs.
 */
package app.settings

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.media.AudioManager
import android.util.Log
import android.view.animation.LinearInterpolator
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transform
import adapter.PadAdapter
import app.player.SoundPlayer
import items.SoundItem
import sounds.robin.com.soundsfw3.MainActivity
import sounds.robin.com.soundsfw3.R
import sounds.robin.com.soundsfw3.community.CommunityViewModel
import sounds.robin.com.soundsfw3.model.RemoteSound
import sounds.robin.com.soundsfw3.model.Sound
import sounds.robin.com.soundsfw3.views.SoundsListitemView

abstract class SoundListFragment : Fragment() {
    lateinit var mMediaPlayer: SoundPlayer
    lateinit var mAdapter: PadAdapter
    /**
     * The row view of the sound most recently started; it is reset before the next sound takes its
     * place.
     */
    private var listItemView: SoundsListitemView? = null
    /**
     * Only this class can set it, and only playSound does. It is never set back to null, so
     * stopProgress keeps resetting the rows of the last sound started.
     */
    var currentSound: Sound? = null
        private set

    private val viewModel by activityViewModels<CommunityViewModel>()

    /**
     * The download of the remote sound tapped last; a later tap cancels it, so it never plays.
     */
    private var prepareJob: Job? = null

    /* Animator for progress listener */
    private val progressAnimator: ValueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)

    /**
     * Any pause stops the player and the progress animation, so sound never keeps playing after
     * leaving the screen.
     */
    override fun onPause() {
        stopPlayback(forceStop = true)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        try {
            if (!(activity as MainActivity).isResumed) {
                stopPlayback(forceStop = false)
            }
        } catch (_: Exception) {
        }
    }

    fun showLowVolumeWarning(){
        if (activity != null) {
            val audio = requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Compares the raw STREAM_MUSIC index, not a fraction of the maximum, so an index of 4
            // triggers the warning whatever the device's range is.
            if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) < 5){
                (requireActivity() as MainActivity).showSnackbar(requireActivity().getString(R.string.low_volume), Snackbar.LENGTH_LONG)
            }
        }
    }

    fun getItemsForSound(sound: Sound): List<SoundItem> {
        val items = mAdapter.items
        // Matches rows by equality on their sound, so every row showing the same sound is
        // returned, and an empty list comes back when none match. Every row-updating method below
        // goes through this and then finds each row's position with indexOf.
        return items.filter { (it as? SoundItem)?.sound == sound }.mapNotNull { it as? SoundItem }
    }

    fun onSoundClicked(sound: Sound, itemView: SoundsListitemView) {
        playSound(sound, itemView)
    }

    fun onSoundInfoRequested(sound: Sound) {
        openSoundDetails(sound)
    }

    fun playSound(sound: Sound, listItemView: SoundsListitemView) {
        if(!isAdded){
            return
        }

        // Stop if already playing the same sound
        if (mMediaPlayer.isPlaying && currentSound != null && currentSound!!.createId() == sound.createId()) {
            // Sounds are matched by createId, so a second tap on the playing sound acts as a stop
            // toggle.
            stopPlayback(forceStop = true)
            return
        }
        // Stop if already playing a different sound
        prepareJob?.cancel()
        this.listItemView?.resetView()
        // This must run before currentSound is reassigned, because stopProgress resets the rows of
        // the sound held in currentSound, which is still the old one here.
        stopProgress()

        this.listItemView = listItemView

        currentSound = sound

        // The listener keeps this sound and view and runs refreshSoundViews when the player
        // reports the end.
        mMediaPlayer.setCompletionListener {
            refreshSoundViews(sound, listItemView)
        }

        val mainActivity = requireActivity() as MainActivity

        if (sound is RemoteSound) {
            // prepare runs on IO through flowOn, while progress and completion are handled in the
            // view's lifecycle scope. onCompletion sees a null cause only when preparation
            // finished normally. A failure or a cancellation from the view being destroyed or from
            // a later tap therefore skips playback, and catch, placed after it, shows the snackbar.
            prepareJob = flowOf(sound)
                    .transform<RemoteSound, Float> { sound ->
                        emitAll(sound.prepare(requireContext()))
                    }
                    .flowOn(Dispatchers.IO)
                    .onEach { progress ->
                        setSoundProgress(sound, progress)
                    }
                    .onCompletion { exception ->
                        if (exception == null) {
                            // Play the sound
                            mMediaPlayer.play(sound, null)
                            startProgress(sound)
                            updatePlayingState(sound)
                            showLowVolumeWarning()
                            incrementSoundCounts(sound)
                            // The play is counted only on the remote path.
                            viewModel.recordPlay(sound)
                        }
                    }
                    .catch { e ->
                        Log.e("DashboardFragment", e.message.toString(), e)
                        mainActivity.showSnackbar("Failed to download sound", Snackbar.LENGTH_LONG)
                    }
                    .launchIn(viewLifecycleOwner.lifecycleScope)
        }
        else {
            // Local sounds need no preparation and play at once.
            mMediaPlayer.play(sound, null)
            startProgress(sound)
            updatePlayingState(sound)
            showLowVolumeWarning()
            incrementSoundCounts(sound)
        }

    }

    fun setSoundLooping(newSound: Sound, looping: Boolean) {
        getItemsForSound(newSound).forEach {
            it.setLooping(looping)
            // Each matching row is redrawn on its own.
            mAdapter.notifyItemChanged(mAdapter.items.indexOf(it))
            Log.d("soundFragment", "NotifyITem changed from setLooping")

        }
    }

    private fun refreshSoundViews(sound: Sound, listItemView: SoundsListitemView) {
        stopProgress()
        getItemsForSound(sound).forEach { soundItem ->
            // replay the items that are marked as looping
            if (soundItem.isLooping) {
                // The replay reuses the same row view as the sound that just ended.
                playSound(soundItem.sound, listItemView)
            }
        }
    }

    fun updatePlayingState(sound: Sound) {
        getItemsForSound(sound).forEach {
            // A row is marked playing only when this sound is currentSound, so this call must come
            // after currentSound is assigned.
            it?.setPlaying(currentSound == sound)
            val index = mAdapter.items.indexOf(it)
            Log.d("soundFragment","NotifyITem changed from setplaying")
            mAdapter.notifyItemChanged(index)

        }
    }

    fun setSoundProgress(sound: Sound, progress: Float) {
        getItemsForSound(sound).forEach {
            it?.setProgress(progress)
            mAdapter.notifyItemChanged(mAdapter.items.indexOf(it))
        }
    }

    fun openSoundDetails(sound: Sound) {
        val mainActivity = activity as MainActivity

        if (sound is RemoteSound) {
            // Here catch comes before onCompletion, so a failed download is swallowed, the
            // completion cause is null, and the details dialog still opens. A cancellation from the
            // view being destroyed opens nothing.
            flowOf(sound)
                    .transform<RemoteSound, Float> { sound -> emitAll(sound.prepare(requireContext())) }
                    .flowOn(Dispatchers.IO)
                    .onEach { progress ->
                        setSoundProgress(sound, progress)
                    }
                    .catch { e ->
                        Log.e("DashboardFragment", e.message.toString(), e)
                        mainActivity.showSnackbar("Failed to download sound", Snackbar.LENGTH_LONG)
                    }
                    .onCompletion { cause ->
                        if (cause == null) {
                            // The dialog is added as a fragment with no container or tag.
                            val dialog = EditSoundItemDialog.newInstance(sound)
                            requireActivity().supportFragmentManager
                                    .beginTransaction()
                                    .add(dialog, null)
                                    .commit()
                        }
                    }
                    .launchIn(viewLifecycleOwner.lifecycleScope)
        } else {
            val dialog = EditSoundItemDialog.newInstance(sound)
            requireActivity().supportFragmentManager
                    .beginTransaction()
                    .add(dialog, null)
                    .commit()
        }
    }

    fun startProgress(sound: Sound) {
        getItemsForSound(sound).forEach {
            it.setProgress(0.0f)
            mAdapter.notifyItemChanged(mAdapter.items.indexOf(it))
        }

        Log.d("soundFragment", "Start progress, duration: ${sound.getDurationMS(requireContext())}")

        // A duration of zero or less becomes 1 ms, so the animator still runs and ends almost at
        // once.
        progressAnimator.duration = if (sound.getDurationMS(requireContext()) <= 0) 1 else sound.getDurationMS(requireContext())
        progressAnimator.interpolator = LinearInterpolator()
        // The update listener is tied to this sound. stopProgress removes all update listeners, so
        // a previous sound's rows stop receiving values.
        progressAnimator.addUpdateListener { valueAnimator: ValueAnimator -> updateProgress(sound, valueAnimator) }
        progressAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                // finished animation
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
        progressAnimator.start()
    }

    /**
     * Progress functions
     */
    fun stopPlayback(forceStop: Boolean) {
        // With forceStop false, nothing is stopped.
        if (!forceStop) {
            return
        }
        mMediaPlayer.stop()
        stopProgress()
    }

    fun stopProgress() {
        Log.d("soundFragment", "stopProgress")
        // Cancelling first stops further ticks before the listeners are removed and the rows are
        // reset to not playing at zero progress.
        progressAnimator.cancel()
        progressAnimator.removeAllUpdateListeners()
        progressAnimator.removeAllListeners()
        // reset the items of the current sound
        currentSound?.let { getItemsForSound(it).forEach { i ->
            i?.setPlaying(false)
            i?.setProgress(0.0f)
            val index = mAdapter.items.indexOf(i)
            Log.d("soundFragment","NotifyITem changed from stopProgress")
            mAdapter.notifyItemChanged(index)
        } }
    }

    /**
     * The value moves linearly from 0 to 1. For example, with a 2000 ms duration the value at 500
     * ms is 0.25.
     */
    private fun updateProgress(sound: Sound, valueAnimator: ValueAnimator) {
        getItemsForSound(sound).forEach { i ->
            i.setProgress(valueAnimator.animatedValue as Float)
            val index = mAdapter.items.indexOf(i)
            mAdapter.notifyItemChanged(index)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A new player is built on each attach, so it exists before onPause or playSound can use
        // it.
        mMediaPlayer = SoundPlayer.Builder.of(context).build()
    }

    override fun onDetach() {
        // The next attach builds a new player, so this one is released.
        mMediaPlayer.release()
        super.onDetach()
    }

    private fun incrementSoundCounts(sound: Sound) {
        // Only remote sounds count plays. A null count stays null because of the safe-call plus.
        if (sound is RemoteSound) {
            getItemsForSound(
                    sound
            ).forEach { i ->
                i.setCount(i.count?.plus(1))
                val index = mAdapter.items.indexOf(i)
                mAdapter.notifyItemChanged(index)
            }
        }
    }
}
