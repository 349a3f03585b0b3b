/*
 * Small helpers that convert pixels, test whether a RecyclerView scrolls horizontally, and show
 * the soft keyboard.
 */
package sounds.robin.com.soundsfw3.utils;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.res.Resources;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ViewUtils {
    public static final int pxToDp(int px) {
        // Divides by the display density and truncates, so 301 pixels at density 2.0 give 150.
        return (int)(px / Resources.getSystem().getDisplayMetrics().density);
    }
    public static final boolean isHorizontallyScrollable(RecyclerView recyclerView) {
        Intrinsics.checkNotNullParameter(recyclerView, "<this>");
        // True when the total horizontal scroll range is at least the width left after padding, so
        // content that exactly fills the space counts as scrollable.
        return recyclerView.computeHorizontalScrollRange() >= recyclerView.getMeasuredWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
    }
    public static final void showKeyboard(EditText editText) {
        Intrinsics.checkNotNullParameter(editText, "<this>");
        editText.requestFocus();
        Object inputMethodManager = editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Throws if the input method service is unavailable.
        Intrinsics.checkNotNull(inputMethodManager);
        ((InputMethodManager) inputMethodManager).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
