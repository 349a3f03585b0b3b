/*
 * A divider row (GridDividerView); it carries nothing.
 */
package items

import binding.BindingModel

class DividerItem : BindingModel()
