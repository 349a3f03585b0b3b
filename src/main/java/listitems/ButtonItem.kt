/*
 * A row of one line of text that reacts to a tap (TextListitemView).
 */
package listitems

import binding.BindingModel

class ButtonItem(
    val title: String,
    val onClicked: () -> Unit,
) : BindingModel()
