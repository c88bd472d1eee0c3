/*
 * Lets the user pixelate an image in a MosaicView, then either passes the result to the save
 * screen or writes it back for the caller. init reads the "Picture" extra through loadPicture.
 * With a path, Glide loads that file into BitmapHolder.bitmap; without one, the bitmap already in
 * BitmapHolder is used, and the screen closes if there is none. In both flows fitImageLater sizes
 * the view to the image's aspect ratio once the container is laid out. Apply checks the view's u()
 * and calls showAd; the confirm step itself runs from onAdClosed, which stores the edited bitmap
 * in BitmapHolder and either starts PsSaveActivity or returns RESULT_OK.
 */
package tai.mengzhu.circle.activty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.camerasm.cskwe.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zero.magicshow.widget.MosaicView;

import kotlin.Pair;
import kotlin.TuplesKt;
import org.jetbrains.anko.internals.AnkoInternals;

import java.util.LinkedHashMap;
import java.util.Map;

import tai.mengzhu.circle.ViewIds;
import tai.mengzhu.circle.ad.BaseActivity;
import tai.mengzhu.circle.util.BitmapHolder;

/**
 * 马赛克
 * PsMosaicActivity
 */
public final class PsMosaicActivity extends BaseActivity {
    /**
     * True only when the "Picture" extra is non-null and non-empty. It selects the flow: load that
     * file and hand the result to PsSaveActivity, or edit BitmapHolder.bitmap in place and
     * return RESULT_OK to the caller.
     */
    private boolean hasPicture;
    /**
     * Set only in the picture flow. It receives PsSaveActivity's result, so this screen can close
     * once the save screen reports RESULT_OK.
     */
    private androidx.activity.result.ActivityResultLauncher<Intent> resultLauncher;

    /**
     * Single entry point for starting this screen; the constructor is private, so this is the only
     * instance.
     */
    public static final Launcher launcher = new Launcher();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_mosaic;
    }

    /**
     * onApplyClicked only calls showAd, so the confirm step is kept here. Posting it to the top
     * bar defers it to a later pass of the UI thread's queue.
     */
    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).post(() -> onConfirmClicked(this));
    }


    @Override
    protected void init() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("马赛克");

        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftImageButton(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back)
                .setOnClickListener(view -> onBackClicked(this, view));

        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addRightTextButton("应用", R.id.topbar_right_btn)
                .setOnClickListener(view -> onApplyClicked(this, view));

        loadPicture();

        // Without a path, the screen edits the bitmap another screen left in BitmapHolder, and
        // with nothing there it closes at once. In the picture flow, fitting waits for the Glide
        // callback instead.
        if (!hasPicture) {
            if (BitmapHolder.bitmap == null) {
                finish();
                return;
            }
            fitImageLater();
        }


        ((SeekBar) findCachedView(ViewIds.mosaicSizeSeekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Progress is shifted by 10, so a slider value of 0 shows and applies a size of 10,
            // and 40 gives 50. The label follows every move, while the view's mosaic size is set
            // only when the finger lifts.
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ((TextView) findCachedView(ViewIds.mosaicSizeText)).setText((progress + 10) + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ((MosaicView) findCachedView(ViewIds.mosaicView)).setMosaicSize(((SeekBar) findCachedView(ViewIds.mosaicSizeSeekBar)).getProgress() + 10f);
            }
        });

        ((QMUIAlphaImageButton) findCachedView(ViewIds.undoButton)).setOnClickListener(view -> undoMosaic(this, view));
        ((QMUIAlphaImageButton) findCachedView(ViewIds.mosaicResetButton)).setOnClickListener(view -> resetMosaic(this, view));
        showBannerAd((FrameLayout) findCachedView(ViewIds.bannerContainer), (FrameLayout) findCachedView(ViewIds.secondBannerContainer));
    }

    /**
     * In the picture flow, the unedited original goes to the save screen when u() is false. In the
     * in-place flow, BitmapHolder.bitmap and RESULT_OK are set only when u() is true; otherwise
     * the screen finishes with no result set and the caller's bitmap is left as it was.
     */
    private static final void onConfirmClicked(PsMosaicActivity psMosaicActivity) {
        if (psMosaicActivity.hasPicture) {
            BitmapHolder.resultBitmap = ((MosaicView) psMosaicActivity.findCachedView(ViewIds.mosaicView)).u() ? ((MosaicView) psMosaicActivity.findCachedView(ViewIds.mosaicView)).getImageBitmap() : BitmapHolder.bitmap;
            androidx.activity.result.ActivityResultLauncher<Intent> launcher = psMosaicActivity.resultLauncher;
            if (launcher == null) return;
            launcher.launch(new Intent(psMosaicActivity, PsSaveActivity.class));
        } else {
            if (((MosaicView) psMosaicActivity.findCachedView(ViewIds.mosaicView)).u()) {
                BitmapHolder.bitmap = ((MosaicView) psMosaicActivity.findCachedView(ViewIds.mosaicView)).getImageBitmap();
                psMosaicActivity.setResult(Activity.RESULT_OK);
            }
            psMosaicActivity.finish();
        }
    }

    private static final void onBackClicked(PsMosaicActivity psMosaicActivity, View view) {
        psMosaicActivity.finish();
    }

    /**
     * Gate for the confirm step: when u() is false, an error tip is shown and neither the ad nor
     * the save happens.
     */
    private static final void onApplyClicked(PsMosaicActivity psMosaicActivity, View view) {
        if (((MosaicView) psMosaicActivity.findCachedView(ViewIds.mosaicView)).u()) {
            psMosaicActivity.showAd();
        } else {
            psMosaicActivity.showErrorTip((QMUITopBarLayout) psMosaicActivity.findCachedView(ViewIds.topBar), "图片未马赛克");
        }
    }

    private static final void undoMosaic(PsMosaicActivity psMosaicActivity, View view) {
        ((MosaicView) psMosaicActivity.findCachedView(ViewIds.mosaicView)).w();
    }

    private static final void resetMosaic(PsMosaicActivity psMosaicActivity, View view) {
        ((MosaicView) psMosaicActivity.findCachedView(ViewIds.mosaicView)).p();
    }

    /**
     * Must run before the hasPicture check in init, since it sets that flag. The launcher is
     * registered only for the picture flow. The loading indicator stays up until one of the Glide
     * callbacks hides it.
     */
    private final void loadPicture() {
        String path = getIntent().getStringExtra("Picture");
        hasPicture = !(path == null || path.length() == 0);
        if (hasPicture) {
            resultLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), result -> onSaveResult(this, result));
            showLoading("");
            Glide
                    .with(this)
                    .asBitmap()
                    .load(path)
                    .into(new CustomTarget<Bitmap>() {
                        // On failure the progress is dismissed and a tip is shown; the screen
                        // stays open and BitmapHolder.bitmap is left unchanged.
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            PsMosaicActivity.this.hideLoading();
                            PsMosaicActivity.this.showErrorTip((QMUITopBarLayout) PsMosaicActivity.this.findCachedView(ViewIds.topBar), "图片错误");
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }

                        // The loaded bitmap replaces the shared one before fitting, because
                        // fitImageToContainer reads BitmapHolder.bitmap.
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            PsMosaicActivity.this.hideLoading();
                            BitmapHolder.bitmap = resource;
                            PsMosaicActivity.this.fitImageLater();
                        }
                    });
        }
    }

    /**
     * Any other result code, such as the user backing out of the save screen, leaves this screen
     * open for more editing.
     */
    private static final void onSaveResult(PsMosaicActivity psMosaicActivity, androidx.activity.result.ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            psMosaicActivity.finish();
        }
    }


    /**
     * Posted to the container so its width and height are measured before they are read; before
     * layout they can still be zero.
     */
    private final void fitImageLater() {
        ((FrameLayout) findCachedView(ViewIds.imageContainer)).post(() -> fitImageToContainer(this));
    }

    /**
     * Scales the view to fit the container while keeping the bitmap's ratio. A 4000x3000 bitmap
     * (ratio 1.33) in a 1080x1500 container (ratio 0.72) is relatively wider, so it gets width
     * 1080 and height 1080 / 1.33 = 810. A 1000x2000 bitmap (ratio 0.5) is relatively taller, so
     * it gets height 1500 and width 0.5 x 1500 = 750.
     */
    private static final void fitImageToContainer(PsMosaicActivity psMosaicActivity) {
        ViewGroup.LayoutParams params = ((MosaicView) psMosaicActivity.findCachedView(ViewIds.mosaicView)).getLayoutParams();
        float pictureRatio = BitmapHolder.bitmap.getWidth() / (float) BitmapHolder.bitmap.getHeight();
        if (pictureRatio > ((float) ((FrameLayout) psMosaicActivity.findCachedView(ViewIds.imageContainer)).getWidth() / ((FrameLayout) psMosaicActivity.findCachedView(ViewIds.imageContainer)).getHeight())) {
            params.width = ((FrameLayout) psMosaicActivity.findCachedView(ViewIds.imageContainer)).getWidth();
            params.height = (int) (((FrameLayout) psMosaicActivity.findCachedView(ViewIds.imageContainer)).getWidth() / pictureRatio);
        } else {
            params.width = (int) (pictureRatio * ((FrameLayout) psMosaicActivity.findCachedView(ViewIds.imageContainer)).getHeight());
            params.height = ((FrameLayout) psMosaicActivity.findCachedView(ViewIds.imageContainer)).getHeight();
        }
        ((MosaicView) psMosaicActivity.findCachedView(ViewIds.mosaicView)).setLayoutParams(params);
        ((MosaicView) psMosaicActivity.findCachedView(ViewIds.mosaicView)).setImageBitmap(BitmapHolder.bitmap);
    }

    public static final class Launcher {
        private Launcher() {
        }

        /**
         * A null context starts nothing. The path goes into the "Picture" extra that loadPicture
         * reads; null or empty selects the in-place flow.
         */
        public final void start(Context context, String picture) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, PsMosaicActivity.class, new Pair[]{TuplesKt.to("Picture", picture)});
            }
        }
    }

    /**
     * Views already looked up, keyed by id and shared by every findCachedView call.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Returns the cached view for an id, or looks it up and caches it. A missing id is not cached,
     * so it is looked up again on each call and null is returned.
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
