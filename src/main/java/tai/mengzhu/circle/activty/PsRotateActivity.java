/*
 * Rotates and mirrors the bitmap from BitmapHolder and writes the result back for the caller. init
 * closes the screen at once when BitmapHolder.bitmap is null; otherwise it copies the reference
 * into mBitmap and shows it in a PhotoView. Each rotate or flip builds a new bitmap from the
 * current mBitmap and shows it, so edits stack, and reset returns to the holder's bitmap. Apply
 * calls showAd, and onAdClosed then publishes mBitmap to BitmapHolder with RESULT_OK.
 */
package tai.mengzhu.circle.activty;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.camerasm.cskwe.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.LinkedHashMap;
import java.util.Map;

import tai.mengzhu.circle.ViewIds;
import tai.mengzhu.circle.ad.BaseActivity;
import tai.mengzhu.circle.util.BitmapHolder;
import tai.mengzhu.circle.util.BitmapUtils;

/**
 * 旋转
 * PsRotateActivity
 */
public final class PsRotateActivity extends BaseActivity {

    /**
     * Working bitmap. Each edit replaces it with a new bitmap, while BitmapHolder.bitmap
     * stays the original until saveAndFinish. That is what makes reset possible.
     */
    private Bitmap mBitmap;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_rotate;
    }

    /**
     * The save step starts from here, posted on the top bar, so it runs after the ad is closed.
     */
    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).post(() -> saveAndFinish(this));
    }

    @Override
    protected void init() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("旋转").setTextColor(Color.WHITE);

        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftImageButton(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back)
                .setOnClickListener(view -> onBackClicked(this, view));

        Button view = ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addRightTextButton("应用", R.id.topbar_right_btn);
        view.setOnClickListener(view1 -> onApplyClicked(this, view1));
        view.setTextColor(Color.WHITE);

        // There is nothing to edit without a bitmap from the previous screen, so the screen closes
        // before any edit button is wired.
        if (BitmapHolder.bitmap == null) {
            finish();
            return;
        }

        mBitmap = BitmapHolder.bitmap;
        ((PhotoView) findCachedView(ViewIds.photoView)).setImageBitmap(mBitmap);

        ((QMUIAlphaImageButton) findCachedView(ViewIds.rotateResetButton)).setOnClickListener(view1 -> resetBitmap(this, view1));
        ((QMUIAlphaImageButton) findCachedView(ViewIds.rotateButton)).setOnClickListener(view1 -> onRotateClicked(this, view1));
        ((QMUIAlphaImageButton) findCachedView(ViewIds.flipHorizontalButton)).setOnClickListener(view1 -> onFlipHorizontalClicked(this, view1));
        ((QMUIAlphaImageButton) findCachedView(ViewIds.flipVerticalButton)).setOnClickListener(view1 -> onFlipVerticalClicked(this, view1));
        showBannerAd((FrameLayout) findCachedView(ViewIds.bannerContainer));

    }

    /**
     * The only place BitmapHolder.bitmap changes. Leaving through back keeps the original and sets
     * no result.
     */
    private static final void saveAndFinish(PsRotateActivity psRotateActivity) {
        BitmapHolder.bitmap = psRotateActivity.mBitmap;
        psRotateActivity.setResult(Activity.RESULT_OK);
        psRotateActivity.finish();
    }

    private static final void onBackClicked(PsRotateActivity psRotateActivity, View view) {
        psRotateActivity.finish();
    }

    private static final void onApplyClicked(PsRotateActivity psRotateActivity, View view) {
        psRotateActivity.showAd();
    }

    /**
     * Works because BitmapHolder.bitmap is untouched until saveAndFinish.
     */
    private static final void resetBitmap(PsRotateActivity psRotateActivity, View view) {
        psRotateActivity.mBitmap = BitmapHolder.bitmap;
        ((PhotoView) psRotateActivity.findCachedView(ViewIds.photoView)).setImageBitmap(psRotateActivity.mBitmap);
    }

    /**
     * Each press rotates the current bitmap again by passing -90, so repeated turns add up instead
     * of restarting from the original.
     */
    private static final void onRotateClicked(PsRotateActivity psRotateActivity, View view) {
        psRotateActivity.mBitmap = BitmapUtils.rotateBitmap(psRotateActivity.mBitmap, -90);
        ((PhotoView) psRotateActivity.findCachedView(ViewIds.photoView)).setImageBitmap(psRotateActivity.mBitmap);
    }

    private static final void onFlipHorizontalClicked(PsRotateActivity psRotateActivity, View view) {
        psRotateActivity.mBitmap = psRotateActivity.flipHorizontal(psRotateActivity.mBitmap);
        ((PhotoView) psRotateActivity.findCachedView(ViewIds.photoView)).setImageBitmap(psRotateActivity.mBitmap);
    }

    private static final void onFlipVerticalClicked(PsRotateActivity psRotateActivity, View view) {
        psRotateActivity.mBitmap = psRotateActivity.flipVertical(psRotateActivity.mBitmap);
        ((PhotoView) psRotateActivity.findCachedView(ViewIds.photoView)).setImageBitmap(psRotateActivity.mBitmap);
    }

    /**
     * Scaling x by -1 mirrors left to right. createBitmap applies the matrix to the full w by h
     * area with filtering on, and returns a new bitmap of the same size.
     */
    private Bitmap flipHorizontal(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        Matrix m = new Matrix();
        m.postScale(-1, 1);
        Bitmap img = Bitmap.createBitmap(bmp, 0, 0, w, h, m, true);
        return img;
    }

    /**
     * Same as flipHorizontal but with y scaled by -1, which mirrors top to bottom.
     */
    private Bitmap flipVertical(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        Matrix m = new Matrix();
        m.postScale(1, -1);
        Bitmap img = Bitmap.createBitmap(bmp, 0, 0, w, h, m, true);
        return img;
    }

    /**
     * Views already looked up, keyed by id and shared by every findCachedView call.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Returns the cached view, or looks it up and caches it; ids that are not found are never
     * cached and give null.
     */
    public View findCachedView(int i) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(i);
        if (view == null) {
            View findViewById = findViewById(i);
            if (findViewById != null) {
                map.put(i, findViewById);
                view = findViewById;
            }
        }
        return view;
    }
}
