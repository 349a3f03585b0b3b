/*
 * List row for one sound: bindSound shows the model's name and, from its selected flag, picks the
 * row background and text colour, then passes the model itself to the model's click listener on
 * tap. The name view is found in onFinishInflate, so binding must follow inflation.
 */
package sounds.robin.com.soundsfw3.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import binding.Bindable;
import binding.BindingModel;

import sounds.robin.com.soundsfw3.R;
import sounds.robin.com.soundsfw3.model.SoundItemModel;

public final class SoundItemView extends ConstraintLayout implements Bindable {
    private TextView soundNameView;

    public SoundItemView(Context context,
                         AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoundItemView(Context context,
                         AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(BindingModel model,
                     int position) {
        this.bindSound((SoundItemModel) model, position);
    }

    public void bindSound(SoundItemModel model,
                          int position) {
        this.soundNameView.setText(model.getName());
        boolean selected = model.isSelected();
        int color;
        // Both branches set background and text colour, so a recycled row never keeps the previous
        // item's highlight: selected gives an accent background with white text, unselected a
        // transparent one with black text.
        if (selected) {
            color = ContextCompat.getColor(this.getContext(), R.color.highlight_accent);
        } else {
            color = Color.TRANSPARENT;
        }

        this.setBackgroundColor(color);

        if (selected) {
            color = Color.WHITE;
        } else {
            color = ContextCompat.getColor(this.getContext(), android.R.color.black);
        }

        this.soundNameView.setTextColor(color);
        this.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                // The listener receives the whole model, not the position.
                model.getClickListener().invoke(model);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.soundNameView = this.findViewById(R.id.tv_sound_name);
    }
}
