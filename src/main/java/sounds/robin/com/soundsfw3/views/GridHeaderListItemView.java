/*
 * Header row in a bound list that shows a title and an optional secondary button. bindHeader sets
 * the title, sends row clicks to the model's onClick, and shows the button only when the model has
 * secondary text; its views are found in onFinishInflate, so binding must follow inflation.
 */
package sounds.robin.com.soundsfw3.views;

import kotlin.jvm.functions.Function0;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import binding.Bindable;
import binding.BindingModel;

import items.HeaderItem;

import sounds.robin.com.soundsfw3.R;

public final class GridHeaderListItemView extends LinearLayout implements Bindable {
    private TextView txtTitle;
    private Button btnSecondary;

    public GridHeaderListItemView(Context context,
                                  AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bind(BindingModel model,
                     int position) {
        this.bindHeader((HeaderItem) model, position);
    }

    public void bindHeader(HeaderItem model,
                           int position) {
        this.txtTitle.setText(model.getTitle());
        // Unlike the secondary handler, onClick is called directly, so the model must provide it.
        this.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                model.getOnClick().invoke();
            }
        });

        this.btnSecondary.setVisibility(model.getSecondaryText() == null ? GONE : VISIBLE);

        // A null secondary text becomes empty so a recycled row does not keep the previous
        // header's label.
        String secondaryText = model.getSecondaryText();
        if (secondaryText == null) {
            secondaryText = "";
        }

        this.btnSecondary.setText(secondaryText);
        this.btnSecondary.setOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                // Read at click time and skipped when null, so the button does nothing without a
                // handler.
                Function0 onSecondaryClick = model.getOnSecondaryClick();
                if (onSecondaryClick != null) {
                    onSecondaryClick.invoke();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.txtTitle = this.findViewById(R.id.txt_title);
        this.btnSecondary = this.findViewById(R.id.btn_secondary);
    }
}
