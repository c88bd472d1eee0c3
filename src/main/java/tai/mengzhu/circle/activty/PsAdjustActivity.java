/*
 * Lets the user tune brightness, contrast, exposure, hue, saturation and sharpening of the image
 * in BitmapHolder.bitmap, then writes the edited image back there. The radio group picks which
 * adjustment the single TwoLineSeekBar drives. onAdjustTypeChanged sets filterType and reloads the
 * bar with that adjustment's last value. Each drag then goes through mapSeekValue, which stores
 * the raw value in the matching field and turns it into a parameter for the image view. Apply
 * either finishes at once, when every value is at its default, or shows an interstitial.
 * startSave, posted from onLayoutReady, stores the image and ends with RESULT_OK.
 */
package tai.mengzhu.circle.activty;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.camerasm.cskwe.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zero.magicshow.core.widget.MagicImageView;
import com.zero.magicshow.core.widget.TwoLineSeekBar;

import com.zero.magicshow.core.filter.utils.MagicFilterType;


import java.util.LinkedHashMap;
import kotlin.math.MathKt;
import java.util.Map;

import tai.mengzhu.circle.ViewIds;
import tai.mengzhu.circle.ad.BaseActivity;
import tai.mengzhu.circle.util.BitmapHolder;

public final class PsAdjustActivity extends BaseActivity {
    /**
     * Lookups from findViewByIdCached, keyed by view id; only non-null views are stored.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Changed only by onAdjustTypeChanged, together with the checked radio button, and sent with
     * every seek value to the image view.
     */
    private MagicFilterType filterType = MagicFilterType.BRIGHTNESS;
    private float brightness;
    /**
     * Raw slider values per adjustment, kept so that switching tabs restores each bar. Contrast
     * starts at -50, the same number passed to setSeekLength() for contrast and checked in
     * onApplyClick.
     */
    private float contrast = -50f;
    private float exposure;
    private float hue;
    private float sharpening;
    private float saturation;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_adjust;
    }

    @Override
    protected void onAdClosed() {
        // Posting to the top bar defers startSave until the view's message queue runs, so the save
        // begins after this hook returns.
        super.onAdClosed();
        ((QMUITopBarLayout) findViewByIdCached(ViewIds.topBar)).post(() -> startSave(PsAdjustActivity.this));
    }

    /**
     * Shows a loading indicator and reads the bitmap from the image view on a background thread.
     * On the UI thread it then hides the loading, stores RESULT_OK and finishes,
     * so the caller finds the result in BitmapHolder.bitmap.
     */
    private static void startSave(PsAdjustActivity activity) {
        activity.showLoading("");

        new Thread(() -> {
            try {
                ((MagicImageView) activity.findViewByIdCached(ViewIds.imageView)).commit();
                // The one-second pause always separates the call to commit() from the bitmap read
                // below.
                Thread.sleep(1000);
                // Overwrites the shared bitmap that init and fitImageToFrame read, so the
                // caller receives the adjusted image.
                BitmapHolder.bitmap = ((MagicImageView) activity.findViewByIdCached(ViewIds.imageView)).getBitmap();
                // setResult and finish are posted back to the main thread here.
                activity.runOnUiThread(() -> {
                    activity.hideLoading();
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                });
            } catch (InterruptedException e) {
                // An interrupt during the pause is rethrown unchecked. In that case no bitmap
                // is stored and this path does not finish the activity.
                throw new RuntimeException(e);
            }
        }).start();
    }

    /**
     * Returns the view for an id and calls findViewById only when the map has no entry. A missing
     * view yields null and is looked up again on every call, since null is never cached.
     */
    public View findViewByIdCached(int viewId) {
        Map<Integer, View> map = viewCache;
        View view = map.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            if (view != null) {
                map.put(viewId, view);
            }
        }
        return view;
    }


    @Override
    protected void init() {

        ((QMUITopBarLayout) findViewByIdCached(ViewIds.topBar)).setTitle("光影重塑").setTextColor(Color.WHITE);

        ((QMUITopBarLayout) findViewByIdCached(ViewIds.topBar)).addLeftImageButton(R.mipmap.icon_back_white,
                R.id.qmui_topbar_item_left_back).setOnClickListener((v) -> onBackClick(PsAdjustActivity.this, v));

        Button topbar_right_btn = ((QMUITopBarLayout) findViewByIdCached(ViewIds.topBar))
                .addRightTextButton("应用", R.id.topbar_right_btn);

        topbar_right_btn.setOnClickListener(v -> onApplyClick(PsAdjustActivity.this, v));

        topbar_right_btn.setTextColor(Color.WHITE);


        // With no image to edit the screen closes right away, before the layout pass, the ad and
        // the controls are set up.
        if (BitmapHolder.bitmap == null) {
            finish();
            return;
        }


        ((MagicImageView) (findViewByIdCached(ViewIds.imageView))).setZOrderOnTop(false);

        ((FrameLayout) findViewByIdCached(ViewIds.imageContainer)).post(() -> fitImageToFrame(PsAdjustActivity.this));

        showBannerAd((FrameLayout) findViewByIdCached(ViewIds.bannerContainer));

        bindControls();
    }

    private static void onBackClick(PsAdjustActivity activity, View view) {
        activity.finish();
    }

    /**
     * Compares the raw slider values with exact float equality. A value moved away and back to
     * exactly its default counts as untouched.
     */
    private static void onApplyClick(PsAdjustActivity activity, View view) {

        // All values still at their defaults: nothing to apply.
        if (activity.contrast == -50 && activity.exposure == 0 && activity.saturation == 0 && activity.sharpening == 0 && activity.brightness == 0 && activity.hue == 0) {
            activity.finish();
        } else {
            activity.showAd();
        }

    }

    /**
     * Runs after the container is laid out, so its size is known. It sizes the image view to the
     * bitmap's aspect ratio inside the container. Example: a 4000x3000 bitmap (ratio 1.333) in a
     * 1080x1440 container (ratio 0.75) is wider, so it becomes 1080 wide and 1080 / 1.333 = 810
     * high.
     */
    private static void fitImageToFrame(PsAdjustActivity activity) {
        ViewGroup.LayoutParams layoutParams = ((MagicImageView) (activity.findViewByIdCached(ViewIds.imageView))).getLayoutParams();
        float ratio = BitmapHolder.bitmap.getWidth() / (float) BitmapHolder.bitmap.getHeight();
        // A bitmap wider than the container fills the width; otherwise it fills the height and the
        // width follows the ratio.
        if (ratio > ((FrameLayout) activity.findViewByIdCached(ViewIds.imageContainer)).getWidth() / (float) ((FrameLayout) activity.findViewByIdCached(ViewIds.imageContainer)).getHeight()) {
            layoutParams.width = ((FrameLayout) activity.findViewByIdCached(ViewIds.imageContainer)).getWidth();
            layoutParams.height = (int) (((FrameLayout) activity.findViewByIdCached(ViewIds.imageContainer)).getWidth() / ratio);
        } else {
            layoutParams.width = (int) (ratio * ((FrameLayout) activity.findViewByIdCached(ViewIds.imageContainer)).getHeight());
            layoutParams.height = ((FrameLayout) activity.findViewByIdCached(ViewIds.imageContainer)).getHeight();
        }
        ((MagicImageView) activity.findViewByIdCached(ViewIds.imageView)).setLayoutParams(layoutParams);

        ((MagicImageView) activity.findViewByIdCached(ViewIds.imageView)).setImageBitmap(BitmapHolder.bitmap);

        ((MagicImageView) activity.findViewByIdCached(ViewIds.imageView))
                .setFilter(MagicFilterType.IMAGE_ADJUST);
    }

    /**
     * The listener is attached before check(), so checking brightness goes through
     * onAdjustTypeChanged, which sets filterType and the bar for brightness.
     */
    private void bindControls() {
        ((RadioGroup) findViewByIdCached(ViewIds.adjustGroup))
                .setOnCheckedChangeListener((g, id) -> onAdjustTypeChanged(PsAdjustActivity.this, g, id));

        ((RadioGroup) findViewByIdCached(ViewIds.adjustGroup)).check(R.id.rb_adjust_brightness);

        ((TwoLineSeekBar) findViewByIdCached(ViewIds.adjustSeekBar))
                .setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener() {

                    // Only value is used. It is mapped for the current adjustment and sent to
                    // the image view together with filterType.
                    @Override
                    public void onSeekChanged(float value, float step) {
                        ((MagicImageView) findViewByIdCached(ViewIds.imageView))
                                .adjustFilter(mapSeekValue(value), filterType);
                    }

                    // Shows the raw slider value, not the mapped filter parameter.
                    @Override
                    public void onSeekStopped(float value, float step) {
                        ((TextView) findViewByIdCached(ViewIds.valueText)).setText(value + "");
                    }
                });
    }

    /**
     * Picks the adjustment by the checked radio button, which onAdjustTypeChanged keeps in step
     * with filterType, and stores the raw value. The shifted value is then rounded to an int
     * progress, and mapRange scales that into the filter's range. Example for brightness: a
     * value of 40 gives (40 + 100) / 2 = 70, and 70 maps to 70 * 1 / 100 - 0.5 = 0.2.
     */
    private float mapSeekValue(float value) {
        switch ((((RadioGroup) findViewByIdCached(ViewIds.adjustGroup)).getCheckedRadioButtonId())) {
            case R.id.rb_adjust_brightness:
                brightness = value;
                int progress_brightness = MathKt.roundToInt((value + 100) / 2);
                return mapRange(progress_brightness, -0.5f, 0.5f);
            case R.id.rb_adjust_contrast:
                contrast = value;
                int progress_contrast = MathKt.roundToInt((value + 100) / 2);
                return mapRange(progress_contrast, 0.0f, 4f);
            case R.id.rb_adjust_exposure:
                exposure = value;
                int progress_exposure = MathKt.roundToInt((value + 100) / 2);
                return mapRange(progress_exposure, -2.0f, 2.0f);
            case R.id.rb_adjust_hue:
                hue = value;
                // Hue uses a 0..360 slider, so it is scaled by 100/360 instead. Example: 180 gives
                // 50, which maps back to 50 * 360 / 100 = 180.
                int progress_hue = MathKt.roundToInt(value * 100 / 360F);
                return mapRange(progress_hue, 0.0f, 360f);
            case R.id.rb_adjust_saturation:
                saturation = value;
                int progress_saturation = MathKt.roundToInt((value + 100) / 2);
                return mapRange(progress_saturation, 0.0f, 2.0f);
            case R.id.rb_adjust_sharpening:
                sharpening = value;
                int progress_sharpening = MathKt.roundToInt((value + 100) / 2);
                return mapRange(progress_sharpening, -4.0f, 4.0f);
        }
        // With no known button checked, no field is updated and the parameter is 0.
        return 0;
    }


    // Maps a 0..100 progress linearly onto [min, max].
    private float mapRange(int progress, float min, float max) {
        // Example: progress 25 with [-2, 2] gives 25 * 4 / 100 - 2 = -1.
        float range = max - min;
        return progress * range / 100f + min;
    }

    /**
     * For each adjustment it sets filterType, calls reset() and then setSeekLength() with that
     * adjustment's numbers, and restores the stored raw value on the bar and in the value label. Each
     * adjustment therefore keeps its last position when tabs are switched.
     */
    private static void onAdjustTypeChanged(PsAdjustActivity activity, RadioGroup group, int checkId) {
        switch (checkId) {
            case R.id.rb_adjust_brightness:
                activity.filterType = MagicFilterType.BRIGHTNESS;

                ((TwoLineSeekBar) activity.findViewByIdCached(ViewIds.adjustSeekBar)).reset();
                ((TwoLineSeekBar) activity.findViewByIdCached(ViewIds.adjustSeekBar)).setSeekLength(-100, 100, 0, 1.0f);
                ((TwoLineSeekBar) activity.findViewByIdCached(ViewIds.adjustSeekBar)).setValue(activity.brightness);
                ((TextView) activity.findViewByIdCached(ViewIds.valueText)).setText(activity.brightness + "");
                break;
            // Contrast passes -50 to setSeekLength() where the others pass 0, the same value the
            // contrast field starts with and onApplyClick treats as untouched.
            case R.id.rb_adjust_contrast:
                activity.filterType = MagicFilterType.CONTRAST;

                ((TwoLineSeekBar) activity.findViewByIdCached(ViewIds.adjustSeekBar)).reset();
                ((TwoLineSeekBar) activity.findViewByIdCached(ViewIds.adjustSeekBar)).setSeekLength(-100, 100, -50, 1.0f);
                ((TwoLineSeekBar) activity.findViewByIdCached(ViewIds.adjustSeekBar)).setValue(activity.contrast);
                ((TextView) activity.findViewByIdCached(ViewIds.valueText)).setText(activity.contrast + "");
                break;
            case R.id.rb_adjust_exposure:
                activity.filterType = MagicFilterType.EXPOSURE;

                ((TwoLineSeekBar) activity.findViewByIdCached(ViewIds.adjustSeekBar)).reset();
                ((TwoLineSeekBar) activity.findViewByIdCached(ViewIds.adjustSeekBar)).setSeekLength(-100, 100, 0, 1.0f);
                ((TwoLineSeekBar) activity.findViewByIdCached(ViewIds.adjustSeekBar)).setValue(activity.exposure);
                ((TextView) activity.findViewByIdCached(ViewIds.valueText)).setText(activity.exposure + "");
                break;
            // Hue passes 0 and 360 to setSeekLength() where the others pass -100 and 100, the same
            // 0..360 span that mapSeekValue assumes for hue.
            case R.id.rb_adjust_hue:
                activity.filterType = MagicFilterType.HUE;

                ((TwoLineSeekBar) activity.findViewByIdCached(ViewIds.adjustSeekBar)).reset();
                ((TwoLineSeekBar) activity.findViewByIdCached(ViewIds.adjustSeekBar)).setSeekLength(0, 360, 0, 1.0f);
                ((TwoLineSeekBar) activity.findViewByIdCached(ViewIds.adjustSeekBar)).setValue(activity.hue);
                ((TextView) activity.findViewByIdCached(ViewIds.valueText)).setText(activity.hue + "");
                break;
            case R.id.rb_adjust_sharpening:
                activity.filterType = MagicFilterType.SHARPEN;

                ((TwoLineSeekBar) activity.findViewByIdCached(ViewIds.adjustSeekBar)).reset();
                ((TwoLineSeekBar) activity.findViewByIdCached(ViewIds.adjustSeekBar)).setSeekLength(-100, 100, 0, 1.0f);
                ((TwoLineSeekBar) activity.findViewByIdCached(ViewIds.adjustSeekBar)).setValue(activity.sharpening);
                ((TextView) activity.findViewByIdCached(ViewIds.valueText)).setText(activity.sharpening + "");
                break;
            case R.id.rb_adjust_saturation:
                activity.filterType = MagicFilterType.SATURATION;

                ((TwoLineSeekBar) activity.findViewByIdCached(ViewIds.adjustSeekBar)).reset();
                ((TwoLineSeekBar) activity.findViewByIdCached(ViewIds.adjustSeekBar)).setSeekLength(-100, 100, 0, 1.0f);
                ((TwoLineSeekBar) activity.findViewByIdCached(ViewIds.adjustSeekBar)).setValue(activity.saturation);
                ((TextView) activity.findViewByIdCached(ViewIds.valueText)).setText(activity.saturation + "");
                break;
        }
    }
}
