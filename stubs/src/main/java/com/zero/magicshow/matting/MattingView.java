// Stand-in for MagicShow's MattingView (not served here): shows the source picture and lets the finger mark what
// to keep: s(size) marks with a brush of that size, t() draws a closed outline that is filled, u() takes marks
// away; k() leaves the mode. v()/o() undo and redo, j()/i() tell whether they can; h() tells whether anything is
// marked and g() whether no mode is on. getMattingImage() returns the kept part at the picture's size with the
// rest transparent; p() releases the pictures.
package com.zero.magicshow.matting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MattingView extends View {
    public interface OnActionListener {
        void onAction(View view);
    }

    private static final int NONE = -3, ERASE = -2, OUTLINE = -1;

    private Bitmap source;
    private Bitmap mask;
    private final List<Bitmap> history = new ArrayList<>();
    private int step = -1;
    private int mode = NONE;
    private Path path;
    private final Matrix toView = new Matrix();
    private final Matrix toPicture = new Matrix();
    private final Paint overlay = new Paint();
    private OnActionListener listener;

    public MattingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        overlay.setColorFilter(new android.graphics.PorterDuffColorFilter(0x80EC9FEB, PorterDuff.Mode.SRC_IN));
    }

    /** Sets the source picture. */
    public void r(Bitmap bitmap) {
        source = bitmap;
        if (bitmap == null) return;
        mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        history.clear();
        history.add(mask.copy(Bitmap.Config.ARGB_8888, false));
        step = 0;
        fit();
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    /** Brush of this size (view pixels). */
    public void s(int size) {
        mode = Math.max(size, 1);
    }

    public void t() {
        mode = OUTLINE;
    }

    public void u() {
        mode = ERASE;
    }

    public void k() {
        mode = NONE;
    }

    public boolean g() {
        return mode == NONE;
    }

    public boolean j() {
        return step > 0;
    }

    public boolean i() {
        return step < history.size() - 1;
    }

    public void v() {
        if (j()) restore(--step);
    }

    public void o() {
        if (i()) restore(++step);
    }

    private void restore(int index) {
        mask = history.get(index).copy(Bitmap.Config.ARGB_8888, true);
        invalidate();
    }

    /** Whether anything is marked. */
    public boolean h() {
        if (mask == null) return false;
        int[] row = new int[mask.getWidth()];
        for (int y = 0; y < mask.getHeight(); y++) {
            mask.getPixels(row, 0, row.length, 0, y, row.length, 1);
            for (int c : row) if (c != 0) return true;
        }
        return false;
    }

    public Bitmap getMattingImage() {
        Bitmap out = mask.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        new Canvas(out).drawBitmap(source, 0, 0, paint);
        return out;
    }

    public void p() {
        source = null;
        mask = null;
        history.clear();
    }

    private void fit() {
        if (source == null || getWidth() == 0) return;
        float scale = Math.min(getWidth() / (float) source.getWidth(), getHeight() / (float) source.getHeight());
        toView.setScale(scale, scale);
        toView.postTranslate((getWidth() - source.getWidth() * scale) / 2, (getHeight() - source.getHeight() * scale) / 2);
        toView.invert(toPicture);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (source == null) return;
        canvas.drawBitmap(source, toView, null);
        canvas.drawBitmap(mask, toView, overlay);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == NONE || source == null) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path = new Path();
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                mark();
                break;
            default:
                break;
        }
        return true;
    }

    /** Applies the finished path to the mask as one step. */
    private void mark() {
        Path inPicture = new Path(path);
        inPicture.transform(toPicture);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        if (mode == OUTLINE) {
            inPicture.close();
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(toPicture.mapRadius(mode == ERASE ? 40 : mode));
            if (mode == ERASE) paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        new Canvas(mask).drawPath(inPicture, paint);
        while (history.size() > step + 1) history.remove(history.size() - 1);
        history.add(mask.copy(Bitmap.Config.ARGB_8888, false));
        step++;
        invalidate();
        if (listener != null) listener.onAction(this);
    }
}
