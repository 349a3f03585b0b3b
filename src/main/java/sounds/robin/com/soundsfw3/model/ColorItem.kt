package sounds.robin.com.soundsfw3.model

import binding.BindingModel

/**
 * One palette swatch of the pad editor; clickListener receives the swatch's color.
 */
class ColorItem(
    val color: Int,
    val isSelected: Boolean,
    val clickListener: (Int) -> Unit
) : BindingModel()
