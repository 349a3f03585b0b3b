/*
 * Hosts a RecyclerView grid for choosing a colour: the constructor inflates view_color_picker into
 * this frame, finds rv_colors and gives it a grid layout and a spacing decoration. The column
 * count comes from spanCount, which the layout manager captures once at setup while the decoration
 * rereads it on every call, so the two agree only while the field keeps its value. A listener can
 * be stored through setOnColorSelectedListener.
 */
package sounds.robin.com.soundsfw3.views;

import kotlin.jvm.functions.Function1;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import sounds.robin.com.soundsfw3.R;

public final class ColorPickerView extends FrameLayout {
    private final RecyclerView recyclerView;
    private Function1 colorListener;

    /**
     * Number of grid columns; read by both the layout manager and the item decoration.
     */
    private int spanCount = 6;

    public static final Companion COMPANION = new Companion();
    public static final int SPAN_MAX = 8;

    private static final int[] PALETTE = {
            Color.parseColor("#FF5722"),
            Color.parseColor("#FF9800"),
            Color.parseColor("#FFC107"),
            Color.parseColor("#FFEB3B"),
            Color.parseColor("#8BC34A"),
            Color.parseColor("#4CAF50"),
            Color.parseColor("#00BCD4"),
            Color.parseColor("#03A9F4"),
            Color.parseColor("#2196F3"),
            Color.parseColor("#3F51B5"),
            Color.parseColor("#9C27B0"),
            Color.parseColor("#E91E63"),
            Color.parseColor("#607D8B"),
            Color.parseColor("#795548"),
            Color.parseColor("#9E9E9E"),
            Color.parseColor("#424242")
    };

    public static final class Companion {

        private Companion() {
            super();
        }
    }

    public ColorPickerView(Context context,
                           AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context,
                           AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot true makes the inflated views children of this frame, so the lookup below
        // can find rv_colors; the final recyclerView field must be set here before setupRecycler
        // uses it.
        LayoutInflater.from(context).inflate(R.layout.view_color_picker, this, true);
        this.recyclerView = this.findViewById(R.id.rv_colors);
        this.setupRecycler();
    }

    private final void setupRecycler() {
        this.recyclerView.setLayoutManager(new GridLayoutManager(this.getContext(), this.spanCount));
        // Spreads a 4px gap evenly across the columns and between rows
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect,
                                       View view,
                                       RecyclerView parent,
                                       RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                int column = position % spanCount;
                // Worked example with 6 columns and integer division: column 0 gets left 0, right
                // 4; column 2 gets left 1, right 2; column 5 gets left 3, right 0.
                outRect.left = column * 4 / spanCount;
                outRect.right = 4 - (column + 1) * 4 / spanCount;
                // Items in the first row get no top gap, so spacing sits only between rows.
                if (position >= spanCount) {
                    outRect.top = 4;
                }
            }
        });
    }

    public final void setOnColorSelectedListener(Function1 listener) {
        this.colorListener = listener;
    }

    public final void setSelectedColor(int color) {
    }
}
