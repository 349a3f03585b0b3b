/*
 * A drawer list row built on LinearLayout that the binding framework fills. Once inflation has
 * created its children, the row hands itself to ViewCleaner. Its bind method forwards the row
 * position on to bindItem.
 */
package sounds.robin.com.soundsfw3.drawer;

import items.DrawerItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import binding.Bindable;
import binding.BindingModel;

import app.cleanup.ViewCleaner;

import sounds.robin.com.soundsfw3.R;

public class DrawerListitemView extends LinearLayout implements Bindable {
	public DrawerListitemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override protected void onFinishInflate() {
		super.onFinishInflate();
		ViewCleaner.clean(this);
	}

	@Override public void bind(BindingModel model, int pos) {
		bindItem((DrawerItem) model, pos);
	}

	public void bindItem(final DrawerItem bindingModel, final int pos) {
		((TextView) findViewById(R.id.txt_title)).setText(bindingModel.getTitle());
		setOnClickListener(new OnClickListener() {
			@Override public void onClick(View view) {
				bindingModel.getOnClick().invoke();
			}
		});
	}
}
