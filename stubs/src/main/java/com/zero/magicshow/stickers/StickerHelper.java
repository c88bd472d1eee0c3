// Stand-in for MagicShow's StickerHelper (not served here): adds a text sticker, or a picture sticker (a()) from a
// drawable resource id or a Bitmap.
package com.zero.magicshow.stickers;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public final class StickerHelper {
    private StickerHelper() {
    }

    public static void addTextSticker(StickerView view, String text, int color, Typeface typeface, int size) {
        view.addSticker(new TextSticker(text, color, typeface, size));
    }

    /** Adds a picture sticker: item is a drawable resource id or a Bitmap. */
    public static void a(StickerView view, Object item) {
        Drawable drawable = item instanceof Bitmap
                ? new BitmapDrawable(view.getResources(), (Bitmap) item)
                : ContextCompat.getDrawable(view.getContext(), (Integer) item);
        view.addSticker(new DrawableSticker(drawable));
    }
}
