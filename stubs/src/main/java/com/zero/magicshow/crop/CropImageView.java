// Stand-in for MagicShow's CropImageView (not served here): a crop window over the picture that the finger
// moves (inside) and resizes (near a corner), free or at a fixed aspect ratio; when the ratio changes the
// window is centred at its largest. getCroppedImage() returns that part of the picture at full resolution.
package com.zero.magicshow.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zero.magicshow.widget.PictureView;

public class CropImageView extends PictureView {
    private static final float MIN_SIZE = 40f;
    private static final float HANDLE = 48f;

    private Bitmap bitmap;
    private final RectF window = new RectF();
    private boolean fixed;
    private int aspectX = 1;
    private int aspectY = 1;
    private int corner = -1;
    private float lastX, lastY;
    private final Paint shade = new Paint();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shade.setColor(0x99000000);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(3f);
        border.setColor(Color.WHITE);
    }

    @Override
    protected Bitmap shown() {
        return bitmap;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetWindow();
    }

    public void setFixedAspectRatio(boolean fixed) {
        this.fixed = fixed;
        resetWindow();
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        resetWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetWindow();
    }

    /** The whole picture, or the largest centred window of the fixed ratio. */
    private void resetWindow() {
        float w = getWidth(), h = getHeight();
        if (fixed) {
            float ratio = aspectX / (float) aspectY;
            float ww = Math.min(w, h * ratio), wh = ww / ratio;
            window.set((w - ww) / 2, (h - wh) / 2, (w + ww) / 2, (h + wh) / 2);
        } else {
            window.set(0, 0, w, h);
        }
        invalidate();
    }

    /** The part of the picture under the window, at the picture's resolution. */
    public Bitmap getCroppedImage() {
        float sx = scale(), sy = getHeight() == 0 ? 1f : bitmap.getHeight() / (float) getHeight();
        int left = clamp(Math.round(window.left * sx), bitmap.getWidth() - 1);
        int top = clamp(Math.round(window.top * sy), bitmap.getHeight() - 1);
        int width = Math.max(1, Math.min(Math.round(window.width() * sx), bitmap.getWidth() - left));
        int height = Math.max(1, Math.min(Math.round(window.height() * sy), bitmap.getHeight() - top));
        if (fixed) {
            // The view's sides are whole pixels, so they map onto the picture a little apart: the
            // window's size is the larger of the two readings, as far as the picture reaches.
            float ratio = aspectX / (float) aspectY;
            float size = Math.max(window.width() * sx, window.height() * sy * ratio);
            width = Math.max(1, Math.min(Math.round(size), Math.min(bitmap.getWidth() - left, Math.round((bitmap.getHeight() - top) * ratio))));
            height = Math.max(1, Math.min(Math.round(width / ratio), bitmap.getHeight() - top));
        }
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPicture(canvas);
        canvas.drawRect(0, 0, getWidth(), window.top, shade);
        canvas.drawRect(0, window.bottom, getWidth(), getHeight(), shade);
        canvas.drawRect(0, window.top, window.left, window.bottom, shade);
        canvas.drawRect(window.right, window.top, getWidth(), window.bottom, shade);
        canvas.drawRect(window, border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                corner = -1;
                float[][] corners = {{window.left, window.top}, {window.right, window.top},
                        {window.left, window.bottom}, {window.right, window.bottom}};
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(x - corners[i][0]) < HANDLE && Math.abs(y - corners[i][1]) < HANDLE) corner = i;
                }
                if (corner < 0 && !window.contains(x, y)) return false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (corner < 0) move(x - lastX, y - lastY);
                else resize(x, y);
                invalidate();
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private void move(float dx, float dy) {
        dx = Math.max(-window.left, Math.min(dx, getWidth() - window.right));
        dy = Math.max(-window.top, Math.min(dy, getHeight() - window.bottom));
        window.offset(dx, dy);
    }

    /** Drags the held corner; the opposite corner stays put, and a fixed ratio follows the width. */
    private void resize(float x, float y) {
        boolean left = corner == 0 || corner == 2, top = corner == 0 || corner == 1;
        float anchorX = left ? window.right : window.left, anchorY = top ? window.bottom : window.top;
        float w = Math.max(MIN_SIZE, Math.min(Math.abs(anchorX - x), left ? anchorX : getWidth() - anchorX));
        float h = Math.max(MIN_SIZE, Math.min(Math.abs(anchorY - y), top ? anchorY : getHeight() - anchorY));
        if (fixed) {
            float ratio = aspectX / (float) aspectY;
            h = w / ratio;
            float maxH = top ? anchorY : getHeight() - anchorY;
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
            }
        }
        window.set(left ? anchorX - w : anchorX, top ? anchorY - h : anchorY, left ? anchorX : anchorX + w, top ? anchorY : anchorY + h);
    }
}
