/*
 * A section title row (GridHeaderListItemView), with an optional secondary button.
 */
package items

import binding.BindingModel

class HeaderItem(
    val title: CharSequence,
    val onClick: () -> Unit,
    val secondaryText: String? = null,
    val onSecondaryClick: (() -> Unit)? = null,
) : BindingModel()
