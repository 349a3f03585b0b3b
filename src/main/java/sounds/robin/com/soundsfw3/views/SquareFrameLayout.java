/*
 * FrameLayout whose height is measured with the same spec as its width, so an exact width of 300
 * px gives a height of 300 px.
 */
package sounds.robin.com.soundsfw3.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context,
                             AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareFrameLayout(Context context,
                             AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Uses the width spec for both dimensions to keep the layout square
    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        // Children are also measured against this width spec for their height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
