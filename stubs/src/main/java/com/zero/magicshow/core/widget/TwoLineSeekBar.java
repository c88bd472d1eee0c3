// Stand-in for MagicShow's TwoLineSeekBar (not served here): a seek bar between a start and an end value with
// a nail value (the default) marked. setSeekLength() sets the range, reset() resets, setValue() moves the thumb;
// the listener's onSeekChanged() hears each value while dragging and onSeekStopped() the value where the drag
// stops.
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TwoLineSeekBar extends View {
    public interface OnSeekChangeListener {
        void onSeekChanged(float value, float step);

        void onSeekStopped(float value, float step);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSeekChangeListener listener;
    private int start = 0, end = 100, nail = 0;
    private float step = 1f;
    private float value;

    public TwoLineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(6f);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public void reset() {
        start = 0;
        end = 100;
        nail = 0;
        step = 1f;
        value = 0;
        invalidate();
    }

    public void setSeekLength(int start, int end, int nail, float step) {
        this.start = start;
        this.end = end;
        this.nail = nail;
        this.step = step;
        value = nail;
        invalidate();
    }

    public void setValue(float value) {
        this.value = Math.max(start, Math.min(end, value));
        invalidate();
    }

    private float xOf(float v) {
        float pad = getHeight() / 2f;
        return pad + (getWidth() - 2 * pad) * (v - start) / (end - start);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.GRAY);
        canvas.drawLine(xOf(start), y, xOf(end), y, paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(xOf(nail), y, xOf(value), y, paint);
        canvas.drawCircle(xOf(nail), y, y / 4, paint);
        canvas.drawCircle(xOf(value), y, y / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float pad = getHeight() / 2f;
        float fraction = Math.max(0f, Math.min(1f, (event.getX() - pad) / Math.max(1f, getWidth() - 2 * pad)));
        value = start + Math.round(fraction * (end - start) / step) * step;
        invalidate();
        if (listener != null) {
            listener.onSeekChanged(value, step);
            if (event.getAction() == MotionEvent.ACTION_UP) listener.onSeekStopped(value, step);
        }
        return true;
    }
}
