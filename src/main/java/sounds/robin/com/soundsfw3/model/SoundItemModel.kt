package sounds.robin.com.soundsfw3.model

import android.net.Uri
import binding.BindingModel

/**
 * One row of the pad editor's sound lists; the label is shown as name and onSelect runs with this
 * row when it is tapped.
 */
class SoundItemModel(
    label: String,
    soundUri: Uri,
    val isSelected: Boolean,
    onSelect: (SoundItemModel) -> Unit
) : BindingModel() {
    val name: String = label
    val clickListener: (SoundItemModel) -> Unit = onSelect
}
