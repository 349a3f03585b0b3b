/*
 * A waveform bar as a list item. getId returns the bar's index, so the adapter matches bars by
 * position. isSameAs compares index, height and dimmed, so a change in any of them rebinds that
 * row.
 */
package models;

import binding.BindingModel;

/**
 * One waveform bar: its position, its height in pixels and whether it lies outside the trim range.
 */
public final class AmplitudeItem extends BindingModel {
    private final int index;
    private final int height;
    /**
     * The only mutable field; setDimmed changes it on the existing item.
     */
    private boolean dimmed;

    public AmplitudeItem(int index, int height, boolean dimmed) {
        this.index = index;
        this.height = height;
        this.dimmed = dimmed;
    }

    public int getHeight() {
        return height;
    }

    public boolean isDimmed() {
        return dimmed;
    }

    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
    }

    @Override
    public int getId() {
        return index;
    }

    @Override
    public boolean isSameAs(BindingModel model) {
        // A null or any other model type counts as different.
        if (!(model instanceof AmplitudeItem)) {
            return false;
        }
        AmplitudeItem other = (AmplitudeItem) model;
        return other.index == index && other.height == height && other.dimmed == dimmed;
    }

    @Override
    public int getSpanSize() {
        return 1;
    }
}
