/*
 * Shows a dialog in which the user names one stored sound file and uploads it as a multipart
 * request. The sound travels by id: newInstance writes it into the arguments, onAttach matches it
 * against the FileSound entries from SoundManager, and onViewCreated wires the listeners and fills
 * the views only once that has worked. The views are looked up lazily from the fragment's view.
 * Starting an upload swaps the upload button for the progress view and sends the request on the IO
 * dispatcher. On success the dialog closes; on failure the error goes to Crashlytics and the
 * button comes back.
 */
package app.upload

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import app.splash.SoundboardNetwork

import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.firebase.crashlytics.crashlytics

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import sounds.robin.com.soundsfw3.R
import sounds.robin.com.soundsfw3.community.CommunityApiService
import sounds.robin.com.soundsfw3.manager.SoundManager
import sounds.robin.com.soundsfw3.model.FileSound
import sounds.robin.com.soundsfw3.utils.ViewUtils

class UploadSoundDialog: DialogFragment() {

    companion object {

        /**
         * Only the sound's createId() is stored, under "KEY_SOUND". onAttach finds the sound by
         * comparing createId() again, so that id must give the same value in both places.
         */
        fun newInstance( sound: FileSound) : UploadSoundDialog {
            val fragment = UploadSoundDialog()
            val args = Bundle()
            args.putString("KEY_SOUND", sound.createId() )
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var sound: FileSound
    /**
     * Each lazy view calls requireView(), so it must not be read before onCreateView has returned
     * a view. The first lookup is cached for the life of this fragment object.
     */
    val txtInput : EditText by lazy {
        findInputView()
    }
    val  txtSubtitle : TextView by lazy {
        findSubtitleView()
    }
    val  btnUpload : Button by lazy {
        findUploadButton()
    }
    val  btnCancel : Button by lazy {
        findCancelButton()
    }
    val  progressView : View by lazy {
        findProgressView()
    }

    /**
     * DialogFragment builds its dialog with getTheme(), so this style is the one passed to the
     * dialog.
     */
    override fun getTheme() = R.style.AppTheme_FullscreenDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.UploadDialogStyle)
    }

    override fun onCreateView(

        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.dialog_upload_sound, container, false)

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onAttach found no sound and the dismiss it queued is still pending, so nothing is shown.
        if (!this::sound.isInitialized) return
        // The listeners must be set before populateViews, because its setText fires
        // afterTextChanged. For example, with the name "Horn" the trimmed length is 4, so the
        // button that populateViews had just disabled is enabled again.
        setupListeners()
        populateViews()
        ViewUtils.showKeyboard(txtInput)
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature has to be called before the dialog's content is set, so it runs here on
        // the freshly created dialog. The transparent background leaves only the inflated layout
        // visible.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }
    private fun findInputView() = requireView().findViewById<EditText>(R.id.input)
    private fun findSubtitleView() = requireView().findViewById<TextView>(R.id.subtitle)
    private fun findUploadButton() = requireView().findViewById<Button>(R.id.button_upload)
    private fun findCancelButton() = requireView().findViewById<Button>(R.id.button_cancel)
    private fun findProgressView()  = requireView().findViewById<View>( R.id.loader )

    /**
     * The sound is resolved on attach; when it is gone the dialog closes, and onViewCreated leaves
     * the views alone.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Look up the sound named in the arguments; close the dialog if it no longer exists.
        val soundId = arguments?.getString("KEY_SOUND")
        // The safe cast drops every entry that is not a FileSound, so only file-backed sounds can
        // be found.
        val sound = SoundManager.INSTANCE.getCombinedSounds().mapNotNull {
            it as? FileSound
        }.find {
            it.createId() == soundId
        }

        if (sound == null) {
            dismiss()
            return
        }
        this.sound = sound
    }

    private fun setupListeners() {

        txtInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Text that is only whitespace counts as empty, and so does a null Editable: for
                // example, "  " trims to length 0 and disables upload.
                btnUpload.isEnabled = (s?.trim()?.length ?: 0) > 0
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }


            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }


        })
        btnUpload.setOnClickListener(this::onUploadClicked)
        txtInput.setOnEditorActionListener(this::handleEditorAction)
        btnCancel.setOnClickListener(this::onCancelClicked)
    }

    private fun populateViews() {
        btnUpload.isEnabled = false
        txtInput.setText(sound.name)
        txtSubtitle.setText(
            getString(R.string.dialog_upload_sound_subtitle).replace(
                "{name}",
                sound.name
            )
        )
    }

    private fun onCancelClicked(view: View?) {
        Firebase.analytics.logEvent(
            "upload_sound_dialog_savedialog_cancel",null)
        // Allowing state loss keeps the dismissal from throwing if it runs after the fragment's
        // state has been saved.
        dismissAllowingStateLoss()
    }


    private fun handleEditorAction(
        v: TextView?,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        // Done on the keyboard uploads only while the upload button is enabled and shown, so blank
        // text is not sent and a running upload is not started again.
        if (actionId == EditorInfo.IME_ACTION_DONE && btnUpload.isEnabled && btnUpload.visibility == View.VISIBLE) {
            startUpload()
            // Returning true consumes the Done action, so the editor's default handling for it
            // does not also run.
            return true
        }

        return false
    }


    private fun onUploadClicked(view: View) {
        startUpload()
    }

    private  fun startUpload() {
        progressView.visibility = View.VISIBLE
        // The button stays gone until the failure branch shows it again; on success the dialog is
        // dismissed instead.
        btnUpload.visibility = View.GONE
        // Because the coroutine uses lifecycleScope, it is cancelled when the fragment is
        // destroyed, and then neither Main block runs.
        lifecycleScope.launch(Dispatchers.IO) {

            // The request is built on the background dispatcher, and the views are touched only
            // inside the Dispatchers.Main blocks.
            val file = sound.file
            val requestFile = file.asRequestBody("image/*".toMediaType())
            // The file goes in the form part "file", and the file's own name is sent as its
            // filename.
            val body = MultipartBody.Part.createFormData(
                "file",
                file.name,
                requestFile
            )


            val communityApiService =
                SoundboardNetwork.getRetrofit().create(CommunityApiService::class.java)
            try {


                // The second part is the trimmed input text, so "  Horn " is sent as "Horn".
                communityApiService.uploadUserSound(
                    "monkey".toRequestBody("text/plain".toMediaType()),
                    txtInput.text.trim().toString().toRequestBody("text/plain".toMediaType()),
                    body
                )

                withContext(Dispatchers.Main) {

                    // dismiss touches the fragment manager, so it has to run on the main thread.
                    dismiss()

                }

            } catch (e: Exception) {
                Firebase.crashlytics.recordException(
                    e
                )
                // Restoring the button lets the user try again with the text still in place.
                withContext(Dispatchers.Main) {
                    progressView.visibility = View.GONE
                    btnUpload.visibility = View.VISIBLE
                }
            }


        }
    }
}
