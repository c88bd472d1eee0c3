/*
 * Lets the user add a vignette to the image held in BitmapHolder.bitmap and hand the edited image
 * back to the caller. init wires the top bar and seek bar, and once the container is laid out
 * fitImageToFrame sizes the image view and its frame to the bitmap's aspect ratio. After that, the
 * overlay is shown and sized by applyScale. Releasing the seek bar resizes the overlay. Tapping
 * Apply shows an ad; only when the ad closes is the frame captured, merged into
 * BitmapHolder.bitmap and the screen finished with RESULT_OK.
 */
package tai.mengzhu.circle.activty;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.camerasm.cskwe.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import app.photo.ImageUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import tai.mengzhu.circle.ViewIds;
import tai.mengzhu.circle.ad.BaseActivity;
import tai.mengzhu.circle.util.BitmapHolder;

public final class PsVignetteActivity extends BaseActivity {
    /**
     * Maps view ids to views; findCachedView fills it lazily so later lookups skip findViewById.
     */
    public Map<Integer, View> viewCache;

    public PsVignetteActivity() {
        super();
        viewCache = new LinkedHashMap<>();
    }
    
    
    /**
     * Static entry point that the seek bar listener uses to reach the private applyScale.
     */
    public static final void scaleVignette(PsVignetteActivity psVignetteActivity, float scale) {
        psVignetteActivity.applyScale(scale);
    }
    
    /**
     * Captures the vignette frame (image plus overlay) and merges it into the shared bitmap, so
     * the caller reads the edited image from BitmapHolder.bitmap.
     */
    private static final void saveAndFinish(PsVignetteActivity psVignetteActivity) {
        Bitmap previewImage = BitmapHolder.bitmap;
        Bitmap captureView = ImageUtils.captureView((FrameLayout)psVignetteActivity.findCachedView(ViewIds.vignetteFrame));
        BitmapHolder.bitmap = ImageUtils.mergeBitmaps(previewImage, captureView);
        psVignetteActivity.setResult(RESULT_OK);
        psVignetteActivity.finish();
    }
    
    private static final void onBackClicked(PsVignetteActivity psVignetteActivity, View v) {
        psVignetteActivity.finish();
    }
    
    private static final void onApplyClicked(PsVignetteActivity psVignetteActivity, View v) {
        // Apply only shows the ad; saving happens in onAdClosed.
        psVignetteActivity.showAd();
    }
    
    private static final void fitImageToFrame(PsVignetteActivity psVignetteActivity) {
        ImageView imageView = (ImageView)psVignetteActivity.findCachedView(ViewIds.vignetteImage);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Example: a 4000x3000 bitmap gives 1.333; in a 1080x1920 container (0.5625) the image is
        // relatively wider, so it fills the width at 1080 and gets height 1080 / 1.333 = 810.
        float aspectRatio = (float)BitmapHolder.bitmap.getWidth() / (float)BitmapHolder.bitmap.getHeight();
        if (aspectRatio > (float)((FrameLayout)psVignetteActivity.findCachedView(ViewIds.imageContainer)).getWidth() / (float)((FrameLayout)psVignetteActivity.findCachedView(ViewIds.imageContainer)).getHeight()) {
            params.width = ((FrameLayout)psVignetteActivity.findCachedView(ViewIds.imageContainer)).getWidth();
            params.height = (int)((float)((FrameLayout)psVignetteActivity.findCachedView(ViewIds.imageContainer)).getWidth() / aspectRatio);
        } else {
            // Taller images fill the container height instead, and the width follows from the
            // ratio.
            params.width = (int)((float)((FrameLayout)psVignetteActivity.findCachedView(ViewIds.imageContainer)).getHeight() * aspectRatio);
            params.height = ((FrameLayout)psVignetteActivity.findCachedView(ViewIds.imageContainer)).getHeight();
        }
        
        imageView.setLayoutParams(params);
        imageView.setImageBitmap(BitmapHolder.bitmap);
        // The frame is matched to the image size so the overlay and the later capture cover only
        // the image area.
        FrameLayout frame = (FrameLayout)psVignetteActivity.findCachedView(ViewIds.vignetteFrame);
        ViewGroup.LayoutParams frameParams = frame.getLayoutParams();
        frameParams.width = params.width;
        frameParams.height = params.height;
        frame.setLayoutParams(frameParams);
        // Posted so the frame's new size is laid out before applyScale reads its width and height.
        frame.post(() -> {
            showVignetteImage(psVignetteActivity);
        });
    }
    
    private static final void showVignetteImage(PsVignetteActivity psVignetteActivity) {
        // Scale 1.0 makes the overlay twice the frame size; the overlay only becomes visible after
        // this first sizing.
        psVignetteActivity.applyScale(1.0F);
        ((ImageView)psVignetteActivity.findCachedView(ViewIds.vignetteOverlay)).setVisibility(View.VISIBLE);
    }
    
    /**
     * Sets the overlay size to frame size times (1 + progress); for a 1080x810 frame and progress
     * 0.3 that is 1080 + 324 = 1404 by 810 + 243 = 1053, with the fractional part cut off by the
     * int cast.
     */
    private final void applyScale(float progress) {
        ImageView image = (ImageView)this.findCachedView(ViewIds.vignetteOverlay);
        ViewGroup.LayoutParams params = image.getLayoutParams();
        params.width = ((FrameLayout)this.findCachedView(ViewIds.vignetteFrame)).getWidth() + (int) (((float) ((FrameLayout)this.findCachedView(ViewIds.vignetteFrame)).getWidth()) * progress);
        params.height = ((FrameLayout)this.findCachedView(ViewIds.vignetteFrame)).getHeight() + (int) (((float) ((FrameLayout)this.findCachedView(ViewIds.vignetteFrame)).getHeight()) * progress);
        image.setLayoutParams(params);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_vignette;
    }
    
    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        ((QMUITopBarLayout)findCachedView(ViewIds.topBar)).post(() -> {
            saveAndFinish(this);
        });
    }
    
    public View findCachedView(int id) {
        View view = this.viewCache.get(id);
        // Ids not found are not cached, so they are looked up again on the next call and null is
        // returned meanwhile.
        if (view == null) {
            View found = this.findViewById(id);
            if (found != null) {
                this.viewCache.put(id, found);
                view = found;
            }
        }
        
        return view;
    }
    
    @Override
    protected void init() {
        ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).setTitle("暗角").setTextColor(Color.WHITE);
        ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).addLeftImageButton(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back).setOnClickListener((view) -> {
            onBackClicked(this, view);
        });
        Button btnAddAction = ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).addRightTextButton("应用", R.id.topbar_right_btn);
        btnAddAction.setOnClickListener((view) -> {
            onApplyClicked(this, view);
        });
        btnAddAction.setTextColor(Color.WHITE);
        // Without a shared bitmap there is nothing to edit, and fitImageToFrame would dereference
        // it, so the screen closes.
        if (BitmapHolder.bitmap == null) {
            this.finish();
        } else {
            ((FrameLayout)this.findCachedView(ViewIds.imageContainer)).post(() -> {
                fitImageToFrame(this);
            });
            ((SeekBar)this.findCachedView(ViewIds.strengthSeekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
                }
                
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Only runs when the drag ends, since onProgressChanged is empty; progress 40
                    // gives scale 0.6 and an overlay 1.6 times the frame, and progress 0 gives
                    // twice the frame.
                    scaleVignette(PsVignetteActivity.this, 1.0F - (float)((SeekBar)PsVignetteActivity.this.findCachedView(ViewIds.strengthSeekBar)).getProgress() / 100.0F);
                }
            });
            this.showBannerAd((FrameLayout)this.findCachedView(ViewIds.previewContainer));
        }
    }
}
