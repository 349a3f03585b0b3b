/*
 * Runs a screen for recording or importing a sound, backed by a shared CreateSoundViewModel. On
 * creation it checks the microphone permission, then binds the click handlers. Once the permission
 * is granted, startRecording subscribes the views to the model's flows in lifecycleScope:
 * amplitudes paired with recording state, the timer, and three button states. Permission requests
 * go through requestPermissionsWithListener, which stores a listener that
 * onRequestPermissionsResult runs when request code 3 comes back fully granted. When the model
 * asks to save, a CreateSoundDialog opens, and its callback finishes the activity.
 */
package sounds.robin.com.soundsfw3.create

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import ui.applyButtonState
import java.io.File

class CreateSoundDialogActivity : AppCompatActivity() {

    private val logTag = "CreateSoundDialogFrag"

    private val dialogMode = 1


    /**
     * The views are looked up lazily because findViewById only finds them after setContentView in
     * onCreate, so none may be touched before that.
     */
    private val primaryButton: MaterialButton by lazy { findPrimaryButton(this) }
    private val middleButton: MaterialButton by lazy { findMiddleButton(this) }
    private val trailingButton: MaterialButton by lazy { findTrailingButton(this) }

    private val recordToggle: View by lazy { findRecordToggle(this) }

    private val visualizer: View by lazy { findVisualizer(this) }

    private val progressContainer: View by lazy { findProgressContainer(this) }

    private val progressView: SoundProgressView by lazy { findProgressView(this) }

    private val toolbar: MaterialToolbar by lazy { findToolbar(this) }
    private val timerText: TextView by lazy { findTimerText(this) }

    /**
     * The model is obtained from getInstance with the application context and is cleared again in
     * onDestroy.
     */
    private val recorder: CreateSoundViewModel by lazy { createRecorder(this) }

    private var permissionListener: DialogInterface.OnClickListener? = null

    private fun hasRecordPermissions(): Boolean {
        // Returns true only when every entry in recordPermissions is granted; that array holds
        // just RECORD_AUDIO.
        return recordPermissions
            .map { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }
            .all { it }
    }

    private fun pickAudioFile() {
        pickAudioLauncher.launch(arrayOf("audio/*"))
    }

    /**
     * This is registered as a property initializer because result launchers must be registered
     * before the activity starts. If the user cancels the picker, the uri is null and
     * handlePickedUri ignores it.
     */
    private val pickAudioLauncher =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            handlePickedUri(this, uri)
        }

    private val recordPermissions = arrayOf(
        Manifest.permission.RECORD_AUDIO
    )

    private fun startRecording() {
        recorder.reset()

        // combine emits a new pair whenever either flow emits, once both have a value. So the
        // waveform is redrawn when recording starts or stops, even if the amplitudes are
        // unchanged.
        recorder.amplitudeFlow.combine(recorder.recordingState) { amplitude, recording ->
            amplitude to recording
        }.onEach { (amplitudes, isRecording) ->
            progressView.setAmplitudes(
                SoundProgressView.Progress(amplitudes),
                isRecording
            )

            // INVISIBLE hides an empty waveform but keeps its layout space, so the surrounding
            // views do not shift.
            if (amplitudes.isEmpty()) {
                progressContainer.visibility = View.INVISIBLE
            } else {
                progressContainer.visibility = View.VISIBLE
            }

        }.launchIn(lifecycleScope)

        recorder.timerFlow.onEach { timeInMillis ->
            val ms = String.format("%02d", (timeInMillis % 1000) / 10)
            val sec = String.format("%02d", (timeInMillis / 1000) % 60)
            val min = String.format("%02d", timeInMillis / 1000 / 60)
            timerText.text = "$min.$sec.$ms"
        }.launchIn(lifecycleScope)


        recorder.defaultButtonStateFlow.onEach { state ->
            primaryButton.applyButtonState(state)
        }.launchIn(lifecycleScope)

        recorder.resumeButtonStateFlow.onEach { state ->
            Log.d(logTag, "Middle button is $state")
            middleButton.applyButtonState(state)
        }.launchIn(lifecycleScope)

        recorder.rewindButtonStateFlow.onEach { state ->
            trailingButton.applyButtonState(state)
        }.launchIn(lifecycleScope)

        recorder.setSaveRequestListener { file ->
            onSaveRequested(this, file)
        }

    }

    private fun bindClickListeners() {
        // Tapping the visualizer only acts when the permission is missing. Toolbar taps close the
        // activity, and recordToggle opens the audio picker.
        visualizer.setOnClickListener { view ->
            onRecordClicked(this, view)
        }

        toolbar.setOnClickListener { view ->
            onCloseClicked(this, view)
        }

        recordToggle.setOnClickListener { view ->
            onPickClicked(this, view)
        }
    }

    private fun ensurePermissionThenRecord() {
        if (!hasRecordPermissions()) {
            // The stored listener runs only after a full grant and then starts recording. After a
            // denial nothing records until the visualizer is tapped and the request is made again.
            requestPermissionsWithListener(recordPermissions) { dialog, which ->
                onPermissionDialogConfirmed(this, dialog, which)
            }
        } else {
            startRecording()
        }
    }

    fun requestPermissionsWithListener(
        permissions: Array<String>,
        listener: DialogInterface.OnClickListener
    ) {
        permissionListener = listener
        // Request code 3 must match the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions, 3)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(sounds.robin.com.soundsfw3.R.layout.dialog_create_sound)
        ensurePermissionThenRecord()
        bindClickListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with getInstance in createRecorder. The shared model is cleared whenever this
        // activity is destroyed, including on configuration changes.
        CreateSoundViewModel.clearInstance()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 3) {
            // An empty result, as when the request is cancelled, grants nothing.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                // No dialog was shown, so the listener gets a null dialog and which 0.
                // onPermissionDialogConfirmed ignores both and starts recording.
                permissionListener?.onClick(null, 0)
            }
        }
    }


    companion object {

        private fun handlePickedUri(activity: CreateSoundDialogActivity, uri: Uri?) {
            if (uri != null) {
                activity.recorder.importAudioFile(uri)
            }
        }

        private fun findPrimaryButton(activity: CreateSoundDialogActivity): MaterialButton = activity.findViewById<MaterialButton>(sounds.robin.com.soundsfw3.R.id.defaultButton)
        private fun findMiddleButton(activity: CreateSoundDialogActivity): MaterialButton = activity.findViewById<MaterialButton>(sounds.robin.com.soundsfw3.R.id.resumeButton)
        private fun findTrailingButton(activity: CreateSoundDialogActivity): MaterialButton = activity.findViewById<MaterialButton>(sounds.robin.com.soundsfw3.R.id.rewindButton)
        private fun findRecordToggle(activity: CreateSoundDialogActivity): View = activity.findViewById<View>(sounds.robin.com.soundsfw3.R.id.recordToggle)
        private fun findVisualizer(activity: CreateSoundDialogActivity): View = activity.findViewById<View>(sounds.robin.com.soundsfw3.R.id.visualizer)
        private fun findProgressContainer(activity: CreateSoundDialogActivity): View = activity.findViewById<View>(sounds.robin.com.soundsfw3.R.id.progressContainer)
        private fun findProgressView(activity: CreateSoundDialogActivity): SoundProgressView = activity.findViewById<SoundProgressView>(sounds.robin.com.soundsfw3.R.id.progressView)
        private fun findToolbar(activity: CreateSoundDialogActivity): MaterialToolbar = activity.findViewById<MaterialToolbar>(sounds.robin.com.soundsfw3.R.id.toolbar)
        private fun findTimerText(activity: CreateSoundDialogActivity): TextView = activity.findViewById<TextView>(sounds.robin.com.soundsfw3.R.id.timerText)
        private fun createRecorder(activity: CreateSoundDialogActivity): CreateSoundViewModel = CreateSoundViewModel.getInstance(activity.applicationContext)
        private fun onSaveRequested(activity: CreateSoundDialogActivity, file: File) {
            Firebase.analytics.logEvent("create_sound_dialog_btn_save", null)
            // The listener is assigned after show. When the dialog later calls it, this activity
            // finishes.
            CreateSoundDialog().apply {
                show(activity.supportFragmentManager, null)
            }.listener = {
                closeAfterSave(activity)
            }
        }

        private fun closeAfterSave(activity: CreateSoundDialogActivity) {
            activity.finish()
        }

        private fun onRecordClicked(activity: CreateSoundDialogActivity, view: View) {
            if (activity.hasRecordPermissions()) {
                Log.d(activity.logTag, "Has recording permissions, toggle record")
            } else {
                Log.d(activity.logTag, "Has no cording permissions, asking.")
                activity.ensurePermissionThenRecord()
            }
        }

        private fun onCloseClicked(activity: CreateSoundDialogActivity, view: View) {
            activity.finish()
        }

        private fun onPickClicked(activity: CreateSoundDialogActivity, view: View) {
            activity.pickAudioFile()
        }

        private fun onPermissionDialogConfirmed(activity: CreateSoundDialogActivity, dialog: DialogInterface?, which: Int) {
            activity.startRecording()
        }
    }
}
