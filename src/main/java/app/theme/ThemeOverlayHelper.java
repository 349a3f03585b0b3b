/*
 * Wraps a Context so that a view is inflated with its Material theme overlay. wrapWithOverlay
 * first resolves materialThemeOverlay from the attributes and the default style. Only when an
 * overlay is set and not already applied does it create a ContextThemeWrapper. It then layers any
 * android:theme or app:theme from the same attributes on top.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public abstract class ThemeOverlayHelper {

  private static final int[] themeAttrs =
      new int[] {android.R.attr.theme, R.attr.theme};

  private static final int[] materialOverlayAttr =
      new int[] {R.attr.materialThemeOverlay};

  private static int resolveThemeOverlayId(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, themeAttrs);

    int androidOverlayId = a.getResourceId(0, 0);
    int appOverlayId = a.getResourceId(1, 0);
    // Both ids are read before recycle because a recycled TypedArray must not be accessed again.
    a.recycle();

    // android:theme wins when both are set; 0 means neither is set.
    return androidOverlayId != 0 ? androidOverlayId : appOverlayId;
  }

  private static int resolveMaterialOverlayId(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

    TypedArray a =
        context.obtainStyledAttributes(
            attrs, materialOverlayAttr, defStyleAttr, defStyleRes);

    int overlayId = a.getResourceId(0, 0);
    a.recycle();

    return overlayId;
  }

  public static Context wrapWithOverlay(
      Context context,
      AttributeSet attrs,
      int defStyleAttr,
      int defStyleRes) {

    int overlayId =
        resolveMaterialOverlayId(
            context, attrs, defStyleAttr, defStyleRes);

    // Skips wrapping when the context is already a wrapper for this exact overlay, so repeated
    // calls on the same context do not stack wrappers.
    boolean alreadyWrapped = context instanceof ContextThemeWrapper
        && ((ContextThemeWrapper) context).getThemeResId() == overlayId;

    if (overlayId == 0 || alreadyWrapped) {
      return context;
    }

    ContextThemeWrapper themedContext =
        new ContextThemeWrapper(context, overlayId);

    // Reads from the original context with no default style, so only themes set directly in attrs
    // apply. Passing true to applyStyle lets them override values from the overlay.
    int additionalOverlayId = resolveThemeOverlayId(context, attrs);

    if (additionalOverlayId != 0) {
      themedContext.getTheme().applyStyle(additionalOverlayId, true);
    }

    return themedContext;
  }
}
