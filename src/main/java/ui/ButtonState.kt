package ui

import androidx.annotation.StringRes
import androidx.core.view.isVisible
import com.google.android.material.button.MaterialButton

/**
 * What one of the create screen's buttons shows and does in the current state.
 */
data class ButtonState(
    val visible: Boolean,
    @StringRes val text: Int,
    val onClick: (() -> Unit)?
)

fun MaterialButton.applyButtonState(state: ButtonState) {
    isVisible = state.visible
    if (state.text != 0) {
        setText(state.text)
    }
    setOnClickListener { state.onClick?.invoke() }
}
