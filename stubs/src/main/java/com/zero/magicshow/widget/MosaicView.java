// Stand-in for MagicShow's MosaicView (not served here): pixelates the picture along the finger's path in
// squares of the set size. u() tells whether anything is pixelated, w() undoes the last stroke, p() resets.
package com.zero.magicshow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayDeque;
import java.util.Deque;

public class MosaicView extends PictureView {
    private Bitmap original;
    private Bitmap current;
    private final Deque<Bitmap> strokes = new ArrayDeque<>();
    private float mosaicSize = 30f;
    private float lastX, lastY;

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Bitmap shown() {
        return current;
    }

    public void setImageBitmap(Bitmap bitmap) {
        original = bitmap;
        current = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        strokes.clear();
        invalidate();
    }

    /** Side of a mosaic square, in view pixels. */
    public void setMosaicSize(float size) {
        mosaicSize = size;
    }

    public Bitmap getImageBitmap() {
        return current;
    }

    /** Whether anything is pixelated. */
    public boolean u() {
        return !strokes.isEmpty();
    }

    /** Undoes the last stroke. */
    public void w() {
        if (!strokes.isEmpty()) {
            current = strokes.pop();
            invalidate();
        }
    }

    /** Takes every stroke out. */
    public void p() {
        if (original != null) setImageBitmap(original);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPicture(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (current == null) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            strokes.push(current.copy(Bitmap.Config.ARGB_8888, true));
            lastX = event.getX();
            lastY = event.getY();
        }
        for (int i = 0; i < event.getHistorySize(); i++) {
            pixelateTo(event.getHistoricalX(i), event.getHistoricalY(i));
        }
        pixelateTo(event.getX(), event.getY());
        invalidate();
        return true;
    }

    /** Pixelates the path from the last touch sample to this one, half a square at a time. */
    private void pixelateTo(float x, float y) {
        int steps = Math.max(1, (int) Math.ceil(Math.hypot(x - lastX, y - lastY) / Math.max(1f, mosaicSize / 2)));
        for (int i = 1; i <= steps; i++) {
            pixelate(lastX + (x - lastX) * i / steps, lastY + (y - lastY) * i / steps);
        }
        lastX = x;
        lastY = y;
    }

    /** Fills the square under the point with the mean colour of the original there. */
    private void pixelate(float x, float y) {
        int cell = Math.max(1, Math.round(mosaicSize * scale()));
        int left = (int) (x * scale()) / cell * cell;
        int top = (int) (y * scale()) / cell * cell;
        int right = Math.min(left + cell, original.getWidth());
        int bottom = Math.min(top + cell, original.getHeight());
        if (left < 0 || top < 0 || left >= right || top >= bottom) return;
        long a = 0, r = 0, g = 0, b = 0;
        int n = (right - left) * (bottom - top);
        int[] pixels = new int[n];
        original.getPixels(pixels, 0, right - left, left, top, right - left, bottom - top);
        for (int c : pixels) {
            a += c >>> 24;
            r += (c >> 16) & 0xff;
            g += (c >> 8) & 0xff;
            b += c & 0xff;
        }
        int mean = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
        java.util.Arrays.fill(pixels, mean);
        current.setPixels(pixels, 0, right - left, left, top, right - left, bottom - top);
    }
}
