/*
 * One row of the main menu (DrawerListitemView): its title and what a tap on it does.
 */
package items

import binding.BindingModel

class DrawerItem(
    val title: String,
    val onClick: () -> Unit,
) : BindingModel()
