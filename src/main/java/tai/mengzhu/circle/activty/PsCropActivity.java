/*
 * Lets the user crop a picture and hands the crop back either as a saved PNG or through the shared
 * BitmapHolder. init builds the top bar and calls loadPicture, which picks the mode from the
 * "Picture" extra. With a path, Glide loads the file; without one, the existing
 * BitmapHolder.bitmap is used, and the screen finishes at once if there is none. Both paths store
 * the image in BitmapHolder.bitmap before posting CropLayoutRunnable, which sizes the crop view
 * and shows the image. The radio group sets the crop ratio, and the apply button posts
 * saveCroppedImage behind a loading indicator.
 */
package tai.mengzhu.circle.activty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.camerasm.cskwe.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zero.magicshow.crop.CropImageView;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

import app.photo.ImageUtils;
import tai.mengzhu.circle.App;
import tai.mengzhu.circle.ViewIds;
import tai.mengzhu.circle.ad.BaseActivity;
import tai.mengzhu.circle.util.BitmapHolder;

/**
 * Crop screen with two modes. With a non-empty "Picture" path it loads that file, saves the crop
 * with the app's save path and closes. Without one it crops BitmapHolder.bitmap in place and
 * returns RESULT_OK to the caller.
 */
public final class PsCropActivity extends BaseActivity {
    /**
     * Only holder of the start helper; its constructor is private, so this is the single instance.
     */
    public static final Companion Companion = new Companion();
    /**
     * Set by loadPicture. It picks the mode in init and in saveCroppedImage, so it must be set
     * before either of them reads it.
     */
    private boolean hasPicture;
    /**
     * Keyed by view id and filled lazily by findCachedView.
     */
    public Map<Integer, View> viewCache;

    public PsCropActivity() {
        super();
        viewCache = new LinkedHashMap<>();
    }

    private final void loadPicture() {
        String picturePath = getIntent().getStringExtra("Picture");
        // An empty string counts as no path, the same as null, so start(context, "") opens the
        // in-place mode.
        this.hasPicture = !(picturePath == null || picturePath.length() == 0);
        if (this.hasPicture) {
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPickerResult);
            // Both the success and the failure callback hide this indicator.
            showLoading("");
            Glide.with(this).asBitmap().load(picturePath).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    hideLoading();
                    // The picture has to be stored before the layout is posted, because
                    // CropLayoutRunnable reads BitmapHolder.bitmap when it runs.
                    BitmapHolder.bitmap = resource;
                    postCropLayout();
                }

                @Override
                public void onLoadCleared(Drawable drawable) {
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    // On failure the screen stays open with only a tip; BitmapHolder.bitmap is
                    // left as it was and no layout is posted.
                    super.onLoadFailed(drawable);
                    hideLoading();
                    showTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "图片错误");
                }
            });
        }
    }

    private final void onPickerResult(ActivityResult result) {
        // Any other result leaves this screen open.
        if (result.getResultCode() == RESULT_OK) {
            finish();
        }
    }

    private final void saveCroppedImage() {
        if (this.hasPicture) {
            CropImageView cropImageView = (CropImageView) findCachedView(ViewIds.cropImageView);
            // The crop is also kept in resultBitmap before being written as a PNG to the app's
            // save path.
            BitmapHolder.resultBitmap = cropImageView.getCroppedImage();
            ImageUtils.savePng(this, BitmapHolder.resultBitmap, App.getInstance().getSavePath());
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
        } else {
            CropImageView cropImageView = (CropImageView) findCachedView(ViewIds.cropImageView);
            // Replaces the shared bitmap in place, so the caller reads the crop from
            // BitmapHolder.bitmap.
            BitmapHolder.bitmap = cropImageView.getCroppedImage();
            // RESULT_OK tells the caller that BitmapHolder.bitmap now holds the cropped image.
            setResult(RESULT_OK);
        }
        // Both modes close the screen after saving.
        finish();
        hideLoading();
    }

    /**
     * rb_crop1 turns the fixed ratio off. Every other button turns it on and then passes a pair to
     * setAspectRatio, where rb_crop2 passes equal values. Unknown ids change nothing.
     */
    private final void onCropRatioChanged(RadioGroup radioGroup, int radioId) {
        switch (radioId) {
            case R.id.rb_crop1:
                ((CropImageView) findCachedView(ViewIds.cropImageView)).setFixedAspectRatio(false);
                return;
            case R.id.rb_crop2:
                ((CropImageView) findCachedView(ViewIds.cropImageView)).setFixedAspectRatio(true);
                ((CropImageView) findCachedView(ViewIds.cropImageView)).setAspectRatio(10, 10);
                return;
            case R.id.rb_crop3:
                ((CropImageView) findCachedView(ViewIds.cropImageView)).setFixedAspectRatio(true);
                ((CropImageView) findCachedView(ViewIds.cropImageView)).setAspectRatio(4, 3);
                return;
            case R.id.rb_crop4:
                ((CropImageView) findCachedView(ViewIds.cropImageView)).setFixedAspectRatio(true);
                ((CropImageView) findCachedView(ViewIds.cropImageView)).setAspectRatio(4, 5);
                return;
            case R.id.rb_crop5:
                ((CropImageView) findCachedView(ViewIds.cropImageView)).setFixedAspectRatio(true);
                ((CropImageView) findCachedView(ViewIds.cropImageView)).setAspectRatio(3, 2);
                return;
            case R.id.rb_crop6:
                ((CropImageView) findCachedView(ViewIds.cropImageView)).setFixedAspectRatio(true);
                ((CropImageView) findCachedView(ViewIds.cropImageView)).setAspectRatio(2, 1);
                return;
            default:
                return;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_crop;
    }

    // Looks a view up by id and caches it once found.
    public View findCachedView(int i) {
        View view = this.viewCache.get(i);
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        // A missing view is not cached, so a later call with the same id tries findViewById again.
        if (findViewById == null) {
            return null;
        }
        this.viewCache.put(i, findViewById);
        return findViewById;
    }

    @Override
    protected void init() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("裁剪");
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftImageButton(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back).setOnClickListener(view -> finish());
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addRightTextButton("应用", R.id.qmui_dialog_edit_right_icon).setOnClickListener(view -> startSave());
        // Must run before the hasPicture check below, because loadPicture is what sets it.
        loadPicture();
        if (!this.hasPicture) {
            // In-place mode with nothing to crop closes the screen and returns before the ratio
            // listener is attached.
            if (BitmapHolder.bitmap == null) {
                finish();
                return;
            }
            postCropLayout();
        }
        ((RadioGroup) findCachedView(ViewIds.cropRadioGroup)).setOnCheckedChangeListener(this::onCropRatioChanged);
    }

    /**
     * Shows the loading indicator, then posts saveCroppedImage to the top bar's queue so the save
     * runs after the current click is handled; saveCroppedImage hides the indicator again.
     */
    public final void startSave() {
        showLoading("保存中");
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).post(this::saveCroppedImage);
    }

    /**
     * Posting to the frame delays CropLayoutRunnable to a later main-thread turn, when the frame's
     * width and height are read. Callers must set BitmapHolder.bitmap first.
     */
    private final void postCropLayout() {
        ((FrameLayout) findCachedView(ViewIds.pictureLayout)).post(new CropLayoutRunnable(this));
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * A null context does nothing. The path goes in as the "Picture" extra, so a non-empty
         * path opens file mode.
         */
        public final void start(Context context, String picture) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, PsCropActivity.class, new Pair[]{TuplesKt.to("Picture", picture)});
            }
        }
    }

    // Sizes the crop view so the picture fits the frame with its aspect ratio kept.
    private static final class CropLayoutRunnable implements Runnable {
        /**
         * Held so the posted runnable can reach the activity's cached views.
         */
        private final PsCropActivity psCropActivity;

        CropLayoutRunnable(PsCropActivity psCropActivity) {
            this.psCropActivity = psCropActivity;
        }

        public final void run() {
            CropImageView cropImageView = (CropImageView) psCropActivity.findCachedView(ViewIds.cropImageView);
            ViewGroup.LayoutParams layoutParams = cropImageView.getLayoutParams();
            // Width over height of the shared bitmap; a picture of 1000 by 500 gives 2.0.
            float pictureRatio = ((float) BitmapHolder.bitmap.getWidth()) / ((float) BitmapHolder.bitmap.getHeight());
            FrameLayout layoutPicture = (FrameLayout) psCropActivity.findCachedView(ViewIds.pictureLayout);
            float frameRatio = ((float) layoutPicture.getWidth()) / ((float) layoutPicture.getHeight());
            // A picture wider in ratio than the frame fills the frame's width: 1000x500 (2.0) in
            // an 800x1000 frame (0.8) becomes 800 by 400. Otherwise it fills the height: 500x1000
            // (0.5) in an 800x600 frame (1.33) becomes 300 by 600. The crop view then matches the
            // bitmap's shape.
            if (pictureRatio > frameRatio) {
                layoutParams.width = layoutPicture.getWidth();
                layoutParams.height = (int) (((float) layoutPicture.getWidth()) / pictureRatio);
            } else {
                layoutParams.width = (int) (((float) layoutPicture.getHeight()) * pictureRatio);
                layoutParams.height = layoutPicture.getHeight();
            }
            cropImageView.setLayoutParams(layoutParams);
            ((CropImageView) psCropActivity.findCachedView(ViewIds.cropImageView)).setImageBitmap(BitmapHolder.bitmap);
        }
    }
}
