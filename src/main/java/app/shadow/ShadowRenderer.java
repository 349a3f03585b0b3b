/*
 * Draws soft shadows for round corners (drawArcShadow) and straight edges (drawRectShadow). Each
 * uses a gradient built from three alpha levels of one shadow color. setShadowColor derives those
 * levels, and each draw call refills the static stop and color arrays before building its shader.
 * Those arrays are shared by every instance. Both draw methods change the RectF passed in, and
 * they wrap their drawing in canvas save/restore, so the given matrix does not leak into later
 * drawing.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowRenderer {

    /**
     * Entries 0 and 3 stay at 0 and 1. drawArcShadow rewrites entries 1 and 2 on every call from
     * the shadow width.
     */
    private static final float[] radialStops = {0.0f, 0.0f, 0.5f, 1.0f};

    private static final float[] linearStops = {0.0f, 0.5f, 1.0f};


    private static final int[] radialColors = new int[4];
    private static final int[] linearColors = new int[3];

    private final Path arcPath = new Path();
    private final Paint arcPaint;
    private final Paint transparentPaint = new Paint();
    private final Paint colorPaint = new Paint();
    private final Paint  rectPaint;
    private int shadowStartColor;
    private int shadowMiddleColor;
    private int shadowEndColor;

    public Paint getColorPaint() {
        return colorPaint;
    }

    public void setShadowColor(int shadowColor){

        // The alphas are 68, 20 and 0 out of 255. For black the start color is about 27% opaque,
        // the middle about 8%, and the end fully transparent.
        this.shadowStartColor = ColorUtils.setAlphaComponent(shadowColor, 68);
        this.shadowMiddleColor = ColorUtils.setAlphaComponent(shadowColor, 20);
        this.shadowEndColor = ColorUtils.setAlphaComponent(shadowColor, 0);
        // colorPaint is a solid fill in the strongest shadow color, for callers of getColorPaint.
        colorPaint.setColor(shadowStartColor);
    }

    public ShadowRenderer(int shadowColor) {
        setShadowColor(shadowColor);
        transparentPaint.setColor(Color.TRANSPARENT);

        arcPaint = new Paint(Paint.DITHER_FLAG);
        arcPaint.setStyle(Paint.Style.FILL);
        // Copies arcPaint's dither flag and fill style. Each paint later gets its own shader.
        rectPaint = new Paint(arcPaint);
    }

    public ShadowRenderer() {
        this(Color.BLACK);
    }



    public void drawArcShadow(Canvas canvas, Matrix transform, RectF bounds, int shadowRadius, float startAngle,
                              float sweepAngle) {
        boolean negativeSweep = sweepAngle < 0;

        // With a negative sweep the gradient runs from end to start, and the bounds are neither
        // expanded nor clipped.
        if (negativeSweep) {
            radialColors[0] = Color.TRANSPARENT;
            radialColors[1] = shadowEndColor;
            radialColors[2] = shadowMiddleColor;
            radialColors[3] = shadowStartColor;
        } else {
            // For a positive sweep, the wedge from the center along the arc is recorded, so it can
            // be clipped out and the shadow falls only outside the original shape.
            arcPath.rewind();
            arcPath.moveTo(bounds.centerX(), bounds.centerY());
            arcPath.arcTo(bounds, startAngle, sweepAngle);
            arcPath.close();

            float inset = -shadowRadius ;
            // A negative inset grows the rect by shadowRadius on every side. For example, 20x20
            // with radius 10 becomes 40x40.
            bounds.inset(inset, inset);

            radialColors[0] = Color.TRANSPARENT;
            radialColors[1] = shadowStartColor;
            radialColors[2] = shadowMiddleColor;
            radialColors[3] = shadowEndColor;
        }

        float radius = bounds.width() / 2.0f;
        // Zero or negative width returns before the division below.
        if (radius <= 0.0f) {
            return;
        }
        // Continuing the example, radius 20 and shadowRadius 10 give startRatio 0.5 and midRatio
        // 0.75. The outer ring fades start, then middle, then end between 0.5 and 1.
        float startRatio = 1.0f - (shadowRadius  / radius);
        float midRatio = startRatio + ( (1.0f - startRatio) / 2.0f);
        radialStops[1] = startRatio;
        radialStops[2] = midRatio;
        arcPaint.setShader(new RadialGradient(bounds.centerX(), bounds.centerY(), radius,
                radialColors, radialStops, Shader.TileMode.CLAMP));

        canvas.save();
        canvas.concat(transform);
        // For square bounds the factor is 1. Otherwise the circular gradient is stretched
        // vertically by height over width.
        canvas.scale(1, bounds.height() / bounds.width());

        if (!negativeSweep) {
            // DIFFERENCE keeps everything except the wedge, so the shadow is not painted over the
            // shape itself.
            canvas.clipPath(arcPath, Region.Op.DIFFERENCE);
            canvas.drawPath(arcPath, transparentPaint);
        }
        // useCenter true fills a pie slice, which covers the whole gradient ring between the two
        // angles.
        canvas.drawArc(bounds, startAngle, sweepAngle, true, arcPaint);
        canvas.restore();
    }

    public void drawRectShadow(Canvas canvas, Matrix mat, RectF bounds, int shadowRadius) {
        // The net effect moves the top up by shadowRadius and leaves the bottom in place. For
        // example, top 0, bottom 10 and radius 4 become top -4, bottom 10.
        bounds.bottom += shadowRadius;
        bounds.offset(0,- shadowRadius);
        linearColors[0] = shadowEndColor;
        linearColors[1] = shadowMiddleColor;
        linearColors[2] = shadowStartColor;
        // The gradient runs vertically from transparent at the top to the strongest shadow color
        // at the bottom.
        rectPaint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom,
                linearColors, linearStops, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(mat);
        canvas.drawRect(bounds, rectPaint);
        canvas.restore();
    }
}
