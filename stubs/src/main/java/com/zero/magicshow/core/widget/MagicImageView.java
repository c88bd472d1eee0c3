// Plain stand-in for MagicShow's GL filter view (not served here; no renderer is rebuilt): it shows the
// picture it is given, records the chosen filter, applies the IMAGE_ADJUST values (brightness, contrast,
// exposure, hue, saturation) through a colour matrix, and hands back the picture it shows. The other looks
// and sharpening are recorded only. i() bakes the shown picture, g() redraws it, h() sets one adjust value.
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
    private volatile Bitmap baked;
    private MagicFilterType filterType = MagicFilterType.NONE;
    private float brightness, exposure, hue;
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
        super.setImageBitmap(bitmap);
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
    public void h(float value, MagicFilterType type) {
        switch (type) {
            case BRIGHTNESS: brightness = value; break;
            case CONTRAST: contrast = value; break;
            case EXPOSURE: exposure = value; break;
            case HUE: hue = value; break;
            case SATURATION: saturation = value; break;
            default: break;
        }
        g();
    }

    /** Redraws the picture with the adjust values. */
    public void g() {
        setColorFilter(filterType == MagicFilterType.IMAGE_ADJUST ? new ColorMatrixColorFilter(matrix()) : null);
    }

    /** Bakes the shown picture; getBitmap() returns it. */
    public void i() {
        if (source == null || filterType != MagicFilterType.IMAGE_ADJUST) {
            baked = source;
            return;
        }
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix()));
        new Canvas(out).drawBitmap(source, 0, 0, paint);
        baked = out;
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
