/*
 * Edits one MIDI pad's name, color and sound in a dialog, then reports the result to a listener.
 * newInstance packs a pad into arguments, onCreate reads them back into the selection fields and
 * resolves the sound through SoundResolver, and onSaveInstanceState rebuilds the same bundle from
 * the current picks so that a recreated dialog restores itself the same way. onCreateDialog
 * inflates the layout, binds views first because every setup step uses those lateinit fields, and
 * then fills the color grid and sound lists from the shared selection fields. Each pick updates a
 * field and rebuilds its list, and Save, Clear or Cancel closes the dialog.
 */
package pad.editor

import app.midi.pad.MidiPadConfiguration
import resolver.SoundResolver
import adapter.PadAdapter as ItemAdapter

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText

import sounds.robin.com.soundsfw3.R
import sounds.robin.com.soundsfw3.manager.SoundManager
import sounds.robin.com.soundsfw3.model.ColorItem
import sounds.robin.com.soundsfw3.model.Sound
import sounds.robin.com.soundsfw3.model.SoundItemModel

class PadEditorDialog : DialogFragment() {

    private lateinit var etPadName: TextInputEditText
    private lateinit var rvColors: RecyclerView
    private lateinit var rvBuiltinSounds: RecyclerView
    private lateinit var rvLibrarySounds: RecyclerView
    private lateinit var btnSave: MaterialButton
    private lateinit var btnCancel: MaterialButton
    private lateinit var btnClear: MaterialButton

    private lateinit var headerColor: LinearLayout
    private lateinit var ivColorExpand: ImageView
    private lateinit var headerSound: LinearLayout
    private lateinit var ivSoundExpand: ImageView
    private lateinit var contentSound: LinearLayout
    private lateinit var headerBuiltin: LinearLayout
    private lateinit var ivBuiltinExpand: ImageView
    private lateinit var headerLibrary: LinearLayout
    private lateinit var ivLibraryExpand: ImageView

    private lateinit var colorAdapter: ItemAdapter
    private lateinit var builtinSoundAdapter: ItemAdapter
    private lateinit var librarySoundAdapter: ItemAdapter

    /**
     * Stays 0 until onCreate reads "pad_id" from the saved state or the arguments.
     */
    private var padId: Int = 0
    /**
     * Save and onSaveInstanceState read this with !!, so they rely on onCreate having set it from
     * one of the two bundles.
     */
    private var selectedColor: Int? = null
    /**
     * Rows are marked selected by equality against each Sound from SoundManager, so a resolved
     * sound that equals none of them highlights no row.
     */
    private var selectedSound: Sound? = null
    /**
     * Prefills the name field once. A sound pick overwrites it with the sound's name, but Save
     * reads the text field, so this value only reaches the saved state.
     */
    private var padLabel: String? = null
    private var callback: OnPadChangedListener? = null

    /**
     * These three lists are reused: each refresh clears and refills them before handing them to
     * the adapter.
     */
    private val colorItems = ArrayList<ColorItem>()
    private val builtinSoundItems = ArrayList<SoundItemModel>()
    private val librarySoundItems = ArrayList<SoundItemModel>()

    private val soundResolver = SoundResolver()

    companion object {
        // With 16 palette colors, 8 columns give two full rows.
        private const val GRID_COLUMNS = 8

        // With a null pad only "pad_id" is stored, so onCreate finds no sound and a missing color,
        // and it picks a random palette color.
        fun newInstance(padId: Int, pad: MidiPadConfiguration?): PadEditorDialog {
            return PadEditorDialog().apply {
                arguments = Bundle().apply {
                    putInt("pad_id", padId)
                    if (pad != null) {
                        putString("sound_id", pad.soundId)
                        // The enum is stored by name; onCreate parses it back with valueOf.
                        putString("sound_type", pad.soundType?.name)
                        putString("pad_label", pad.padLabel)
                        putInt("pad_color", pad.padColor)
                    }
                }
            }
        }
    }

    /**
     * Sixteen colors. The selected color is matched by exact Int equality, so a stored color
     * outside this list marks no swatch.
     */
    private val PALETTE_COLORS = intArrayOf(
        Color.parseColor("#FF5722"), Color.parseColor("#FF9800"), Color.parseColor("#FFC107"), Color.parseColor("#FFEB3B"),
        Color.parseColor("#8BC34A"), Color.parseColor("#4CAF50"), Color.parseColor("#00BCD4"), Color.parseColor("#03A9F4"),
        Color.parseColor("#2196F3"), Color.parseColor("#3F51B5"), Color.parseColor("#9C27B0"), Color.parseColor("#E91E63"),
        Color.parseColor("#607D8B"), Color.parseColor("#795548"), Color.parseColor("#9E9E9E"), Color.parseColor("#424242")
    )

    /**
     * Receives the pad to store. Save may pass null, and Clear passes
     * MidiPadConfiguration.createDefault(padId).
     */
    interface OnPadChangedListener {
        fun onPadChanged(padId: Int, pad: MidiPadConfiguration?)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment or else a hosting activity that implements the listener gets results;
        // otherwise Save and Clear just close the dialog.
        callback = (parentFragment as? OnPadChangedListener) ?: (activity as? OnPadChangedListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the picks that onSaveInstanceState stored stand in for the arguments.
        (savedInstanceState ?: arguments)?.let {
            padId = it.getInt("pad_id")
            val soundId = it.getString("sound_id")
            val soundTypeName = it.getString("sound_type")
            if (soundId != null && soundTypeName != null) {
                // An unknown enum name becomes null, so the pad opens with no sound instead of
                // throwing.
                val soundType = try {
                    MidiPadConfiguration.SoundType.valueOf(soundTypeName)
                } catch (e: IllegalArgumentException) { null }
                if (soundType != null) {
                    // Only padId, soundId and soundType come from the bundle. The rest are fixed
                    // values, and this object is used only to look up the Sound.
                    val pad = MidiPadConfiguration(padId, soundId, soundType, null, MidiPadConfiguration.getDefaultColor(), 1f, false, MidiPadConfiguration.TriggerMode.GATE)
                    selectedSound = soundResolver.resolveSound(pad)
                }
            }
            padLabel = it.getString("pad_label")
            // For example, newInstance(3, null) stores no "pad_color", so this yields the default
            // color and, with no soundId, the branch below picks a random palette color.
            val incomingColor = it.getInt("pad_color", MidiPadConfiguration.getDefaultColor())
            // A new, empty pad gets a random palette color
            selectedColor = if (soundId == null && incomingColor == MidiPadConfiguration.getDefaultColor()) {
                PALETTE_COLORS.random()
            } else {
                incomingColor
            }
        }
    }

    /**
     * Reuses newInstance so that the saved keys match the argument keys exactly, and onCreate
     * needs no separate restore path.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The label saved is padLabel, not the edited text in the name field.
        val pad = MidiPadConfiguration(padId, null, null, padLabel, selectedColor!!, 1f, false, MidiPadConfiguration.TriggerMode.GATE)
        // With no sound picked the pad keeps a null soundId and soundType, so no sound keys are
        // written and none is restored.
        outState.putAll(newInstance(padId, selectedSound?.let { soundResolver.applySound(padId, it, pad) } ?: pad).requireArguments())
    }

    /**
     * bindViews must run before the setup calls, and populateFields runs last so that every
     * adapter already exists when the lists refresh.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_pad_editor, null)

        bindViews(view)
        setupColorGrid()
        setupSoundLists()
        setupButtons()
        setupHeaderClicks()
        populateFields()

        return MaterialAlertDialogBuilder(context).setView(view).create()
    }

    private fun bindViews(view: View) {
        etPadName = view.findViewById(R.id.etPadName)
        rvColors = view.findViewById(R.id.rvColors)
        rvBuiltinSounds = view.findViewById(R.id.rvBuiltinSounds)
        rvLibrarySounds = view.findViewById(R.id.rvLibrarySounds)
        btnSave = view.findViewById(R.id.btnSave)
        btnCancel = view.findViewById(R.id.btnCancel)
        btnClear = view.findViewById(R.id.btnClear)

        headerColor = view.findViewById(R.id.headerColor)
        ivColorExpand = view.findViewById(R.id.ivColorExpand)
        headerSound = view.findViewById(R.id.headerSound)
        ivSoundExpand = view.findViewById(R.id.ivSoundExpand)
        contentSound = view.findViewById(R.id.contentSound)
        headerBuiltin = view.findViewById(R.id.headerBuiltin)
        ivBuiltinExpand = view.findViewById(R.id.ivBuiltinExpand)
        headerLibrary = view.findViewById(R.id.headerLibrary)
        ivLibraryExpand = view.findViewById(R.id.ivLibraryExpand)
    }

    /**
     * The adapter starts empty; refreshColors fills it from PALETTE_COLORS.
     */
    private fun setupColorGrid() {
        colorAdapter = ItemAdapter(
            requireContext(),
            mapOf(ColorItem::class.java to R.layout.item_color),
            emptyList()
        )
        rvColors.layoutManager = GridLayoutManager(requireContext(), GRID_COLUMNS)
        rvColors.adapter = colorAdapter
        refreshColors()
    }

    private fun setupSoundLists() {
        builtinSoundAdapter = ItemAdapter(
            requireContext(),
            mapOf(SoundItemModel::class.java to R.layout.item_sound),
            emptyList()
        )
        rvBuiltinSounds.layoutManager = LinearLayoutManager(requireContext())
        rvBuiltinSounds.adapter = builtinSoundAdapter

        librarySoundAdapter = ItemAdapter(
            requireContext(),
            mapOf(SoundItemModel::class.java to R.layout.item_sound),
            emptyList()
        )
        rvLibrarySounds.layoutManager = LinearLayoutManager(requireContext())
        rvLibrarySounds.adapter = librarySoundAdapter

        refreshSounds()
    }

    /**
     * Flips the section's visibility and animates the arrow over 200 ms from its current angle, to
     * 0 when collapsing or to 180 when expanding. For example, an arrow at 180 on a visible
     * section turns to 0 as the section hides.
     */
    private fun toggleSection(section: View, icon: ImageView) {
        val isVisible = section.visibility == View.VISIBLE
        val startRotation = icon.rotation
        val endRotation = if (isVisible) 0f else 180f

        section.visibility = if (isVisible) View.GONE else View.VISIBLE

        ValueAnimator.ofFloat(startRotation, endRotation).apply {
            duration = 200
            addUpdateListener { icon.rotation = it.animatedValue as Float }
            start()
        }
    }

    /**
     * Rebuilds all 16 items so that exactly the one equal to selectedColor is flagged, or none if
     * no palette color matches.
     */
    private fun refreshColors() {
        colorItems.clear()
        for (color in PALETTE_COLORS) {
            colorItems.add(ColorItem(color, selectedColor == color, { onColorSelected(it) }))
        }
        colorAdapter.submitItems(colorItems)
    }

    /**
     * Selection is not persisted here; onSaveInstanceState and Save read selectedColor later.
     */
    private fun onColorSelected(color: Int) {
        selectedColor = color
        refreshColors()
    }

    private fun refreshSounds() {
        builtinSoundItems.clear()
        for (sound in SoundManager.INSTANCE.getSounds()) {
            builtinSoundItems.add(SoundItemModel(
                label = sound.name,
                soundUri = Uri.parse("sound://${sound.createId()}"),
                isSelected = sound == selectedSound,
                onSelect = { onBuiltinSoundSelected(sound, it) }
            ))
        }
        builtinSoundAdapter.submitItems(builtinSoundItems)

        librarySoundItems.clear()
        for (sound in SoundManager.INSTANCE.getUserSounds()) {
            librarySoundItems.add(SoundItemModel(
                label = sound.name,
                soundUri = Uri.parse("sound://${sound.createId()}"),
                isSelected = sound == selectedSound,
                onSelect = { onLibrarySoundSelected(sound, it) }
            ))
        }
        librarySoundAdapter.submitItems(librarySoundItems)
    }

    /**
     * Built-in and library picks do the same thing: store the sound, take its name as padLabel,
     * and redraw both lists.
     */
    private fun onBuiltinSoundSelected(sound: Sound, soundItem: SoundItemModel) {
        selectedSound = sound
        padLabel = sound.name
        refreshSounds()
    }

    private fun onLibrarySoundSelected(sound: Sound, soundItem: SoundItemModel) {
        selectedSound = sound
        padLabel = sound.name
        refreshSounds()
    }

    /**
     * The sound arrow starts at 180, the angle toggleSection gives a visible section, while the
     * other arrows keep their layout rotation.
     */
    private fun setupHeaderClicks() {
        ivSoundExpand.rotation = 180f
        // Each header toggles its own content view and arrow; headerSound hides the whole sound
        // area, including both list headers.
        headerColor.setOnClickListener { toggleSection(rvColors, ivColorExpand) }
        headerSound.setOnClickListener { toggleSection(contentSound, ivSoundExpand) }
        headerBuiltin.setOnClickListener { toggleSection(rvBuiltinSounds, ivBuiltinExpand) }
        headerLibrary.setOnClickListener { toggleSection(rvLibrarySounds, ivLibraryExpand) }
    }

    /**
     * Save and Clear notify the callback before dismissing; Cancel dismisses without notifying it.
     */
    private fun setupButtons() {
        btnSave.setOnClickListener {
            val label = etPadName.text?.toString()
            // A pad is built only when it has a sound or a non-empty label. Otherwise null is
            // sent, which differs from Clear, which sends MidiPadConfiguration.createDefault(padId).
            val pad = if (selectedSound != null || !label.isNullOrEmpty()) {
                // The label is kept only when it is non-empty; otherwise the pad's label is null.
                val basePad = MidiPadConfiguration(
                    padId, null, null,
                    if (!label.isNullOrEmpty()) label else null,
                    selectedColor!!, 1f, false, MidiPadConfiguration.TriggerMode.GATE
                )
                if (selectedSound != null) {
                    // applySound takes the base pad with its label and color and adds the sound
                    // fields, the same call onSaveInstanceState uses.
                    soundResolver.applySound(padId, selectedSound!!, basePad)
                } else {
                    basePad
                }
            } else {
                // For example, with no sound picked and an empty name field, the listener receives
                // null.
                null
            }
            callback?.onPadChanged(padId, pad)
            dismiss()
        }

        btnCancel.setOnClickListener { dismiss() }

        btnClear.setOnClickListener {
            val emptyPad = MidiPadConfiguration.createDefault(padId)
            callback?.onPadChanged(padId, emptyPad)
            dismiss()
        }
    }

    /**
     * Fills the name field only when a label exists, so a pad without one shows the field's empty
     * state.
     */
    private fun populateFields() {
        padLabel?.let { etPadName.setText(it) }
        refreshColors()
        refreshSounds()
    }
}
