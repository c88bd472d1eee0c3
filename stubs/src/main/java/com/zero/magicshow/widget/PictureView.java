// Part of the stand-in for MagicShow's editing views (not served here): a view that shows a picture
// stretched over its whole area (the screens size each view to the picture's aspect ratio) and maps
// view points to picture pixels.
package com.zero.magicshow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public abstract class PictureView extends View {
    protected final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    protected PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The picture as it is now shown. */
    protected abstract Bitmap shown();

    protected void drawPicture(Canvas canvas) {
        Bitmap bitmap = shown();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), bitmapPaint);
        }
    }

    /** Picture pixels per view pixel. */
    protected float scale() {
        Bitmap bitmap = shown();
        return bitmap == null || getWidth() == 0 ? 1f : bitmap.getWidth() / (float) getWidth();
    }
}
