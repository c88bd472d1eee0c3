/*
 * Lets the user draw over a picture on a GraffitiView laid over an ImageView, then merges the
 * drawing into the picture. init sets up the top bar and calls loadPicture to pick the mode from
 * the "Picture" extra. It posts ImageLayoutRunnable once BitmapHolder.bitmap is set, and
 * initListeners wires the colour pickers, size seek bar, undo button and mode group. The left
 * picker sets the middle of the right picker's range, and the right picker sets the pen colour.
 * Apply posts saveGraffiti, which merges the bitmap with getPaintBit() and either launches
 * PsSaveActivity or writes the result back.
 */
package tai.mengzhu.circle.activty;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.camerasm.cskwe.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zero.magicshow.widget.GraffitiView;

import java.util.LinkedHashMap;
import java.util.Map;

import app.photo.ImageUtils;
import tai.mengzhu.circle.ViewIds;
import tai.mengzhu.circle.ad.BaseActivity;
import tai.mengzhu.circle.util.BitmapHolder;
import tai.mengzhu.circle.view.ColorPickerView;

/**
 * Doodle screen with the same two modes as the crop screen. With a "Picture" path the merged
 * result goes to BitmapHolder.result and PsSaveActivity is opened. Without one,
 * BitmapHolder.bitmap is replaced and RESULT_OK is returned.
 */
public final class PsGraffitiActivity extends BaseActivity {
    /**
     * Set by loadPicture; saveGraffiti reads it to choose between launching the save screen and
     * returning the result.
     */
    private boolean hasPicture;
    /**
     * Registered only in file mode, so it stays null in the in-place mode.
     */
    private ActivityResultLauncher<Intent> resultLauncher;
    public Map<Integer, View> viewCache;
    /**
     * Starting pen colour. It is the middle colour of the right picker, and ImageLayoutRunnable
     * applies it to the GraffitiView after layout.
     */
    private final int paintColor = Color.rgb(0, 255, 255);

    public PsGraffitiActivity() {
        super();
        viewCache = new LinkedHashMap<>();
    }

    /**
     * Saves only when d() returns true; otherwise a tip is shown and nothing changes.
     */
    private final void onApplyClick() {
        if (((GraffitiView) findCachedView(ViewIds.graffitiView)).d()) {
            startSave();
        } else {
            showTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "图片未涂鸦");
        }
    }

    /**
     * Called from init after the top bar and layout are set up. It attaches the listeners for the
     * colour pickers, the size bar, undo and the mode group.
     */
    private final void initListeners() {
        ((ColorPickerView) findCachedView(ViewIds.leftColorPicker)).setOnColorPickerChangeListener(new ColorPickerView.OnColorPickerChangeListener() {
            @Override
            public void onStopTrackingTouch(ColorPickerView colorPicker) {
            }

            @Override
            public void onStartTrackingTouch(ColorPickerView colorPicker) {
            }

            @Override
            public void onColorChanged(ColorPickerView colorPicker, int leftColor) {
                ((ColorPickerView) PsGraffitiActivity.this.findCachedView(ViewIds.rightColorPicker)).setColors(-16777216, leftColor, -1);
                // The right picker has just been rebuilt with leftColor in the middle of its
                // range. Its current colour is read back and sent to the GraffitiView, so a left
                // pick changes the pen colour at once.
                GraffitiView graffitiView = (GraffitiView) PsGraffitiActivity.this.findCachedView(ViewIds.graffitiView);
                ColorPickerView pvRightColor = (ColorPickerView) PsGraffitiActivity.this.findCachedView(ViewIds.rightColorPicker);
                graffitiView.setColor(pvRightColor.getColor());
            }
        });
        ((ColorPickerView) findCachedView(ViewIds.rightColorPicker)).setColors(-16777216, this.paintColor, -1);
        ((ColorPickerView) findCachedView(ViewIds.rightColorPicker)).setOnColorPickerChangeListener(new ColorPickerView.OnColorPickerChangeListener() {
            @Override
            public void onStopTrackingTouch(ColorPickerView colorPicker) {
            }

            @Override
            public void onStartTrackingTouch(ColorPickerView colorPicker) {
            }

            @Override
            public void onColorChanged(ColorPickerView colorPicker, int rightColor) {
                ((GraffitiView) PsGraffitiActivity.this.findCachedView(ViewIds.graffitiView)).setColor(rightColor);
            }
        });
        ((SeekBar) findCachedView(ViewIds.sizeSeekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            @SuppressLint("SetTextI18n")
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                TextView tvPaintSize = (TextView) PsGraffitiActivity.this.findCachedView(ViewIds.sizeText);
                // The label shows progress plus 5, so progress 0 shows 5. This matches the width
                // applied when the drag stops.
                tvPaintSize.setText(String.valueOf(progress + 5));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The width goes to the eraser when c() returns true and to the pen otherwise.
                // Either width is updated only when dragging stops, while the label follows every
                // change.
                if (((GraffitiView) PsGraffitiActivity.this.findCachedView(ViewIds.graffitiView)).c()) {
                    GraffitiView graffitiView = (GraffitiView) PsGraffitiActivity.this.findCachedView(ViewIds.graffitiView);
                    SeekBar sbSize = (SeekBar) PsGraffitiActivity.this.findCachedView(ViewIds.sizeSeekBar);
                    graffitiView.setEraserWidth((float) (sbSize.getProgress() + 5));
                    return;
                }
                GraffitiView graffitiView = (GraffitiView) PsGraffitiActivity.this.findCachedView(ViewIds.graffitiView);
                SeekBar sbSize = (SeekBar) PsGraffitiActivity.this.findCachedView(ViewIds.sizeSeekBar);
                graffitiView.setGraffitiWidth((float) (sbSize.getProgress() + 5));
            }
        });
        ((QMUIAlphaImageButton) findCachedView(ViewIds.undoButton)).setOnClickListener(view -> ((GraffitiView) findCachedView(ViewIds.graffitiView)).e());
        ((RadioGroup) findCachedView(ViewIds.graffitiRadioGroup)).setOnCheckedChangeListener(this::onModeChanged);
    }

    /**
     * Each mode keeps its own width, and the seek bar is moved to the width of the mode just
     * selected. INVISIBLE hides the pickers while keeping their space, so the
     * layout does not shift.
     */
    private final void onModeChanged(RadioGroup radioGroup, int radioId) {
        SeekBar sbSize;
        float width;
        switch (radioId) {
            case R.id.rb_graffiti1:
                ((ColorPickerView) findCachedView(ViewIds.leftColorPicker)).setVisibility(View.VISIBLE);
                ((ColorPickerView) findCachedView(ViewIds.rightColorPicker)).setVisibility(View.VISIBLE);
                ((GraffitiView) findCachedView(ViewIds.graffitiView)).setEraser(false);
                sbSize = (SeekBar) findCachedView(ViewIds.sizeSeekBar);
                width = ((GraffitiView) findCachedView(ViewIds.graffitiView)).getGraffitiWidth();
                break;
            case R.id.rb_graffiti2:
                ((ColorPickerView) findCachedView(ViewIds.leftColorPicker)).setVisibility(View.INVISIBLE);
                ((ColorPickerView) findCachedView(ViewIds.rightColorPicker)).setVisibility(View.INVISIBLE);
                ((GraffitiView) findCachedView(ViewIds.graffitiView)).setEraser(true);
                sbSize = (SeekBar) findCachedView(ViewIds.sizeSeekBar);
                width = ((GraffitiView) findCachedView(ViewIds.graffitiView)).getEraserWidth();
                break;
            default:
                return;
        }
        // Reverses the +5 offset of the size bar: a stored width of 20 moves the bar to progress
        // 15.
        sbSize.setProgress(((int) width) - 5);
    }

    /**
     * Registration happens here, during init, so the launcher exists before any click can reach
     * saveGraffiti.
     */
    private final void loadPicture() {
        String picturePath = getIntent().getStringExtra("Picture");
        this.hasPicture = !(picturePath == null || picturePath.length() == 0);
        if (this.hasPicture) {
            this.resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPickerResult);
            showLoading("");
            Glide.with(this).asBitmap().load(picturePath).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    hideLoading();
                    // Stored before posting because ImageLayoutRunnable reads BitmapHolder.bitmap
                    // when it runs.
                    BitmapHolder.bitmap = bitmap;
                    postImageLayout();
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    hideLoading();
                    // The screen stays open with only a tip, and nothing is laid out.
                    showTip((QMUITopBarLayout) findCachedView(ViewIds.topBar), "图片错误");
                }
            });
        }
    }

    /**
     * Closes this screen only when PsSaveActivity reports RESULT_OK; any other result leaves it
     * open for more drawing.
     */
    private final void onPickerResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            finish();
        }
    }

    private final void saveGraffiti() {
        if (this.hasPicture) {
            Bitmap bitmap = BitmapHolder.bitmap;
            GraffitiView graffitiView = (GraffitiView) findCachedView(ViewIds.graffitiView);
            // The merged picture goes to resultBitmap, and BitmapHolder.bitmap keeps the unedited
            // picture, so a later apply merges onto the original again.
            BitmapHolder.resultBitmap = ImageUtils.mergeBitmaps(bitmap, graffitiView.getPaintBit());
            ActivityResultLauncher<Intent> launcher = this.resultLauncher;
            // In file mode this screen does not finish here; onPickerResult closes it after the
            // save screen returns RESULT_OK.
            if (launcher != null) {
                launcher.launch(new Intent(this, PsSaveActivity.class));
                return;
            }
            return;
        }
        // In-place mode overwrites the shared bitmap with the merged result before returning
        // RESULT_OK to the caller.
        BitmapHolder.bitmap = ImageUtils.mergeBitmaps(BitmapHolder.bitmap, ((GraffitiView) findCachedView(ViewIds.graffitiView)).getPaintBit());
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_graffiti;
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
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("涂鸦");
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftImageButton(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back).setOnClickListener(view -> finish());
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addRightTextButton("应用", R.id.qmui_dialog_edit_right_icon).setOnClickListener(view -> onApplyClick());
        loadPicture();
        if (!this.hasPicture) {
            // With no picture and no bitmap the screen closes before initListeners, so no
            // listeners are attached.
            if (BitmapHolder.bitmap == null) {
                finish();
                return;
            }
            postImageLayout();
        }
        initListeners();
    }

    /**
     * Posts saveGraffiti to the top bar's queue so it runs after the click is handled. No loading
     * indicator is shown.
     */
    public final void startSave() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).post(this::saveGraffiti);
    }

    /**
     * Posting to the frame delays the layout to a later main-thread turn, when the frame's width
     * and height are read.
     */
    private final void postImageLayout() {
        ((FrameLayout) findCachedView(ViewIds.pictureLayout)).post(new ImageLayoutRunnable(this));
    }

    // Sizes the picture and the drawing layer so the picture fits the frame with its aspect ratio kept.
    private static final class ImageLayoutRunnable implements Runnable {
        private final PsGraffitiActivity psGraffitiActivity;

        ImageLayoutRunnable(PsGraffitiActivity psGraffitiActivity) {
            this.psGraffitiActivity = psGraffitiActivity;
        }

        public final void run() {
            ImageView ivPicture = (ImageView) psGraffitiActivity.findCachedView(ViewIds.pictureView);
            ViewGroup.LayoutParams layoutParams = ivPicture.getLayoutParams();
            // Same fit as the crop screen: 1000x500 (2.0) in an 800x1000 frame becomes 800 by 400,
            // and 500x1000 (0.5) in an 800x600 frame becomes 300 by 600.
            float pictureRatio = ((float) BitmapHolder.bitmap.getWidth()) / ((float) BitmapHolder.bitmap.getHeight());
            FrameLayout layoutPicture = (FrameLayout) psGraffitiActivity.findCachedView(ViewIds.pictureLayout);
            float frameRatio = ((float) layoutPicture.getWidth()) / ((float) layoutPicture.getHeight());
            if (pictureRatio > frameRatio) {
                layoutParams.width = layoutPicture.getWidth();
                layoutParams.height = (int) (((float) layoutPicture.getWidth()) / pictureRatio);
            } else {
                layoutParams.width = (int) (((float) layoutPicture.getHeight()) * pictureRatio);
                layoutParams.height = layoutPicture.getHeight();
            }
            ivPicture.setLayoutParams(layoutParams);
            ((ImageView) psGraffitiActivity.findCachedView(ViewIds.pictureView)).setImageBitmap(BitmapHolder.bitmap);
            // The drawing layer is given the picture's exact size so strokes line up with it when
            // merged. It is made visible and given paintColor only here, after the picture is laid
            // out.
            GraffitiView graffitiView = (GraffitiView) psGraffitiActivity.findCachedView(ViewIds.graffitiView);
            ViewGroup.LayoutParams layoutParams2 = graffitiView.getLayoutParams();
            layoutParams2.width = layoutParams.width;
            layoutParams2.height = layoutParams.height;
            graffitiView.setLayoutParams(layoutParams2);
            ((GraffitiView) psGraffitiActivity.findCachedView(ViewIds.graffitiView)).setVisibility(View.VISIBLE);
            ((GraffitiView) psGraffitiActivity.findCachedView(ViewIds.graffitiView)).setColor(psGraffitiActivity.paintColor);
        }
    }
}
