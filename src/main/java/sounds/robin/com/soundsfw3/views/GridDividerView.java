/*
 * Divider row for a bound list: bind casts the model to DividerItem and passes it to bindDivider,
 * which sets nothing, so the row looks exactly as its layout defines.
 */
package sounds.robin.com.soundsfw3.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import binding.Bindable;
import binding.BindingModel;

import items.DividerItem;

public final class GridDividerView extends LinearLayout implements Bindable {
    public GridDividerView(Context context,
                           AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bind(BindingModel model,
                     int position) {
        this.bindDivider((DividerItem) model, position);
    }

    public void bindDivider(DividerItem model,
                            int position) {
    }
}
