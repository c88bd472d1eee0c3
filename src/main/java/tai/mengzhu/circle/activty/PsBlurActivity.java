/*
 * Lets the user set a blur strength on the image from BitmapHolder.bitmap and hands the blurred
 * image back through the same static field. init sizes the BlurView to the bitmap's aspect ratio
 * and sends the seek bar's position to it whenever a drag ends. The apply button always shows an
 * interstitial. applyBlurAndFinish, posted from onLayoutReady, copies the view's image into
 * BitmapHolder.bitmap, sets RESULT_OK and finishes.
 */
package tai.mengzhu.circle.activty;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.camerasm.cskwe.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zero.magicshow.widget.BlurView;

import java.util.LinkedHashMap;
import java.util.Map;

import tai.mengzhu.circle.ViewIds;
import tai.mengzhu.circle.ad.BaseActivity;
import tai.mengzhu.circle.util.BitmapHolder;

public final class PsBlurActivity extends BaseActivity {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_blur;
    }


    @Override
    protected void onAdClosed() {
        // Posting defers the copy until after this hook returns and the top bar's queued work
        // runs.
        super.onAdClosed();
        ((QMUITopBarLayout) findViewByIdCached(ViewIds.topBar)).post(() -> applyBlurAndFinish(PsBlurActivity.this));
    }

    /**
     * Replaces the shared bitmap with the view's current image, so a caller reading
     * BitmapHolder.bitmap after RESULT_OK sees the blurred result.
     */
    private static void applyBlurAndFinish(PsBlurActivity activity) {
        BitmapHolder.bitmap = ((BlurView) (activity.findViewByIdCached(ViewIds.blurView))).getImageBitmap();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * Same caching as in the adjust screen: found views are stored by id, and null results are
     * looked up again each time.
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

        ((QMUITopBarLayout) findViewByIdCached(ViewIds.topBar)).setTitle("虚化").setTextColor(Color.WHITE);

        ((QMUITopBarLayout) findViewByIdCached(ViewIds.topBar)).addLeftImageButton(R.mipmap.icon_back_white,
                R.id.qmui_topbar_item_left_back).setOnClickListener((v) -> onBackClick(PsBlurActivity.this, v));

        Button topbar_right_btn = ((QMUITopBarLayout) findViewByIdCached(ViewIds.topBar))
                .addRightTextButton("应用", R.id.topbar_right_btn);

        topbar_right_btn.setOnClickListener(v -> onApplyClick(PsBlurActivity.this, v));

        topbar_right_btn.setTextColor(Color.WHITE);


        // Without an image the screen closes before the layout, seek bar and banner are set up.
        if (BitmapHolder.bitmap == null) {
            finish();
            return;
        }

        ((FrameLayout) findViewByIdCached(ViewIds.imageContainer)).post(() -> fitBlurToFrame(PsBlurActivity.this));

        ((SeekBar) (findViewByIdCached(ViewIds.blurSeekBar))).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Only the final position is sent, not every intermediate progress. It is divided by
            // 100, so progress 50 gives 0.5.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ((BlurView) (findViewByIdCached(ViewIds.blurView))).t(((SeekBar) (findViewByIdCached(ViewIds.blurSeekBar))).getProgress() / 100f);
            }
        });

        showBannerAd((FrameLayout) findViewByIdCached(ViewIds.bannerContainer));
    }

    private static void onBackClick(PsBlurActivity activity, View view) {
        activity.finish();
    }

    /**
     * Unlike the adjust screen, there is no check for unchanged values: applying always shows the
     * ad, even at the starting position.
     */
    private static void onApplyClick(PsBlurActivity activity, View view) {
        activity.showAd();
    }

    /**
     * Same fitting rule as the adjust screen: a wider bitmap fills the container's width, a taller
     * one its height. Example: a 1000x2000 bitmap (ratio 0.5) in a 1080x1440 container (ratio
     * 0.75) takes the full height 1440 and width 0.5 * 1440 = 720. The bitmap is set only after
     * the new size.
     */
    private static void fitBlurToFrame(PsBlurActivity activity) {
        ViewGroup.LayoutParams layoutParams = ((BlurView) (activity.findViewByIdCached(ViewIds.blurView))).getLayoutParams();
        float ratio = BitmapHolder.bitmap.getWidth() / (float) BitmapHolder.bitmap.getHeight();
        if (ratio > ((FrameLayout) activity.findViewByIdCached(ViewIds.imageContainer)).getWidth() / (float) ((FrameLayout) activity.findViewByIdCached(ViewIds.imageContainer)).getHeight()) {
            layoutParams.width = ((FrameLayout) activity.findViewByIdCached(ViewIds.imageContainer)).getWidth();
            layoutParams.height = (int) (((FrameLayout) activity.findViewByIdCached(ViewIds.imageContainer)).getWidth() / ratio);
        } else {
            layoutParams.width = (int) (ratio * ((FrameLayout) activity.findViewByIdCached(ViewIds.imageContainer)).getHeight());
            layoutParams.height = ((FrameLayout) activity.findViewByIdCached(ViewIds.imageContainer)).getHeight();
        }
        ((BlurView) activity.findViewByIdCached(ViewIds.blurView)).setLayoutParams(layoutParams);

        ((BlurView) activity.findViewByIdCached(ViewIds.blurView)).setImageBitmap(BitmapHolder.bitmap);
    }

}
