/*
 * Builds one collage from images the user picks, as a vertical strip, a horizontal strip, a 2x2
 * grid or a 3x3 grid, chosen by mode. The status text launches the picker with count limits taken
 * from the mode, and onPickResult checks the count before buildPuzzle runs. buildPuzzle decodes
 * the files, composes them with the mode's compose method, shows the result and recycles the
 * decoded sources. resultBitmap belongs to this activity: clearResult recycles it on a mode
 * change, before each new build and on destroy, and saveToAlbum writes it as a JPEG. init
 * registers the picker first, since the activity-result registration has to happen while the
 * activity is being created.
 */
package tai.mengzhu.circle.activty;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

import com.camerasm.cskwe.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import app.photo.ImageUtils;
import app.photo.model.PickerParameter;
import app.photo.result.PickResult;
import app.photo.result.contract.PickImageContract;

import kotlin.Pair;
import kotlin.math.MathKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import tai.mengzhu.circle.App;
import tai.mengzhu.circle.ViewIds;
import tai.mengzhu.circle.base.BaseActivity;

public final class PuzzleActivity extends BaseActivity {
    /**
     * Shared instance whose start method opens this screen; Launcher's constructor is private, so
     * this is its only instance.
     */
    public static final PuzzleActivity.Launcher launcher=new PuzzleActivity.Launcher();
    // 1 = vertical, 2 = horizontal, 3 = 2x2 grid, 4 = 3x3 grid
    private int mode=1;
    /**
     * Stays null until registerPicker runs in init; onPickClicked does nothing while it is null.
     */
    private ActivityResultLauncher<PickerParameter> pickLauncher;
    /**
     * The composed collage currently shown, or null when none has been built or after clearResult
     * recycled it.
     */
    private Bitmap resultBitmap;
    public Map<Integer, View> viewCache;
    
    public PuzzleActivity() {
        super();
        viewCache = new LinkedHashMap<>();
    }
    
    
    private final void saveToAlbum() {
        Bitmap bitmap = this.resultBitmap;
        // A recycled result cannot be compressed, so it is reported the same way as having no
        // result.
        if (bitmap != null && !bitmap.isRecycled()) {
            String path = ImageUtils.saveJpg(this, bitmap, App.getInstance().getSavePath());
            // An empty path from saveJpg is treated as a failed save.
            if (path.length() > 0) {
                showSuccessTip((TextView)this.findCachedView(ViewIds.statusText), "保存成功，可在相册中查看");
            } else {
                showErrorTip((TextView)this.findCachedView(ViewIds.statusText), "保存失败");
            }
        } else {
            showErrorTip((TextView)this.findCachedView(ViewIds.statusText), "请先选择图片");
        }
        
    }
    
    /**
     * Draws images row by row into square cells on a canvas fixed at 2160 px wide. Each image is
     * center-cropped to a square. With 4 images and 2 columns the cell is 1080 and rows = ceil(4 /
     * 2) = 2, giving 2160x2160; with 9 images and 3 columns the cell is 720, again 2160x2160.
     * Cells without an image stay white.
     */
    private final Bitmap composeGrid(List<Bitmap> bitmaps, int columns) {
        int rows = (int) Math.ceil((float)bitmaps.size() / (float)columns);
        int cell = 2160 / columns;
        Bitmap result = Bitmap.createBitmap(2160, rows * cell, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Iterator<Bitmap> iterator = bitmaps.iterator();
        
        for (int index = 0; iterator.hasNext(); ++index) {
            Bitmap bitmap = iterator.next();
            // The position in the list decides the cell, so the pick order fills the grid left to
            // right, top to bottom.
            int col = index % columns;
            int row = index / columns;
            float left = (float)(col * cell);
            float top = (float)(row * cell);
            float right = (float)((col + 1) * cell);
            float bottom = (float)((row + 1) * cell);
            RectF dst = new RectF(left, top, right, bottom);
            // Source is cropped to the cell's square ratio so the picture fills the cell without
            // being stretched.
            Rect src = this.centerCropRect(bitmap, cell, cell);
            canvas.drawBitmap(bitmap, src, dst, paint);
        }
        
        return result;
    }
    
    /**
     * Scales every image to one shared height, which is the tallest image capped at 1440, keeping
     * each width proportional. Images of 1000x500 and 800x800 get height 800 and widths 1600 and
     * 800, so the result is 2400x800. An empty list throws NoSuchElementException, which
     * buildPuzzle's catch reports as a failure.
     */
    private final Bitmap composeHorizontal(List<Bitmap> bitmaps) {
        Iterator<Bitmap> iterator = bitmaps.iterator();
        if (!iterator.hasNext()) {
            throw new NoSuchElementException();
        } else {
            int maxHeight = iterator.next().getHeight();
            while (iterator.hasNext()) {
                maxHeight = Math.max(maxHeight, iterator.next().getHeight());
            }
            
            int height = Math.min(maxHeight, 1440);
            int totalWidth = 0;
            List<Integer> widths = new ArrayList<>(bitmaps.size());
            
            for (Bitmap bitmap : bitmaps) {
                widths.add(MathKt.roundToInt((float)bitmap.getWidth() * (float)height / (float)bitmap.getHeight()));
            }
            
            for (Integer width : widths) {
                totalWidth += width;
            }
            
            // keep the stitched image within 12000 px
            if (totalWidth > 12000) {
                // Shrinks the shared height so the widths add up to about 12000; a total of 24000
                // at height 1440 gives height 720. Widths are recomputed from the bitmaps, so
                // rounding can leave the sum a few pixels off 12000.
                int ratioScale = MathKt.roundToInt((float)height * 12000.0F / (float)totalWidth);
                totalWidth = 0;
                widths = new ArrayList<>(bitmaps.size());
                
                for (Bitmap next : bitmaps) {
                    widths.add(MathKt.roundToInt((float)next.getWidth() * (float)ratioScale / (float)next.getHeight()));
                }

                for (Integer width : widths) {
                    totalWidth += width;
                }
                
                height = ratioScale;
            }
            
            Bitmap result = Bitmap.createBitmap(totalWidth, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            int offsetX=0;
            int index = 0;

            for (Bitmap bitmap : bitmaps) {
                int targetW = widths.get(index);
                ++index;
                // When the target size equals the source, createScaledBitmap can return the source
                // itself; that one is not recycled here because buildPuzzle's finally block
                // recycles the sources.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetW, height, true);
                canvas.drawBitmap(scaled, (float)offsetX, 0.0F, paint);
                if (scaled != bitmap) {
                    scaled.recycle();
                }
                
                offsetX += targetW;
            }
            
            return result;
        }
    }
    
    /**
     * Mirror of composeHorizontal: a shared width, which is the widest image capped at 1440,
     * proportional heights, and the same 12000 px cap on the total height. Images of 500x1000 and
     * 800x800 get width 800 and heights 1600 and 800, giving 800x2400.
     */
    private final Bitmap composeVertical(List<Bitmap> bitmaps) {
        Iterator<Bitmap> iterator = bitmaps.iterator();
        if (!iterator.hasNext()) {
            throw new NoSuchElementException();
        } else {
            int maxWidth = iterator.next().getWidth();
            while (iterator.hasNext()) {
                maxWidth = Math.max(maxWidth, iterator.next().getWidth());
            }
            
            int width = Math.min(maxWidth, 1440);
            int totalHeight = 0;
            List<Integer> heights = new ArrayList<>(bitmaps.size());
            
            for (Bitmap bitmap : bitmaps) {
                heights.add(MathKt.roundToInt((float)bitmap.getHeight() * (float)width / (float)bitmap.getWidth()));
            }

            for (Integer height : heights) {
                totalHeight += height;
            }
            
            // keep the stitched image within 12000 px
            if (totalHeight > 12000) {
                // New width that brings the summed heights to about 12000; the heights are then
                // recomputed at that width.
                int ratioScale = MathKt.roundToInt((float)width * 12000.0F / (float)totalHeight);
                totalHeight = 0;
                heights = new ArrayList<>(bitmaps.size());
                
                for (Bitmap next : bitmaps) {
                    heights.add(MathKt.roundToInt((float)next.getHeight() * (float)ratioScale / (float)next.getWidth()));
                }

                for (Integer height : heights) {
                    totalHeight += height;
                }
                
                width = ratioScale;
            }
            
            Bitmap result = Bitmap.createBitmap(width, totalHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            int offsetY = 0;
            int index = 0;
            
            for (Bitmap bitmap : bitmaps) {
                int targetH = heights.get(index);
                ++index;
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, targetH, true);
                canvas.drawBitmap(scaled, 0.0F, (float)offsetY, paint);
                if (scaled != bitmap) {
                    scaled.recycle();
                }
                
                offsetY += targetH;
            }
            
            return result;
        }
    }
    
    /**
     * Any existing result was built for the previous layout, so it is dropped and the hint is
     * reset.
     */
    private final void setMode(int mode) {
        this.mode = mode;
        this.updateModeButtons();
        this.clearResult();
    }
    
    private final void clearResult() {
        ((ImageView)this.findCachedView(ViewIds.resultImage)).setImageDrawable(null);
        Bitmap bitmap = this.resultBitmap;
        if (bitmap != null) {
            bitmap.recycle();
        }
        
        this.resultBitmap = null;
        this.updateHint();
    }
    
    /**
     * The outer finally recycles every decoded source and hides the loading indicator on every
     * path, including the early return and a caught exception. The inner catch turns any decode or
     * compose failure into an error tip.
     */
    private final void buildPuzzle(ArrayList<String> paths) {
        showLoading("拼接中");
        List<Bitmap> bitmaps = new ArrayList<>();
        
        try {
            try {
                // The previous result is recycled before new bitmaps are allocated, so the old and
                // new collages are not in memory together.
                this.clearResult();
                bitmaps.addAll(this.loadBitmaps(paths));
                // Files that fail to decode are dropped by loadBitmaps. Fewer than two survivors
                // aborts the build, while a grid with at least two survivors still composes with
                // white cells for the rest.
                if (bitmaps.size() < 2) {
                    showErrorTip((TextView)this.findCachedView(ViewIds.statusText), "图片读取失败");
                    return;
                }

                Bitmap composed;
                switch(this.mode) {
                    case 1:
                        composed = this.composeVertical(bitmaps);
                        break;
                    case 2:
                        composed = this.composeHorizontal(bitmaps);
                        break;
                    case 3:
                        composed = this.composeGrid(bitmaps, 2);
                        break;
                    // Mode 4 and any other value fall through to the 3x3 grid.
                    default:
                        composed = this.composeGrid(bitmaps, 3);
                }

                resultBitmap = composed;
                ((ImageView)this.findCachedView(ViewIds.resultImage)).setImageBitmap(this.resultBitmap);
                TextView hintView = (TextView)this.findCachedView(ViewIds.hintText);
                StringBuilder builder = new StringBuilder();
                builder.append("已选择");
                // Reports the number of paths selected, not the number that decoded.
                builder.append(paths.size());
                builder.append("张图片，点击右上角保存");
                hintView.setText(builder.toString());
            } catch (Exception e) {
                e.printStackTrace();
                showErrorTip((TextView)this.findCachedView(ViewIds.statusText), "拼接失败，请重新选择");
            }
        } finally {
            // the source bitmaps are no longer needed once the result is drawn
            Iterator<Bitmap> iterator = bitmaps.iterator();
            while(iterator.hasNext()) {
                iterator.next().recycle();
            }
            this.hideLoading();

        }
        
    }
    
    /**
     * Decodes each path through decodeSampledRotated with 1440 bounds, skipping null or recycled
     * results. The list keeps the pick order but can be shorter than paths.
     */
    private final List<Bitmap> loadBitmaps(List<String> paths) {
        List<Bitmap> result = new ArrayList<>();
        Iterator<String> iterator = paths.iterator();
        
        while(iterator.hasNext()) {
            Bitmap bitmap = ImageUtils.decodeSampledRotated(iterator.next(), 1440, 1440);
            if (bitmap != null && !bitmap.isRecycled()) {
                result.add(bitmap);
            }
        }
        
        return result;
    }
    
    /**
     * Returns the largest centered region of the bitmap with the destination's aspect ratio.
     * Example: 4000x3000 into 1080x1080 has srcRatio 1.333 above 1, so w = 3000 and left = 500,
     * giving Rect(500, 0, 3500, 3000); taller images are trimmed top and bottom instead.
     */
    private final Rect centerCropRect(Bitmap bitmap, int dstW, int dstH) {
        float srcRatio = (float)bitmap.getWidth() / (float)bitmap.getHeight();
        float dstRatio = (float)dstW / (float)dstH;
        if (srcRatio > dstRatio) {
            int w = MathKt.roundToInt((float)bitmap.getHeight() * dstRatio);
            int left = (bitmap.getWidth() - w) / 2;
            return new Rect(left, 0, left + w, bitmap.getHeight());
        } else {
            int h = MathKt.roundToInt((float)bitmap.getWidth() / dstRatio);
            int top = (bitmap.getHeight() - h) / 2;
            return new Rect(0, top, bitmap.getWidth(), top + h);
        }
    }
    
    /**
     * Mode 3 allows 4 images, mode 4 allows 9, and the strip modes allow 5.
     */
    private final int maxImages() {
        return mode != 3 ? (mode != 4 ? 5 : 9) : 4;
    }
    
    private final int minImages() {
        // Together with maxImages, the grid modes need exactly 4 or 9 images and the strip modes 2
        // to 5.
        return mode != 3 ? (mode != 4 ? 2 : 9) : 4;
    }
    
    private final String selectionHint() {
        return mode != 3 ? (mode != 4 ? "请至少选择2张图片" : "九宫格需要选择9张图片") : "四宫格需要选择4张图片";
    }
    
    private final void bindClickListeners() {
        ((TextView)this.findCachedView(ViewIds.mode1Button)).setOnClickListener((view) -> {
            onModeOneClicked(this, view);
        });
        ((TextView)this.findCachedView(ViewIds.mode2Button)).setOnClickListener((view) -> {
            onModeTwoClicked(this, view);
        });
        ((TextView)this.findCachedView(ViewIds.mode3Button)).setOnClickListener((view) -> {
            onModeThreeClicked(this, view);
        });
        ((TextView)this.findCachedView(ViewIds.mode4Button)).setOnClickListener((view) -> {
            onModeFourClicked(this, view);
        });
        ((TextView)this.findCachedView(ViewIds.statusText)).setOnClickListener((view) -> {
            onPickClicked(this, view);
        });
    }
    
    private static final void onModeOneClicked(PuzzleActivity puzzleActivity, View v) {
        puzzleActivity.setMode(1);
    }
    
    private static final void onModeTwoClicked(PuzzleActivity puzzleActivity, View v) {
        puzzleActivity.setMode(2);
    }
    
    private static final void onModeThreeClicked(PuzzleActivity puzzleActivity, View v) {
        puzzleActivity.setMode(3);
    }
    
    private static final void onModeFourClicked(PuzzleActivity puzzleActivity, View v) {
        puzzleActivity.setMode(4);
    }
    
    private static final void onPickClicked(PuzzleActivity puzzleActivity, View v) {
        ActivityResultLauncher<PickerParameter> pickLauncher = puzzleActivity.pickLauncher;
        if (pickLauncher != null) {
            PickerParameter option = new PickerParameter();
            option.imageOnly();
            // Count limits follow the current mode, so switching mode before picking changes what
            // the picker accepts.
            option.setMinCount(puzzleActivity.minImages());
            option.setMaxCount(puzzleActivity.maxImages());
            option.setMultiple(true);
            option.setTitle("选择图片");
            option.setConfirmText("确定");
            option.setQuality(100);
            pickLauncher.launch(option);
        }
    }
    
    private final void registerPicker() {
        // The callback only runs through onPickResult, which validates before building.
        this.pickLauncher = this.registerForActivityResult(new PickImageContract(), (result) -> {
            onPickResult(this, result);
        });
    }
    
    private static final void onPickResult(PuzzleActivity puzzleActivity, PickResult result) {
        // A cancelled or failed pick leaves the current result untouched.
        if (!result.isSuccess()) {
            return;
        }
        
        ArrayList<String> paths = result.getPaths();
        // The count is checked again here against the mode's range before any decoding starts.
        if (!puzzleActivity.isCountValid(paths.size())) {
            puzzleActivity.showErrorTip((TextView)puzzleActivity.findCachedView(ViewIds.statusText), puzzleActivity.selectionHint());
            return;
        }

        puzzleActivity.buildPuzzle(paths);
    }
    
    private final void initTopBar() {
        ((QMUITopBarLayout)this.findCachedView(ViewIds.puzzleTopBar)).setTitle("拼图").setTextColor(ContextCompat.getColor(this, R.color.black));
        ((QMUITopBarLayout)this.findCachedView(ViewIds.puzzleTopBar)).addLeftBackImageButton().setOnClickListener((view) -> {
            onBackClicked(this, view);
        });
        Button save = ((QMUITopBarLayout)this.findCachedView(ViewIds.puzzleTopBar)).addRightTextButton("保存", R.id.topbar_right_btn);
        save.setTextColor(ContextCompat.getColor(this, R.color.black));
        save.setOnClickListener((view) -> {
            onSaveClicked(this, view);
        });
    }
    
    private static final void onBackClicked(PuzzleActivity puzzleActivity, View v) {
        puzzleActivity.finish();
    }
    
    private static final void onSaveClicked(PuzzleActivity puzzleActivity, View v) {
        puzzleActivity.saveToAlbum();
    }
    
    private final boolean isCountValid(int count) {
        int min = this.minImages();
        int max = this.maxImages();
        // Both bounds are inclusive: in mode 1, counts 2 through 5 pass.
        return count <= max && min <= count;
    }
    
    private final void updateModeButtons() {
        int selected = ContextCompat.getColor(this, R.color.colorPrimary);
        int normal = ContextCompat.getColor(this, R.color.black);
        // Each button is paired with the mode it selects, so the loop can compare that mode with
        // the current one.
        List<Pair<TextView, Integer>> buttons = Arrays.asList(new Pair<>((TextView)this.findCachedView(ViewIds.mode1Button), 1), new Pair<>((TextView)this.findCachedView(ViewIds.mode2Button), 2), new Pair<>((TextView)this.findCachedView(ViewIds.mode3Button), 3), new Pair<>((TextView)this.findCachedView(ViewIds.mode4Button), 4));

        for (Pair<TextView, Integer> button : buttons) {
            TextView current = button.getFirst();
            int mode = button.getSecond();
            boolean isSelected = mode == this.mode;
            current.setBackgroundResource(isSelected ? R.drawable.bg_puzzle_mode_selected : R.drawable.bg_puzzle_mode_normal);
            current.setTextColor(isSelected ? selected : normal);
        }

    }
    
    private final void updateHint() {
        TextView hintView = (TextView)this.findCachedView(ViewIds.hintText);
        // Text matches the count rules in minImages and maxImages for the current mode.
        hintView.setText(mode != 3 ? (mode != 4 ? "请选择 2-5 张图片，系统会按选择顺序拼接" : "请选择 9 张图片，系统会按选择顺序填充九宫格") : "请选择 4 张图片，系统会按选择顺序填充四宫格");
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_puzzle_ui;
    }
    
    public View findCachedView(int id) {
        View view = this.viewCache.get(id);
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
        // Registration comes first so pickLauncher exists before any click handler can use it.
        this.registerPicker();
        this.initTopBar();
        this.bindClickListeners();
        this.updateModeButtons();
        this.updateHint();
    }
    
    @Override
    protected void onDestroy() {
        // Recycles the result before the activity is torn down, since nothing else releases it.
        this.clearResult();
        super.onDestroy();
    }
    
    public static final class Launcher {
        private Launcher() {
        }

        public final void start(Context context) {
            Intent intent = new Intent(context, PuzzleActivity.class);
            context.startActivity(intent);
        }
    }
}
