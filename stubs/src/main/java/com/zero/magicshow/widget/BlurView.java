// Stand-in for MagicShow's BlurView (not served here): shows the picture blurred by the level t(level) gives,
// 0 (sharp) to 1 (a box blur of a tenth of the picture's shorter side); getImageBitmap() returns it.
package com.zero.magicshow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class BlurView extends PictureView {
    private Bitmap original;
    private Bitmap blurred;

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Bitmap shown() {
        return blurred;
    }

    public void setImageBitmap(Bitmap bitmap) {
        original = bitmap;
        blurred = bitmap;
        invalidate();
    }

    public Bitmap getImageBitmap() {
        return blurred;
    }

    /** Blurs the picture by level, 0 to 1. */
    public void t(float level) {
        if (original == null) return;
        int w = original.getWidth(), h = original.getHeight();
        int radius = Math.round(Math.max(0f, Math.min(1f, level)) * Math.min(w, h) / 10f);
        int[] pixels = new int[w * h];
        original.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius > 0) {
            pixels = boxBlur(boxBlur(pixels, w, h, radius, true), w, h, radius, false);
        }
        blurred = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        invalidate();
    }

    /** One pass of a box blur along rows (or columns): each channel the mean over 2 * radius + 1, kept as running sums. */
    private static int[] boxBlur(int[] in, int w, int h, int radius, boolean rows) {
        int[] out = new int[in.length];
        int lines = rows ? h : w, length = rows ? w : h, step = rows ? 1 : w;
        for (int line = 0; line < lines; line++) {
            int start = rows ? line * w : line;
            long[] sum = new long[4];
            int n = 0;
            for (int k = 0; k < Math.min(length, radius); k++, n++) add(sum, in[start + k * step], 1);
            for (int i = 0; i < length; i++) {
                if (i + radius < length) {
                    add(sum, in[start + (i + radius) * step], 1);
                    n++;
                }
                if (i - radius - 1 >= 0) {
                    add(sum, in[start + (i - radius - 1) * step], -1);
                    n--;
                }
                out[start + i * step] = (int) (sum[0] / n) << 24 | (int) (sum[1] / n) << 16 | (int) (sum[2] / n) << 8 | (int) (sum[3] / n);
            }
        }
        return out;
    }

    private static void add(long[] sum, int color, int sign) {
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * ((color >> 16) & 0xff);
        sum[2] += sign * ((color >> 8) & 0xff);
        sum[3] += sign * (color & 0xff);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPicture(canvas);
    }
}
