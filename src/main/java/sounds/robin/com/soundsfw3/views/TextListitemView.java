/*
 * A row of one line of text (layout item_text_tablet) that shows a ButtonItem's title and hands a
 * tap to its onClicked.
 */
package sounds.robin.com.soundsfw3.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import binding.Bindable;
import binding.BindingModel;

import listitems.ButtonItem;

public class TextListitemView extends TextView implements Bindable {
    public TextListitemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bind(BindingModel model, int position) {
        final ButtonItem item = (ButtonItem) model;
        setText(item.getTitle());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                item.getOnClicked().invoke();
            }
        });
    }
}
