package paditem

import app.midi.pad.MidiPadState
import binding.BindingModel

/**
 * One pad of the grid: its state and the four actions MidiPadView runs on click, long click,
 * press-down and release.
 */
class PadItem(
    val state: MidiPadState,
    onClick: Runnable,
    onLongClick: Runnable,
    onPress: Runnable,
    onRelease: Runnable
) : BindingModel() {
    val clickAction: Runnable = onClick
    val longClickAction: Runnable = onLongClick
    val pressDownAction: Runnable = onPress
    val releaseAction: Runnable = onRelease

    /**
     * A pad keeps its row while its state changes, so each new list rebinds the pads in place.
     */
    override fun getId(): Int = state.padId
}
