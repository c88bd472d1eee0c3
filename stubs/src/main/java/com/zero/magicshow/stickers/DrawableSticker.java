// Stand-in for MagicShow's picture sticker (not served here): a picture drawn into its box.
package com.zero.magicshow.stickers;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DrawableSticker extends Sticker {
    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        int w = Math.max(1, drawable.getIntrinsicWidth()), h = Math.max(1, drawable.getIntrinsicHeight());
        bounds.set(0, 0, w, h);
    }

    @Override
    protected void draw(Canvas canvas) {
        Rect rect = new Rect();
        bounds.round(rect);
        drawable.setBounds(rect);
        drawable.draw(canvas);
    }
}
