/*
 * Asks the user for a name and saves the current recording as a new sound. Views are found lazily
 * in the inflated layout, so they can only be touched after onCreateView. onViewCreated wires the
 * listeners, disables Save and opens the keyboard. Saving takes the temp file and trim bounds from
 * CreateSoundViewModel and passes them to SoundManager on a background coroutine. On success it
 * calls listener and dismisses on the main thread. On failure it records the exception in
 * Crashlytics and dismisses without calling listener.
 */
package sounds.robin.com.soundsfw3.create

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.firebase.crashlytics.crashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sounds.robin.com.soundsfw3.R
import sounds.robin.com.soundsfw3.manager.SoundManager
import sounds.robin.com.soundsfw3.utils.ViewUtils

class CreateSoundDialog : DialogFragment() {

    /**
     * Invoked on the main thread, and only after trimAndAddSound returns without throwing.
     */
    var listener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.MyDialogStyle)
    }

    override fun getTheme(): Int {
        return R.style.DarkPrivacyDialog
    }

    /**
     * Calling requireView() before the view exists throws IllegalStateException. After the first
     * access the result is cached.
     */
    val txtInput by lazy {
        requireView().findViewById<EditText>(R.id.editText)
    }

    val saveButton by lazy {
        requireView().findViewById<Button>(R.id.save)
    }

    val cancelButton by lazy {
        requireView().findViewById<Button>(R.id.cancel)
    }

    val progressView by lazy {
        requireView().findViewById<View>(R.id.progress)
    }

    /**
     * Supplies tempAudioFile, startProgress and endProgress to saveSound.
     */
    private val recorder by lazy {
        CreateSoundViewModel.getInstance(requireContext().applicationContext)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return layoutInflater.inflate(R.layout.create_sound_setname_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        // The TextWatcher fires only when the text changes, so the initially empty field needs
        // Save disabled explicitly.
        disableSaveButton()
        ViewUtils.showKeyboard(txtInput)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.requestFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    private fun disableSaveButton() {
        saveButton.isEnabled = false
    }

    private fun setupListeners() {
        txtInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int,) = Unit
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int,) = Unit
            override fun afterTextChanged(p0: Editable?) {
                // Blank input counts as empty. For example, "  " trims to length 0 and disables
                // Save, while " a " trims to length 1 and enables it.
                saveButton.isEnabled = (p0?.trim()?.length ?: 0) > 0
            }
        })

        saveButton.setOnClickListener {
            saveSound()
        }

        // The keyboard's Done key saves only when Save is enabled, so a blank name cannot be
        // submitted this way. Returning true consumes the action.
        txtInput.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE && saveButton.isEnabled) {
                saveSound()
                true
            } else {
                false
            }
        }

        cancelButton.setOnClickListener {
            Firebase.analytics.logEvent("create_sound_dialog_savedialog_cancel", null)
            dismiss()
        }
    }

    private fun saveSound() {
        // Replacing the button with the progress view stops Save from being tapped again while the
        // save runs.
        progressView.isVisible = true
        saveButton.isVisible = false

        CoroutineScope(Dispatchers.Default).launch {
            try {
                val tempFile = recorder.tempAudioFile
                // If tempAudioFile is null, the !! throws NullPointerException. The catch below
                // handles it.
                SoundManager.INSTANCE.trimAndAddSound(tempFile!!, SoundManager.INSTANCE.toDisplayName(txtInput.text.toString().trim()), recorder.startProgress, recorder.endProgress)
                withContext(Dispatchers.Main) {
                    listener?.invoke()
                    dismiss()
                }
                // Logged only after the main-thread block has run listener and dismiss.
                Firebase.analytics.logEvent("create_sound_dialog_saved_custom", null)
            } catch (e: Exception) {
                // Catches any Exception from reading the file or saving. The dialog closes either
                // way.
                Firebase.crashlytics.recordException(e)
                withContext(Dispatchers.Main) {
                    dismiss()
                }
            }
        }
    }

}
