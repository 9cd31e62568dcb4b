/*
 * Crops a bitmap to its centred square and paints that square through a clamped shader as a
 * filled, anti-aliased circle on a new transparent ARGB_8888 bitmap. With a border colour it also
 * strokes a ring. transform recycles both intermediate bitmaps and returns only the circle, and
 * key() gives Picasso a distinct cache key for each variant.
 */
package com.mivirel.events.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the image to a centred circle. With a border colour, a ring of
 * that colour is drawn around the circle.
 */
public class CircleTransform implements Transformation {

    private final boolean hasBorder;
    private final int borderColor;

    public CircleTransform() {
        hasBorder = false;
        borderColor = 0;
    }

    public CircleTransform(int borderColor) {
        hasBorder = true;
        this.borderColor = borderColor;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Centre crop to the shorter side: a 300x200 source gives size 200, x 50 and y 0.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap may return the source itself when the crop covers all of it, as for a
        // square input; recycling it then would destroy pixels still needed.
        if (squared != source) {
            source.recycle();
        }

        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        if (hasBorder) {
            // Ring width is a twentieth of the side but at least 2 px: a side of 200 gives 10, a
            // side of 30 gives 2.
            float borderWidth = Math.max(2f, size / 20f);
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            // Pulling the radius in by half the stroke keeps the whole ring inside the bitmap:
            // with size 200 and width 10 the stroke is centred at 95 and spans 90 to 100.
            canvas.drawCircle(radius, radius, radius - borderWidth / 2, borderPaint);
        }
        squared.recycle();
        return circle;
    }

    @Override
    public String key() {
        // Different border colours produce different images, so the colour is part of the cache
        // key.
        return hasBorder ? "circle-" + borderColor : "circle";
    }
}
