package tai.mengzhu.circle.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The light effect laid over the picture.
 */
public class LightEffectView extends AppCompatImageView {
    public LightEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    /**
     * How much of the effect is let through, 0 (opaque) to 255 (invisible).
     */
    public void setTransparency(int transparency) {
        setImageAlpha(255 - transparency);
    }
}
