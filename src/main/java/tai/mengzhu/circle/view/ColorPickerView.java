/*
 * Draws a horizontal gradient through the colour array and, on each touch, interpolates the colour
 * under the finger and reports it to an optional listener. The gradient shader is cleared whenever
 * the colours or the size change, and onDraw rebuilds it for the current width.
 */
package tai.mengzhu.circle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with a gradient through the colours it is given; a touch or drag picks the colour under
 * the finger.
 */
public class ColorPickerView extends View {
    private int[] colors = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = colors[0];
    private OnColorPickerChangeListener listener;

    public interface OnColorPickerChangeListener {
        void onColorChanged(ColorPickerView picker, int color);

        void onStartTrackingTouch(ColorPickerView picker);

        void onStopTrackingTouch(ColorPickerView picker);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int... colors) {
        this.colors = colors;
        // The middle entry becomes the current colour: index 3 of seven, or index 2 of four.
        // colorAt also reads colors[i + 1], so the array needs at least two entries.
        color = colors[colors.length / 2];
        paint.setShader(null);
        invalidate();
    }

    public int getColor() {
        return color;
    }

    public void setOnColorPickerChangeListener(OnColorPickerChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shader is built only once the view has a width, so the gradient spans the real bar.
        if (paint.getShader() == null && getWidth() > 0) {
            paint.setShader(new LinearGradient(0, 0, getWidth(), 0, colors, null, Shader.TileMode.CLAMP));
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        paint.setShader(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null && event.getAction() == MotionEvent.ACTION_DOWN) listener.onStartTrackingTouch(this);
        // Math.max keeps a zero width from causing a division by zero. Every event, down and up
        // included, reports a colour to a set listener, and returning true keeps the move and up
        // events coming.
        color = colorAt(event.getX() / Math.max(1, getWidth()));
        if (listener != null) {
            listener.onColorChanged(this, color);
            if (event.getAction() == MotionEvent.ACTION_UP) listener.onStopTrackingTouch(this);
        }
        invalidate();
        return true;
    }

    /** The gradient's colour at a fraction of the width. */
    private int colorAt(float fraction) {
        float position = Math.max(0f, Math.min(1f, fraction)) * (colors.length - 1);
        // Capping i at length - 2 keeps colors[i + 1] in range at the right edge: fraction 1 with
        // seven colours gives position 6, i 5 and t 1, which is the last colour. Fraction 0.25
        // gives position 1.5, i 1 and t 0.5, halfway between YELLOW and GREEN. The red channel is
        // round(127.5) = 128, so the result is ARGB (255, 128, 255, 0).
        int i = Math.min((int) position, colors.length - 2);
        float t = position - i;
        int a = colors[i], b = colors[i + 1];
        return Color.argb(Math.round(Color.alpha(a) + (Color.alpha(b) - Color.alpha(a)) * t),
                Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }
}
