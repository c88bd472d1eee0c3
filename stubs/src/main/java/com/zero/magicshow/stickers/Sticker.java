// Stand-in for MagicShow's stickers (not served here): one sticker, drawn at its place on the sticker view.
package com.zero.magicshow.stickers;

import android.graphics.Canvas;
import android.graphics.RectF;

public abstract class Sticker {
    /** Where the sticker lies on the view. */
    protected final RectF bounds = new RectF();

    protected abstract void draw(Canvas canvas);

    boolean contains(float x, float y) {
        return bounds.contains(x, y);
    }

    void moveBy(float dx, float dy) {
        bounds.offset(dx, dy);
    }
}
