// Stand-in for MagicShow's StickerView (not served here): holds text and picture stickers drawn over the
// picture; a touch selects the sticker under the finger (telling the listener) and drags it. Locked, it
// draws no selection frame. createBitmap() draws the stickers into a bitmap of the view's size.
package com.zero.magicshow.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View {
    public interface OnCheckStickerListener {
        void onCheck(Sticker sticker);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint frame = new Paint();
    private Sticker currentSticker;
    private boolean locked;
    private OnCheckStickerListener listener;
    private float lastX, lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(2f);
        frame.setColor(Color.WHITE);
    }

    /** Adds a sticker in the middle of the view and selects it. */
    public void addSticker(Sticker sticker) {
        sticker.moveBy((getWidth() - sticker.bounds.width()) / 2 - sticker.bounds.left,
                (getHeight() - sticker.bounds.height()) / 2 - sticker.bounds.top);
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public void setOnCheckStickerListener(OnCheckStickerListener listener) {
        this.listener = listener;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public boolean hasNoSticker() {
        return stickers.isEmpty();
    }

    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Sticker sticker : stickers) sticker.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Sticker sticker : stickers) sticker.draw(canvas);
        if (!locked && currentSticker != null) canvas.drawRect(currentSticker.bounds, frame);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) return false;
        float x = event.getX(), y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            currentSticker = null;
            for (int i = stickers.size() - 1; i >= 0 && currentSticker == null; i--) {
                if (stickers.get(i).contains(x, y)) currentSticker = stickers.get(i);
            }
            if (currentSticker != null && listener != null) listener.onCheck(currentSticker);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && currentSticker != null) {
            currentSticker.moveBy(x - lastX, y - lastY);
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
