/*
 * The local sound board: every bundled and user sound from SoundManager, one row each. A tap plays
 * the sound (SoundListFragment.playSound), the more button opens its actions dialog, and a long
 * press on a user sound offers its upload. The list is read again each time the board starts, so
 * sounds made or deleted meanwhile show up.
 */
package app.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import adapter.PadAdapter
import app.upload.UploadSoundDialog
import items.SoundItem
import sounds.robin.com.soundsfw3.R
import sounds.robin.com.soundsfw3.manager.SoundManager
import sounds.robin.com.soundsfw3.model.FileSound

class LocalBoardFragment : SoundListFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_sounds, container, false)
        mAdapter = PadAdapter(rootView.context, mapOf(SoundItem::class.java to R.layout.item_sound_tablet), emptyList())
        val soundList = rootView.findViewById<RecyclerView>(R.id.grd_sounds)
        soundList.layoutManager = LinearLayoutManager(rootView.context)
        soundList.adapter = mAdapter
        (soundList.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        return rootView
    }

    override fun onStart() {
        super.onStart()
        loadSounds()
    }

    fun loadSounds() {
        val buttonColor = requireContext().getColor(R.color.buttonDarkPurple)
        mAdapter.items = SoundManager.INSTANCE.combinedSounds.map { sound ->
            SoundItem(
                sound = sound,
                onClicked = { view -> playSound(sound, view) },
                onLongClicked = { if (sound is FileSound) showUpload(sound) else onSoundInfoRequested(sound) },
                onToggle = { state -> setSoundLooping(sound, state) },
                onMoreClicked = { openSoundDetails(sound) },
                buttonColor = buttonColor,
                locked = false,
                playing = currentSound == sound,
                isNew = false,
            )
        }
    }

    private fun showUpload(sound: FileSound) {
        UploadSoundDialog.newInstance(sound).show(parentFragmentManager, "upload_sound")
    }
}
