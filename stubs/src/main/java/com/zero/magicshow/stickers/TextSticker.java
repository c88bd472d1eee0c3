// Stand-in for MagicShow's TextSticker (not served here): a text in a colour, typeface and size; its box
// fits the text (resizeText).
package com.zero.magicshow.stickers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class TextSticker extends Sticker {
    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int textSize;

    public TextSticker(String text, int color, Typeface typeface, int textSize) {
        this.text = text;
        paint.setColor(color);
        paint.setTypeface(typeface);
        setTextSize(textSize);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public Typeface getTypeface() {
        return paint.getTypeface();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setTextSize(int size) {
        textSize = size;
        paint.setTextSize(size);
        resizeText();
    }

    public int getTextSize() {
        return textSize;
    }

    /** Fits the box to the text, keeping its top left corner. */
    public void resizeText() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        bounds.set(bounds.left, bounds.top, bounds.left + paint.measureText(text), bounds.top + metrics.descent - metrics.ascent);
    }

    @Override
    protected void draw(Canvas canvas) {
        canvas.drawText(text, bounds.left, bounds.top - paint.getFontMetrics().ascent, paint);
    }
}
