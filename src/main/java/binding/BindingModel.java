/*
 * The base of every item PadAdapter shows. The adapter picks the row layout by the item's class,
 * tells rows apart by getId and isSameAs, and the grids read getSpanSize.
 */
package binding;

public abstract class BindingModel {
    public int getSpanSize() {
        return 1;
    }

    public int getId() {
        return hashCode();
    }

    public boolean isSameAs(BindingModel model) {
        return equals(model);
    }
}
