/*
 * Runs one prompt-to-sound flow inside a modal sheet. onViewCreated binds the views, resets the
 * input, wires the listeners and shows INPUT. Generate validates the trimmed prompt and hands it
 * to generateSound, which stores it in lastPrompt, switches to LOADING and calls the view model in
 * lifecycleScope. showState is the only writer of currentState and the only place the four layouts
 * are toggled, and the loading-message coroutine reads currentState to know when to stop. Success
 * shows the stored prompt and dismisses after two seconds; failure shows the exception text, and
 * Retry returns to INPUT with the typed text kept.
 */
package sounds.robin.com.soundsfw3.community

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import sounds.robin.com.soundsfw3.MainActivity
import sounds.robin.com.soundsfw3.R

/**
 * Bottom sheet dialog fragment that lets the user generate a sound effect from a text prompt.
 * It uses the activity-scoped CommunityViewModel for the generation and offers suggestion chips
 * for quick prompts. It switches between input, loading, success and error states.
 */
class CommunityGenerateBottomSheet : BottomSheetDialogFragment() {

    /**
     * activityViewModels gives this sheet the CommunityViewModel held by the hosting activity, so
     * the instance is shared with the activity rather than created and dropped with the sheet.
     */
    private val viewModel: CommunityViewModel by activityViewModels()

    /**
     * Only one of these four layouts is visible at a time: showState hides all of them, then shows
     * the one for the new state. Like the other lateinit views, they are assigned in bindViews,
     * and reading them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var layoutInputState: View
    private lateinit var layoutLoadingState: View
    private lateinit var layoutSuccessState: View
    private lateinit var layoutErrorState: View
    private lateinit var editTextPrompt: TextInputEditText
    private lateinit var inputLayoutPrompt: TextInputLayout
    private lateinit var btnGenerate: com.google.android.material.button.MaterialButton
    private lateinit var chipGroup: ChipGroup
    /**
     * Declared as View, so callers cast with as? TextView; if the id resolves to a non-TextView,
     * the text update is silently skipped.
     */
    private lateinit var txtGeneratingMessage: View
    private lateinit var txtSoundCreated: View
    private lateinit var txtPreviewPrompt: View
    private lateinit var btnPlayPreview: com.google.android.material.button.MaterialButton
    private lateinit var btnDone: com.google.android.material.button.MaterialButton
    private lateinit var txtErrorMessage: View
    private lateinit var btnRetry: com.google.android.material.button.MaterialButton

    /**
     * Written only by showState; the loading-message loop reads it to stop once the sheet leaves
     * LOADING.
     */
    private var currentState: GenerateState = GenerateState.INPUT

    override fun getTheme(): Int = R.style.Theme_Transparent

    /**
     * Expanding at once with skipCollapsed means a downward drag dismisses instead of stopping at
     * a peek height; the show listener repeats this once the sheet is laid out.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            (this as BottomSheetDialog).behavior.apply {
                state = BottomSheetBehavior.STATE_EXPANDED
                skipCollapsed = true
            }
            setOnShowListener { onSheetShown(it) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bottom_sheet_community_generate, container, false)
    }

    /**
     * bindViews must run first because every later call touches the lateinit views;
     * resetInputState leaves Generate disabled until the text passes validation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)
        resetInputState()
        setupListeners()
        showState(GenerateState.INPUT)
    }

    private fun bindViews(view: View) {
        layoutInputState = view.findViewById(R.id.layoutInputState)
        layoutLoadingState = view.findViewById(R.id.layoutLoadingState)
        layoutSuccessState = view.findViewById(R.id.layoutSuccessState)
        layoutErrorState = view.findViewById(R.id.layoutErrorState)
        editTextPrompt = view.findViewById(R.id.editTextPrompt)
        inputLayoutPrompt = view.findViewById(R.id.inputLayoutPrompt)
        btnGenerate = view.findViewById(R.id.btnGenerate)
        chipGroup = view.findViewById(R.id.chipGroup)
        txtGeneratingMessage = view.findViewById(R.id.txtGeneratingMessage)
        txtSoundCreated = view.findViewById(R.id.txtSoundCreated)
        txtPreviewPrompt = view.findViewById(R.id.txtPreviewPrompt)
        btnPlayPreview = view.findViewById(R.id.btnPlayPreview)
        btnDone = view.findViewById(R.id.btnDone)
        txtErrorMessage = view.findViewById(R.id.txtErrorMessage)
        btnRetry = view.findViewById(R.id.btnRetry)
    }

    private fun setupListeners() {
        editTextPrompt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            // Runs on every keystroke, so the button tracks validity live. A one-word prompt makes
            // validatePrompt set the hint as an error; a blank prompt returns false without
            // touching the error, so any earlier error text stays until a valid prompt clears it.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val isValid = validatePrompt(s?.toString())
                btnGenerate.isEnabled = isValid
                if (isValid) {
                    inputLayoutPrompt.error = null
                }
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })

        // Validation is repeated on the trimmed text at click time before anything is submitted.
        btnGenerate.setOnClickListener {
            val prompt = editTextPrompt.text?.trim().toString()
            if (validatePrompt(prompt)) {
                generateSound(prompt)
            }
        }

        // Retry only switches layouts; the prompt and the Generate button's enabled state are left
        // as they were.
        btnRetry.setOnClickListener {
            showState(GenerateState.INPUT)
        }

        btnDone.setOnClickListener {
            dismiss()
        }

        btnPlayPreview.setOnClickListener {
            showSnackbar("Preview coming soon!")
        }
    }

    /**
     * Generate starts disabled because the TextWatcher only fires on a text change, and the field
     * starts empty.
     */
    private fun resetInputState() {
        btnGenerate.isEnabled = false
        editTextPrompt.requestFocus()
        populateChips()
    }

    /**
     * removeAllViews keeps repeated calls from stacking duplicate chips. Tapping a chip replaces
     * the field text, which fires the TextWatcher, so Generate is enabled when the chip text has
     * at least two words. setSelection puts the cursor after the inserted text.
     */
    private fun populateChips() {
        val prompts = buildSuggestions(getString(R.string.community_generate_suggestion_prompt))

        chipGroup.removeAllViews()
        prompts.forEach { prompt ->
            val chip = Chip(requireContext()).apply {
                text = prompt
                isClickable = true
                isCheckable = false
                setChipBackgroundColorResource(R.color.md_theme_light_primaryContainer)
                setTextColor(requireContext().getColor(R.color.md_theme_dark_onPrimaryContainer))
                chipStrokeWidth = resources.getDimension(R.dimen.chip_stroke_width)
                setChipStrokeColorResource(R.color.community_card_stroke)
                setOnClickListener {
                    editTextPrompt.setText(prompt)
                    editTextPrompt.setSelection(prompt.length)
                }
            }
            chipGroup.addView(chip)
        }
    }

    /**
     * The trimmed resource prompt, minus one trailing period, comes first, followed by the first
     * keyword group whose case-insensitive substring matches, so branch order decides ties. For
     * example, "Car alarm." gives the base "Car alarm" and matches the traffic branch before the
     * siren branch. After take(4), the result is Car alarm, Car horn beep, Traffic jam, Engine
     * revving.
     */
    private fun buildSuggestions(prompt: String): List<String> {
        val suggestions = mutableListOf<String>()
        val baseSuggestion = prompt.trim().removeSuffix(".")

        if (baseSuggestion.isNotBlank()) {
            suggestions.add(baseSuggestion)
        }

        when {
            prompt.contains("chuckle", true) || prompt.contains("giggle", true) -> {
                suggestions.add("Hearty chuckle")
                suggestions.add("Quick giggle")
                suggestions.add("Evil laugh")
                suggestions.add("Baby giggling")
            }

            prompt.contains("clapping", true) || prompt.contains("cheering", true) -> {
                suggestions.add("Loud clapping")
                suggestions.add("Crowd cheering")
                suggestions.add("Single clap")
                suggestions.add("Standing ovation")
            }

            prompt.contains("traffic", true) || prompt.contains("car", true) -> {
                suggestions.add("Car horn beep")
                suggestions.add("Traffic jam")
                suggestions.add("Engine revving")
                suggestions.add("Tire screech")
            }

            prompt.contains("siren", true) || prompt.contains("alarm", true) -> {
                suggestions.add("Police siren")
                suggestions.add("Fire alarm")
                suggestions.add("Ambulance siren")
                suggestions.add("Emergency alert")
            }

            prompt.contains("snor", true) || prompt.contains("sleep", true) -> {
                suggestions.add("Deep snoring")
                suggestions.add("Soft snoring")
                suggestions.add("Rhythmic snore")
                suggestions.add("Sleep breathing")
            }

            prompt.contains("grunt", true) || prompt.contains("snort", true) -> {
                suggestions.add("Pig snorting")
                suggestions.add("Happy grunting")
                suggestions.add("Mud sounds")
                suggestions.add("Farm animal noise")
            }

            prompt.contains("donkey", true) || prompt.contains("bray", true) -> {
                suggestions.add("Donkey braying")
                suggestions.add("Loud hee-haw")
                suggestions.add("Soft bray")
                suggestions.add("Donkey call")
            }

            prompt.contains("wild", true) || prompt.contains("west", true) -> {
                suggestions.add("Cowboy whistle")
                suggestions.add("Saloon doors")
                suggestions.add("Horse galloping")
                suggestions.add("Gun holster")
            }

            else -> {
                suggestions.add("Short sound effect")
                suggestions.add("Ambient noise")
                suggestions.add("Alert sound")
                suggestions.add("Notification tone")
            }
        }

        // With a non-blank base, four entries are kept, so the last keyword suggestion is dropped;
        // a blank base keeps all four keyword suggestions.
        return suggestions.take(4)
    }

    /**
     * The message appears as a snackbar through MainActivity; under any other activity, nothing is
     * shown.
     */
    private fun showSnackbar(message: String) {
        (activity as? MainActivity)?.showSnackbarWithDefaults(message, Snackbar.LENGTH_SHORT)
    }

    /**
     * Each message stays for two seconds, and the state is checked before each one. Once the state
     * changes, the remaining messages are skipped without delay. With the three-second minimum,
     * usually only the first two are seen.
     */
    private fun startLoadingMessages() {
        val messages = listOf(
            "Analyzing your prompt...",
            "Crafting the perfect sound...",
            "Adding some magic touches...",
            "Almost there...",
            "Finalizing your creation..."
        )

        lifecycleScope.launch {
            messages.forEach { message ->
                if (currentState == GenerateState.LOADING) {
                    (txtGeneratingMessage as? TextView)?.text = message
                    delay(2000)
                }
            }
        }
    }

    /**
     * The single entry point for state changes, so currentState and the visible layout never
     * disagree.
     */
    private fun showState(state: GenerateState) {
        currentState = state

        layoutInputState.visibility = View.GONE
        layoutLoadingState.visibility = View.GONE
        layoutSuccessState.visibility = View.GONE
        layoutErrorState.visibility = View.GONE

        when (state) {
            GenerateState.INPUT -> {
                layoutInputState.visibility = View.VISIBLE
                editTextPrompt.requestFocus()
            }

            GenerateState.LOADING -> {
                layoutLoadingState.visibility = View.VISIBLE
                startLoadingMessages()
            }

            // Shows the prompt that generateSound stored, or a fixed fallback if none was stored.
            GenerateState.SUCCESS -> {
                layoutSuccessState.visibility = View.VISIBLE
                (txtPreviewPrompt as? TextView)?.text = lastPrompt ?: "Your new sound"
                (txtSoundCreated as? TextView)?.text = getString(R.string.community_generate_success_message)
            }

            GenerateState.ERROR -> {
                layoutErrorState.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Set in generateSound before LOADING so the SUCCESS layout can echo it.
     */
    private var lastPrompt: String? = null

    /**
     * Splits on single spaces only, so "rain" gives one word and sets the hint as an error, while
     * "heavy rain" passes. Repeated spaces count as extra empty words, so "a  b" splits into three
     * parts and passes. Besides returning a result, it writes the error on inputLayoutPrompt.
     */
    private fun validatePrompt(prompt: String?): Boolean {
        if (prompt.isNullOrBlank()) return false

        val words = prompt.trim().split(" ")
        if (words.size < 2) {
            inputLayoutPrompt.error = getString(R.string.community_generate_hint)
            return false
        }

        return true
    }

    /**
     * Without MainActivity, the method logs and returns before lastPrompt or the state changes, so
     * the sheet stays on INPUT.
     */
    private fun generateSound(prompt: String) {
        if (activity !is MainActivity) {
            Log.e("CommunityGenerateBottomSheet", "Activity is null")
            return
        }

        lastPrompt = prompt

        showState(GenerateState.LOADING)

        lifecycleScope.launch {
            try {
                // Keeps the loading layout up for at least three seconds. If the two calls take
                // 1200 ms, the remaining delay is 1800 ms; if they take 3000 ms or more, there is
                // no extra delay.
                val startTime = System.currentTimeMillis()

                // Create the sound
                viewModel.createSound("monkey", prompt)

                // Refresh the list
                viewModel.refreshPopularSounds()

                // Ensure loading shows for at least 3 seconds
                val elapsed = System.currentTimeMillis() - startTime
                if (elapsed < 3000) {
                    delay(3000 - elapsed)
                }

                showState(GenerateState.SUCCESS)

                // Auto-dismiss after 2 seconds
                lifecycleScope.launch {
                    delay(2000)
                    dismiss()
                }

            } catch (e: Exception) {
                // The error text is written before showState, so the error layout appears with the
                // message already set; the string resource is used when the exception has no
                // localized message.
                Log.e("CommunityGenerateBottomSheet", "Failed to generate sound", e)
                (txtErrorMessage as? TextView)?.text = e.localizedMessage ?: getString(R.string.community_generate_error_message)
                showState(GenerateState.ERROR)
            }
        }
    }

    /**
     * Finds the Material sheet container by its library id and repeats the expand settings on it.
     * After the next layout pass, peekHeight is set to the sheet's measured height, so the
     * collapsed and expanded heights match. The listener removes itself, so this runs once per
     * show.
     */
    private fun onSheetShown(dialogInterface: DialogInterface) {
        val bottomSheetDialog = dialogInterface as BottomSheetDialog
        val bottomSheet =
            bottomSheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
        bottomSheet?.let { sheet ->
            val behavior = BottomSheetBehavior.from(sheet)
            behavior.apply {
                state = BottomSheetBehavior.STATE_EXPANDED
                skipCollapsed = true
                isDraggable = true

                sheet.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        sheet.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        val height = sheet.height
                        peekHeight = height
                        state = BottomSheetBehavior.STATE_EXPANDED
                    }
                })
            }
        }
    }

    /**
     * Drives which of the four layouts showState makes visible.
     */
    private enum class GenerateState {
        INPUT,
        LOADING,
        SUCCESS,
        ERROR
    }

    companion object {
        /**
         * Takes no arguments; the sheet's state comes from the shared view model and the user's
         * input.
         */
        fun newInstance() = CommunityGenerateBottomSheet()
    }
}
