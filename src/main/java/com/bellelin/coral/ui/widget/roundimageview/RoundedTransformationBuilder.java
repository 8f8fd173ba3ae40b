/*
 * Collects the corner radius, border width, border color and oval settings and turns them into a
 * Picasso Transformation. build copies the current settings into finals, so later builder calls do
 * not change a transformation that was already built. transform paints the source through a
 * BitmapShader into a new bitmap of the same size, limited to a rounded rectangle or an oval, then
 * strokes the border along the same shape.
 */
package com.bellelin.coral.ui.widget.roundimageview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.TypedValue;

import com.squareup.picasso.Transformation;

/**
 * Builds a Picasso Transformation that draws the bitmap with rounded corners (or as an oval) and
 * an optional border. Sizes are in dp of the system display metrics.
 */
public class RoundedTransformationBuilder {

    private float cornerRadius;
    private float borderWidth;
    private int borderColor = Color.BLACK;
    private boolean oval;

    private static float dp(float value) {
        // Resources.getSystem needs no Context; 4 dp at density 2 gives 8 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                Resources.getSystem().getDisplayMetrics());
    }

    public RoundedTransformationBuilder cornerRadiusDp(float radius) {
        cornerRadius = dp(radius);
        return this;
    }

    public RoundedTransformationBuilder borderWidthDp(float width) {
        borderWidth = dp(width);
        return this;
    }

    public RoundedTransformationBuilder borderColor(int color) {
        borderColor = color;
        return this;
    }

    public RoundedTransformationBuilder oval(boolean oval) {
        this.oval = oval;
        return this;
    }

    public Transformation build() {
        final float radius = cornerRadius;
        final float border = borderWidth;
        final int color = borderColor;
        final boolean isOval = oval;
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                int width = source.getWidth();
                int height = source.getHeight();
                // ARGB_8888 keeps an alpha channel, so the area outside the shape stays
                // transparent.
                Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                RectF rect = new RectF(0, 0, width, height);
                drawShape(canvas, rect, paint);
                if (border > 0) {
                    Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    borderPaint.setStyle(Paint.Style.STROKE);
                    borderPaint.setStrokeWidth(border);
                    borderPaint.setColor(color);
                    // A stroke is centered on its outline, so the rect is inset by half the width
                    // to keep the whole border inside the bitmap; a 4 px border gives a 2 px inset
                    // on each side.
                    rect.inset(border / 2, border / 2);
                    drawShape(canvas, rect, borderPaint);
                }
                // Picasso requires the source to be recycled when a transformation returns a new
                // bitmap.
                source.recycle();
                return output;
            }

            private void drawShape(Canvas canvas, RectF rect, Paint paint) {
                if (isOval) {
                    canvas.drawOval(rect, paint);
                } else {
                    canvas.drawRoundRect(rect, radius, radius, paint);
                }
            }

            @Override
            public String key() {
                // Picasso caches results under this key, so every setting that changes the output
                // is part of it, and transformations with equal settings share cached bitmaps.
                return "r:" + radius + "b:" + border + "c:" + color + "o:" + isOval;
            }
        };
    }
}
