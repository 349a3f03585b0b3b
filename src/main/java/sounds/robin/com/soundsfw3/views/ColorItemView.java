/*
 * Shows one colour swatch in a bound list: bind casts the model to ColorItem, paints colorView
 * with its colour, applies its selected state without animation and routes clicks to the model's
 * listener with the colour value. applySelection keeps the last applied state in selected and
 * skips work when asked for the same state; its child views are found in onFinishInflate, so
 * binding must follow inflation.
 */
package sounds.robin.com.soundsfw3.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;

import binding.Bindable;
import binding.BindingModel;

import sounds.robin.com.soundsfw3.R;
import sounds.robin.com.soundsfw3.model.ColorItem;

public final class ColorItemView extends FrameLayout implements Bindable {

    private CardView cardView;
    private View colorView;
    private View selectedIndicator;
    /**
     * Last selection state applied to the indicator and card scale; starts false.
     */
    private boolean selected;

    public ColorItemView(Context context,
                         AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorItemView(Context context,
                         AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(BindingModel model,
                     int position) {

        // Any model that is not a ColorItem fails here with a ClassCastException.
        bindColor((ColorItem) model,
                position);
    }

    public void bindColor(
            ColorItem model,
            int position
    ) {

        int color = model.getColor();

        // Masking with 0xFFFFFF drops the alpha byte so the hex has six digits: 0xFF2196F3 gives
        // #2196F3 rather than FF2196F3.
        String hex =
                String.format(
                        "#%06X",
                        (0xFFFFFF & model.getColor())
                );

        // 🔍 DEBUG
        Log.d(
                "ColorItemView",
                "Binding color: "
                        + color
                        + " (hex: "
                        + hex
                        + ")"
                        + " for position "
                        + position
        );

        // Apply color
        colorView.setBackgroundColor(
                model.getColor()
        );

        // Binding sets the state instantly; the animated path is only taken when a caller passes
        // true.
        applySelection(
                model.isSelected(),
                false
        );

        // The listener gets the colour int, not the model or position; each bind replaces the
        // previous listener.
        setOnClickListener(v ->
                model.getClickListener()
                        .invoke(
                                model.getColor()
                        )
        );
    }

    public void applySelection(boolean isSelected, boolean animate) {
        // Same state as last applied means nothing changes, so repeated calls cannot restart the
        // animation.
        if (selected == isSelected) return;
        selected = isSelected;

        selectedIndicator.setVisibility(isSelected ? VISIBLE : GONE);

        // Selected cards shrink to 90% of their size; unselected ones return to full size.
        float targetScale = isSelected ? 0.9F : 1.0F;

        if (animate) {
            Animation animation = AnimationUtils.loadAnimation(
                    getContext(),
                    isSelected ? R.anim.color_item_select_in : R.anim.color_item_select_out
            );
            selectedIndicator.startAnimation(animation);

            // Scales from the card's current scale to the target over 200 ms.
            cardView.animate()
                    .scaleX(targetScale)
                    .scaleY(targetScale)
                    .setDuration(200)
                    .start();
        } else {
            cardView.setScaleX(targetScale);
            cardView.setScaleY(targetScale);
        }
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        cardView =
                findViewById(R.id.cardColor);

        colorView =
                findViewById(R.id.colorImage);

        selectedIndicator =
                findViewById(R.id.selectedIndicator);
    }
}
