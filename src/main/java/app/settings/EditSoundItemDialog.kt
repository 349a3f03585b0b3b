/*
 * Shows a small dialog of actions for one sound, keeping only the sound's string ID in its
 * arguments so the dialog can be rebuilt from the bundle. The sound itself is resolved lazily on
 * first access, which happens in onViewCreated, by searching SoundManager's local list and then
 * the activity-scoped CommunityViewModel. The first three buttons each open an AdDialogFragment
 * and wait for its "AdShown" result before asking MainActivity to act on the sound and closing.
 * Delete and remove act at once, and a tap on the root view dismisses the dialog.
 */
package app.settings

import ads.AdHelper
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import sounds.robin.com.soundsfw3.MainActivity
import sounds.robin.com.soundsfw3.R
import sounds.robin.com.soundsfw3.community.CommunityViewModel
import sounds.robin.com.soundsfw3.manager.SoundManager
import sounds.robin.com.soundsfw3.model.AssetSound
import sounds.robin.com.soundsfw3.model.RemoteSound
import sounds.robin.com.soundsfw3.model.Sound

class EditSoundItemDialog : DialogFragment() {
    /**
     * Obtained from the host activity's ViewModel store, so it is the same instance the activity
     * and its other fragments see, and it outlives a recreation of this dialog.
     */
    private val communityViewModel: CommunityViewModel by activityViewModels()

    companion object Factory {
        fun newInstance(sound: Sound): EditSoundItemDialog {
            val args = Bundle().apply {
                // Only the ID is stored, so createId() here and the comparisons in findSoundById
                // must produce the same string for the lookup to match.
                putString("SoundID", sound.createId())
            }
            val dialog = EditSoundItemDialog()
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * These lookups call requireView(), so they must only be touched after onCreateView has
     * returned a view.
     */
    private val primaryButton: View by lazy { requireView().findViewById(R.id.primaryButton) }
    private val secondaryButton: View by lazy { requireView().findViewById(R.id.secondaryButton) }
    private val tertiaryButton: View by lazy { requireView().findViewById(R.id.tertiaryButton) }
    private val deleteButton: View by lazy { requireView().findViewById(R.id.deleteButton) }
    private val removeButton: View by lazy { requireView().findViewById(R.id.removeButton) }
    /**
     * Built on first access; the log call in onAttach touches it, so it is created as soon as the
     * dialog attaches and a context exists.
     */
    private val adHelper: AdHelper by lazy {
        AdHelper(requireContext())
    }
    
    // Finds a sound by its ID in the local sounds or the community cache.
    private fun findSoundById(soundId: String): Sound {
        // First, try to find the sound among the local sounds managed by SoundManager.
        SoundManager.INSTANCE.combinedSounds.find { it.createId() == soundId }?.let { return it }

        // Otherwise, check the community cache in CommunityViewModel.
        communityViewModel.findSoundById(soundId)?.let {
            return it
        }

        // As a last resort, report to Crashlytics and dismiss, returning the first local sound.
        FirebaseCrashlytics.getInstance().recordException(Exception("Sound with ID $soundId not found in local sounds or community cache."))
        
        // Allows dismissal even after the host's state has been saved; a sound is still returned
        // so the lazy sound property finishes initializing.
        dismissAllowingStateLoss()
        return SoundManager.INSTANCE.sounds.first()
    }

    // Updates the visibility of delete and remove buttons based on the current sound's type.
    // Asset and remote sounds hide the delete button; only remote sounds show the remove button.
    private fun updateButtonVisibility() {
        // Delete is only ever hidden here and never made visible, so its visibility for other
        // sound types is whatever the layout sets.
        if (sound is AssetSound || sound is RemoteSound) {
            deleteButton.visibility = View.GONE
        }
        if (sound is RemoteSound) {
            removeButton.visibility = View.VISIBLE
        } else {
            removeButton.visibility = View.GONE
        }
    }

    private fun bindClickListeners() {
        primaryButton.setOnClickListener { handlePrimaryClick(it) }
        secondaryButton.setOnClickListener { handleSecondaryClick(it) }
        tertiaryButton.setOnClickListener { handleTertiaryClick(it) }
        deleteButton.setOnClickListener { handleDeleteClick(it) }
        removeButton.setOnClickListener { handleRemoveClick(it) }
    }

    private fun handlePrimaryClick(view: View) {
        // Returns silently if the host is not MainActivity; the activity is captured now rather
        // than when the result arrives.
        val rewardedActivity = activity as? MainActivity ?: return
        val dialog = AdDialogFragment.FACTORY.create(getString(R.string.msg_dialog_item_ad_reward_content))
        dialog.show(parentFragmentManager, null)
        // The ad dialog was shown into parentFragmentManager, and this listener is registered
        // through that same manager; it fires once the ad dialog sets the "AdShown" result, and
        // then this dialog closes.
        dialog.setFragmentResultListener("AdShown") { key, result ->
            rewardedActivity.setAsRingtone(sound)
            dismiss()
        }
    }

    private fun handleSecondaryClick(view: View) {
        val dialog = AdDialogFragment.FACTORY.create(getString(R.string.msg_dialog_item_ad_reward_content))
        dialog.show(parentFragmentManager, null)
        dialog.setFragmentResultListener("AdShown") { key, result ->
            val activity = requireActivity() as MainActivity
            activity.setAsNotification(sound)
            dismiss()
        }
    }

    private fun handleTertiaryClick(view: View) {
        // Uses the edit message instead of the reward message that the other two ad buttons show.
        val dialog = AdDialogFragment.FACTORY.create(getString(R.string.msg_dialog_item_ad_edit_content))
        dialog.show(parentFragmentManager, null)
        dialog.setFragmentResultListener("AdShown") { key, result ->
            val activity = requireActivity() as MainActivity
            activity.openSoundWithPermissionCheck(sound)
            dismiss()
        }
    }

    private fun handleDeleteClick(view: View) {
        // No ad step: the sound goes to SoundManager.deleteSound and then to
        // MainActivity.onSoundDeleted before the dialog closes.
        SoundManager.INSTANCE.deleteSound(sound)
        val activity = requireActivity() as MainActivity
        activity.onSoundDeleted(sound) 
        dismiss()
    }

    private fun handleRemoveClick(view: View) {
        val activity = requireActivity() as MainActivity
        activity.removeSoundWithUndo(sound)
        // Dismissal is posted 10 ms later on the current thread's Looper, so removeSoundWithUndo
        // has already returned before the dialog goes away.
        Handler().postDelayed({ dismiss() }, 10)
    }

    private fun handleRootClick(view: View) {
        dismiss()
    }

    // Lifecycle methods
    override fun onAttach(context: Context) {
        super.onAttach(context)
        Log.d("EditSoundItemDialog", adHelper.toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getTheme(): Int {
        return R.style.AppTheme_Dialog_EditSoundItem
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // requestFeature must be called before the window gets content, which has not happened
            // yet at this point; the transparent background lets the layout's own shape show.
            window?.requestFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_edit_sound_item, container, false)?.apply {
            setOnClickListener { handleRootClick(it) }
        }
    }

    private val sound by lazy {
        // The !! throws if the fragment was created without newInstance's "SoundID" argument.
        val soundId = requireArguments().getString("SoundID")!!
        findSoundById(soundId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Visibility is applied first, which also forces the sound lookup before any click
        // listener exists.
        updateButtonVisibility()
        bindClickListeners()
    }
}
