package app.shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShadowRendererTest {

    @Test
    public void drawsEdgeAndCornerShadowsFadingOutward() {
        ShadowRenderer renderer = new ShadowRenderer(Color.BLACK);

        Bitmap edge = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        RectF bounds = new RectF(0, 50, 100, 60);
        renderer.drawRectShadow(new Canvas(edge), new Matrix(), bounds, 10);
        assertEquals(new RectF(0, 40, 100, 60), bounds);
        // Darkest (alpha 68) at the bottom edge, fading to none at the top.
        assertTrue(Color.alpha(edge.getPixel(50, 59)) > 50);
        assertTrue(Color.alpha(edge.getPixel(50, 41)) < 15);
        assertEquals(0, Color.alpha(edge.getPixel(50, 30)));

        Bitmap corner = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        RectF arcBounds = new RectF(20, 20, 60, 60);
        renderer.drawArcShadow(new Canvas(corner), new Matrix(), arcBounds, 10, 0, 90);
        assertEquals(new RectF(10, 10, 70, 70), arcBounds);
        // In the swept quarter: the ring just outside the shape is shaded, the shape itself is not.
        assertTrue(Color.alpha(corner.getPixel(55, 55)) > 30);
        assertEquals(0, Color.alpha(corner.getPixel(45, 45)));
        // Outside the swept quarter nothing is drawn.
        assertEquals(0, Color.alpha(corner.getPixel(25, 25)));
    }
}
