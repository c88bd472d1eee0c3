// Stand-in for MagicShow's GraffitiView (not served here): draws the finger's strokes in the set colour and
// width, or erases them with the eraser width. d() tells whether anything is drawn, c() whether the eraser is
// on, e() undoes the last stroke; getPaintBit() returns the stroke layer alone, at the view's size.
package com.zero.magicshow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GraffitiView extends View {
    private final List<Path> paths = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();
    private int color = Color.RED;
    private float graffitiWidth = 20f;
    private float eraserWidth = 20f;
    private boolean eraser;

    public GraffitiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setGraffitiWidth(float width) {
        graffitiWidth = width;
    }

    public float getGraffitiWidth() {
        return graffitiWidth;
    }

    public void setEraserWidth(float width) {
        eraserWidth = width;
    }

    public float getEraserWidth() {
        return eraserWidth;
    }

    public void setEraser(boolean eraser) {
        this.eraser = eraser;
    }

    /** Whether the eraser is on. */
    public boolean c() {
        return eraser;
    }

    /** Whether anything is drawn. */
    public boolean d() {
        for (Paint paint : paints) {
            if (paint.getXfermode() == null) return true;
        }
        return false;
    }

    /** Undoes the last stroke. */
    public void e() {
        if (!paths.isEmpty()) {
            paths.remove(paths.size() - 1);
            paints.remove(paints.size() - 1);
            invalidate();
        }
    }

    /** The strokes alone on a transparent layer of the view's size. */
    public Bitmap getPaintBit() {
        Bitmap layer = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        drawStrokes(new Canvas(layer));
        return layer;
    }

    private void drawStrokes(Canvas canvas) {
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        drawStrokes(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(eraser ? eraserWidth : graffitiWidth);
            paint.setColor(eraser ? Color.TRANSPARENT : color);
            if (eraser) paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            Path path = new Path();
            path.moveTo(event.getX(), event.getY());
            path.lineTo(event.getX() + 0.1f, event.getY());
            paths.add(path);
            paints.add(paint);
        } else if (!paths.isEmpty()) {
            Path path = paths.get(paths.size() - 1);
            for (int i = 0; i < event.getHistorySize(); i++) {
                path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
            }
            path.lineTo(event.getX(), event.getY());
        }
        invalidate();
        return true;
    }
}
