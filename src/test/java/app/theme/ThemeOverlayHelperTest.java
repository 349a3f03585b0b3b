/*
 * Checks ThemeOverlayHelper.wrapWithOverlay with attribute sets built by Robolectric. When the set
 * carries materialThemeOverlay, the context comes back as a ContextThemeWrapper whose theme
 * resource is that overlay style. Passing the wrapped context in again returns it unchanged, so
 * overlays do not stack. With no such attribute, the original context is returned. The style
 * reference given as a string must resolve to the same id that the assertion reads back.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeOverlayHelperTest {

    @Test
    public void wrapsOnceInTheMaterialOverlayAndPassesThroughWithout() {
        Context context = RuntimeEnvironment.getApplication();
        AttributeSet withOverlay = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.MaterialComponents.Dark")
                .build();

        Context wrapped = ThemeOverlayHelper.wrapWithOverlay(context, withOverlay, 0, 0);
        assertTrue(wrapped instanceof ContextThemeWrapper);
        assertEquals(R.style.ThemeOverlay_MaterialComponents_Dark, ((ContextThemeWrapper) wrapped).getThemeResId());
        // Already wrapped in this overlay: not wrapped twice.
        assertSame(wrapped, ThemeOverlayHelper.wrapWithOverlay(wrapped, withOverlay, 0, 0));

        AttributeSet without = Robolectric.buildAttributeSet().build();
        assertSame(context, ThemeOverlayHelper.wrapWithOverlay(context, without, 0, 0));
    }
}
