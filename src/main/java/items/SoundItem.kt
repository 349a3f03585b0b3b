/*
 * One sound row of a board. It holds the row's callbacks and the state SoundListFragment changes
 * while the sound plays (playing, progress, looping, play count); SoundsListitemView shows it.
 */
package items

import binding.BindingModel
import listitems.VoteInfo
import sounds.robin.com.soundsfw3.community.CommunityApiService
import sounds.robin.com.soundsfw3.model.Sound
import sounds.robin.com.soundsfw3.views.SoundsListitemView

class SoundItem(
    val sound: Sound,
    val onClicked: (SoundsListitemView) -> Unit,
    val onLongClicked: () -> Unit,
    val onToggle: (Boolean) -> Unit,
    val onMoreClicked: () -> Unit,
    val buttonColor: Int,
    val locked: Boolean,
    playing: Boolean,
    playCount: Int? = null,
    val voteInfo: VoteInfo? = null,
    val tags: CommunityApiService.GenerationSource? = null,
    val tagsHighlighted: Boolean = false,
    val isNew: Boolean,
) : BindingModel() {
    private var playingState = playing
    private var progressState = 0f
    private var loopingState = false
    private var countState = playCount

    val isPlaying: Boolean get() = playingState
    val progress: Float get() = progressState
    val isLooping: Boolean get() = loopingState
    val count: Int? get() = countState

    fun setPlaying(playing: Boolean) {
        playingState = playing
    }

    fun setProgress(progress: Float) {
        progressState = progress
    }

    fun setLooping(looping: Boolean) {
        loopingState = looping
    }

    fun setCount(count: Int?) {
        countState = count
    }
}
