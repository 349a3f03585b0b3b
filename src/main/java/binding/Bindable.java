/*
 * A list row view that PadAdapter fills: the root view of every row layout implements it and is
 * handed its item and position on each bind.
 */
package binding;

public interface Bindable {
    void bind(BindingModel model, int position);
}
