// Plain stand-in for MagicShow's GL filter view (not served here; no renderer is rebuilt): it shows the
// picture it is given, records the chosen filter, applies the IMAGE_ADJUST values (sharpening by a 3x3
// kernel, then brightness, contrast, exposure, hue, saturation through a colour matrix), and hands back the
// picture it shows. The other looks are recorded only. commit() bakes the shown picture, g() redraws it,
// adjustFilter() sets one adjust value.
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zero.magicshow.core.filter.utils.MagicFilterType;

public class MagicImageView extends AppCompatImageView {
    private Bitmap source;
    /** The source sharpened by the current sharpness (the source itself at 0). */
    private Bitmap sharp;
    private volatile Bitmap baked;
    private MagicFilterType filterType = MagicFilterType.NONE;
    private float brightness, exposure, hue, sharpness;
    private float contrast = 1f, saturation = 1f;

    public MagicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setZOrderOnTop(boolean onTop) {
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap;
        baked = bitmap;
        sharp = sharpened();
        g();
    }

    public void setFilter(MagicFilterType type) {
        filterType = type;
        g();
    }

    public MagicFilterType getFilterType() {
        return filterType;
    }

    /** Sets one adjust value of the IMAGE_ADJUST filter. */
    public void adjustFilter(float value, MagicFilterType type) {
        switch (type) {
            case BRIGHTNESS: brightness = value; break;
            case CONTRAST: contrast = value; break;
            case EXPOSURE: exposure = value; break;
            case HUE: hue = value; break;
            case SATURATION: saturation = value; break;
            case SHARPEN:
                sharpness = value;
                sharp = sharpened();
                break;
            default: break;
        }
        g();
    }

    /** Redraws the picture with the adjust values. */
    public void g() {
        super.setImageBitmap(filterType == MagicFilterType.IMAGE_ADJUST ? sharp : source);
        setColorFilter(filterType == MagicFilterType.IMAGE_ADJUST ? new ColorMatrixColorFilter(matrix()) : null);
    }

    /** Bakes the shown picture; getBitmap() returns it. */
    public void commit() {
        if (source == null || filterType != MagicFilterType.IMAGE_ADJUST) {
            baked = source;
            return;
        }
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix()));
        new Canvas(out).drawBitmap(sharp, 0, 0, paint);
        baked = out;
    }

    /**
     * The source through the 3x3 sharpen kernel: each channel is the centre times 1 + 4k less its
     * four neighbours times k, for a sharpness k.
     */
    private Bitmap sharpened() {
        if (source == null || sharpness == 0) return source;
        int w = source.getWidth(), h = source.getHeight();
        int[] in = new int[w * h], out = new int[w * h];
        source.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = in[y * w + x];
                int[] near = {in[y * w + Math.max(x - 1, 0)], in[y * w + Math.min(x + 1, w - 1)],
                        in[Math.max(y - 1, 0) * w + x], in[Math.min(y + 1, h - 1) * w + x]};
                int pixel = c & 0xff000000;
                for (int shift = 0; shift < 24; shift += 8) {
                    float around = 0;
                    for (int n : near) around += n >> shift & 0xff;
                    float v = (1 + 4 * sharpness) * (c >> shift & 0xff) - sharpness * around;
                    pixel |= Math.max(0, Math.min(255, Math.round(v))) << shift;
                }
                out[y * w + x] = pixel;
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    public Bitmap getBitmap() {
        return baked;
    }

    /** Hue turned about the grey axis (the usual hue-rotate matrix), then saturation, then gain and offset. */
    private ColorMatrix matrix() {
        double angle = Math.toRadians(hue);
        float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
        ColorMatrix m = new ColorMatrix(new float[]{
                0.213f + c * 0.787f - s * 0.213f, 0.715f - c * 0.715f - s * 0.715f, 0.072f - c * 0.072f + s * 0.928f, 0, 0,
                0.213f - c * 0.213f + s * 0.143f, 0.715f + c * 0.285f + s * 0.140f, 0.072f - c * 0.072f - s * 0.283f, 0, 0,
                0.213f - c * 0.213f - s * 0.787f, 0.715f - c * 0.715f + s * 0.715f, 0.072f + c * 0.928f + s * 0.072f, 0, 0,
                0, 0, 0, 1, 0});
        ColorMatrix saturate = new ColorMatrix();
        saturate.setSaturation(saturation);
        m.postConcat(saturate);
        float gain = contrast * (float) Math.pow(2, exposure);
        float offset = 128 * (1 - contrast) + brightness * 255;
        m.postConcat(new ColorMatrix(new float[]{gain, 0, 0, 0, offset, 0, gain, 0, 0, offset, 0, 0, gain, 0, offset, 0, 0, 0, 1, 0}));
        return m;
    }
}
