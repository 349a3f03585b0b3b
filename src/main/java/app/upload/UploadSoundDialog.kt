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

import androidx.fragment.app.n_2

import api.ApiClient

import e7.C_2
import e7.x_2
import e7.y_2

import T6.Y_2
import T6.g_2

import sounds.robin.com.soundsfw3.R
import sounds.robin.com.soundsfw3.community.CommunityApiService
import sounds.robin.com.soundsfw3.manager.SoundManager
import sounds.robin.com.soundsfw3.model.FileSound
import sounds.robin.com.soundsfw3.utils.showKeyboard

class UploadSoundDialog: n_2() {

    companion object {

        fun newInstance( sound: FileSound) : UploadSoundDialog {
            val fragment = UploadSoundDialog()
            val args = Bundle()
            // Only the id is stored, so the sound is looked up again from the manager after
            // recreation.
            args.putString("KEY_SOUND", sound.createId() )
            fragment.D1(args)
            return fragment
        }
    }

    private lateinit var sound: FileSound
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

    override fun W1() = R.style.AppTheme_FullscreenDialog

    override fun t0(savedInstanceState: Bundle?) {
        super.t0(savedInstanceState)
        d2(0, 2131952354)
    }

    override fun x0(

        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View? {

        return G().inflate(R.layout.dialog_upload_sound, container, false)

    }


    override fun S0(view: View, savedInstanceState: Bundle?) {
        super.S0(view, savedInstanceState)
        setupListeners()
        populateViews()
        txtInput.showKeyboard()
    }


    override fun X1(savedInstanceState: Bundle?): Dialog {
        val dialog = super.X1(savedInstanceState)
        // The title feature must be requested before the dialog content is set.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }
    private fun findInputView() = y1().findViewById<EditText>(R.id.input)
    private fun findSubtitleView() = y1().findViewById<TextView>(R.id.subtitle)
    private fun findUploadButton() = y1().findViewById<Button>(R.id.button_upload)
    private fun findCancelButton() = y1().findViewById<Button>(R.id.button_cancel)
    private fun findProgressView()  = y1().findViewById<View>( R.id.loader )

    /**
     * The sound is resolved on attach, so the dialog closes before any view uses the lateinit
     * field when the sound is gone.
     */
    override fun q0(context: Context) {
        super.q0(context)

        // Look up the sound named in the arguments; close the dialog if it no longer exists.
        val soundId = t()?.getString("KEY_SOUND")
        // Only file sounds are matched; a null or missing id finds nothing and closes the dialog.
        val sound = SoundManager.getSounds().mapNotNull {
            it as? FileSound
        }.find {
            it.createId() == soundId
        }

        if (sound == null) {
            S1()
            return
        }
        this.sound = sound
    }

    private fun setupListeners() {

        txtInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Whitespace-only text counts as empty, so "  " keeps upload disabled.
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
        // Disabled up front because setText below fires the watcher, which then sets the real
        // state from the sound name.
        btnUpload.isEnabled = false
        txtInput.setText(sound.name)
        txtSubtitle.setText(
            X(R.string.dialog_upload_sound_subtitle).replace(
                "{name}",
                sound.name
            )
        )
    }

    private fun onCancelClicked(view: View?) {
        b5.a_2.a(J5.a_2.a).a(
            "upload_sound_dialog_savedialog_cancel",null)
        T1()
    }


    private fun handleEditorAction(
        v: TextView?,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        // Done on the keyboard uploads even while the upload button is disabled, so blank text can
        // still be sent.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            startUpload()
            return true
        }

        return false
    }


    private fun onUploadClicked(view: View) {
        startUpload()
    }

    /**
     * The loader replaces the upload button while the request runs, which also blocks a second
     * tap.
     */
    private  fun startUpload() {
        progressView.visibility = View.VISIBLE
        btnUpload.visibility = View.GONE
        g_2.d(androidx.lifecycle.s_2.a(this), Y_2.a()) {

            // The request is built on the background dispatcher, and the views are touched only
            // inside the Y_2.c() blocks.
            val file = sound.file
            val requestFile = C_2.a.a(x_2.e.b("image/*"), file)
            val body = y_2.c_2.c.b(
                "file",
                file.name,
                requestFile
            )


            val communityApiService =
                ApiClient.retrofit().b(CommunityApiService::class.java)
            try {


                communityApiService.uploadUserSound(
                    C_2.a.f("monkey", x_2.e.b("text/plain")),
                    C_2.a.f(txtInput.text.trim().toString(), x_2.e.b("text/plain")),
                    body
                )

                // Success closes the dialog back on the main dispatcher.
                g_2.g(Y_2.c()) {

                    S1()

                }

            } catch (e: Exception) {
                // On failure the error is logged and the upload button comes back so the user can
                // retry.
                t5.a_2.a(J5.a_2.a).d(
                    e
                )
                g_2.g(Y_2.c()) {
                    progressView.visibility = View.GONE
                    btnUpload.visibility = View.VISIBLE
                }
            }


        }
    }
}
