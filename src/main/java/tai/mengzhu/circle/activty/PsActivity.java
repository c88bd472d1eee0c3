/*
 * An image-editing screen that loads one picture with Glide and keeps every edited version in an
 * in-memory history list. Undo and redo move through that history by index. A tool icon hands the
 * step being shown to an edit screen through BitmapHolder.bitmap, and a successful return drops
 * any redo steps and appends the result. Save hands the current step to the save screen through
 * BitmapHolder.resultBitmap and closes this screen when saving succeeds. The history stays empty
 * until the Glide load finishes, which is why the edit and save actions first check that it is
 * empty.
 */
package tai.mengzhu.circle.activty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.camerasm.cskwe.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.chrisbanes.photoview.PhotoView;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;
import kotlin.TuplesKt;
import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import tai.mengzhu.circle.ViewIds;
import tai.mengzhu.circle.adapter.PsAdapter;
import tai.mengzhu.circle.ad.BaseActivity;
import tai.mengzhu.circle.util.BitmapHolder;

/*
 *  美图Activity
 */
public final class PsActivity extends BaseActivity {
    /**
     * Entry point other screens use to open this one with a picture.
     */
    public static final Companion COMPANION = new Companion();
    private PsAdapter adapter;
    /**
     * Index into recordBitmaps of the step on screen. It starts at 0, which becomes the loaded
     * picture, and stays between 0 and size - 1 once the history has an entry.
     */
    private int currentIndex;
    /**
     * Edit history: element 0 is the picture as loaded, and each later element is the result of
     * one accepted edit, in order.
     */
    private final ArrayList<Bitmap> recordBitmaps = new ArrayList<>();
    /**
     * Shared by all eleven tool screens, with every result routed to onEditResult. It is null
     * until setupListeners registers it.
     */
    private ActivityResultLauncher<Intent> turnLauncher;
    /**
     * Views already looked up by id, filled lazily by findViewCached.
     */
    public Map<Integer, View> viewCache;

    public static final class Companion {
        private Companion() {
        }

        /**
         * A null context starts nothing. The picture string travels as the "Picture" extra that
         * init reads, and a null or empty value makes the new screen finish at once.
         */
        public final void start(Context context, String picture) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, PsActivity.class, new Pair[]{TuplesKt.to("Picture", picture)});
            }
        }
    }

    public PsActivity() {
        this.viewCache = new LinkedHashMap<>();
    }

    private final ArrayList<Integer> getButtonIcons() {
        // Icon order is the tool order: the row index a click reports is the case that openEditor
        // switches on, from 0 for crop to 10 for vignette.
        return new ArrayList<>(Arrays.asList(R.mipmap.ic_ps_btn01, R.mipmap.ic_ps_btn02, R.mipmap.ic_ps_btn03, R.mipmap.ic_ps_btn04, R.mipmap.ic_ps_btn05, R.mipmap.ic_ps_btn06, R.mipmap.ic_ps_btn07, R.mipmap.ic_ps_btn08, R.mipmap.ic_ps_btn09, R.mipmap.ic_ps_btn10, R.mipmap.ic_ps_btn11));
    }

    private static final void onBackClick(PsActivity psActivity, View view) {
        psActivity.finish();
    }

    // The save screen reports success, so this screen closes as well
    private static final void onSaveResult(PsActivity psActivity, ActivityResult result) {
        // Any other result keeps this screen open with its history.
        if (result.getResultCode() == RESULT_OK) {
            psActivity.finish();
        }
    }

    private static final void onSaveClick(PsActivity psActivity, ActivityResultLauncher<Intent> saveLauncher, View view) {
        // The step being shown goes to the save screen through BitmapHolder.resultBitmap, not
        // through the intent. Before the picture has loaded there is no step to save.
        if (psActivity.recordBitmaps.isEmpty()) {
            return;
        }
        BitmapHolder.resultBitmap = Bitmap.createBitmap(psActivity.recordBitmaps.get(psActivity.currentIndex));
        saveLauncher.launch(new Intent(psActivity, PsSaveActivity.class));
    }

    private static final void onToolItemClick(PsActivity psActivity, BaseQuickAdapter quickAdapter, View view, int position) {
        // The adapter's row position is passed through unchanged as the tool index.
        psActivity.openEditor(position);
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private final void setupListeners() {
        ((QMUIAlphaImageButton) findViewCached(ViewIds.undoButton)).setEnabled(false);
        ((QMUIAlphaImageButton) findViewCached(ViewIds.redoButton)).setEnabled(false);
        ((QMUIAlphaImageButton) findViewCached(ViewIds.undoButton)).setOnClickListener(view -> onUndoClick(this, view));
        ((QMUIAlphaImageButton) findViewCached(ViewIds.redoButton)).setOnClickListener(view -> onRedoClick(this, view));
        ((QMUIAlphaImageButton) findViewCached(ViewIds.compareButton)).setOnTouchListener((view, motionEvent) -> onCompareTouch(this, view, motionEvent));
        // Registered after the buttons are wired. Tool clicks reach openEditor, which launches
        // through this field.
        this.turnLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onEditResult(this, result));
    }

    /**
     * Undo is enabled only while currentIndex is above 0, so the decrement never goes below 0.
     * Example: with 3 steps at index 2, one undo shows index 1 and keeps undo enabled, and a
     * second undo reaches 0 and disables it. Redo is always re-enabled because a later step now
     * exists.
     */
    private static final void onUndoClick(PsActivity psActivity, View view) {
        psActivity.currentIndex--;
        if (psActivity.currentIndex == 0) {
            ((QMUIAlphaImageButton) psActivity.findViewCached(ViewIds.undoButton)).setEnabled(false);
        }
        ((QMUIAlphaImageButton) psActivity.findViewCached(ViewIds.redoButton)).setEnabled(true);
        ((PhotoView) psActivity.findViewCached(ViewIds.photoView)).setImageBitmap(psActivity.recordBitmaps.get(psActivity.currentIndex));
    }

    /**
     * Mirror of undo. Example: with 3 steps at index 0, redo shows index 1, and a second redo
     * reaches index 2, which equals size - 1, so redo is disabled.
     */
    private static final void onRedoClick(PsActivity psActivity, View view) {
        psActivity.currentIndex++;
        if (psActivity.currentIndex == psActivity.recordBitmaps.size() - 1) {
            ((QMUIAlphaImageButton) psActivity.findViewCached(ViewIds.redoButton)).setEnabled(false);
        }
        ((QMUIAlphaImageButton) psActivity.findViewCached(ViewIds.undoButton)).setEnabled(true);
        ((PhotoView) psActivity.findViewCached(ViewIds.photoView)).setImageBitmap(psActivity.recordBitmaps.get(psActivity.currentIndex));
    }

    // Shows the original picture while pressed and the edited one again on release
    private static final boolean onCompareTouch(PsActivity psActivity, View view, MotionEvent motionEvent) {
        // The original view holds element 0, set once when the picture loads, so pressing always
        // compares against the unedited picture whatever step is shown.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            ((PhotoView) psActivity.findViewCached(ViewIds.photoView)).getAttacher().update();
            ((ImageView) psActivity.findViewCached(ViewIds.originalImage)).setVisibility(View.VISIBLE);
            ((PhotoView) psActivity.findViewCached(ViewIds.photoView)).setVisibility(View.GONE);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            ((ImageView) psActivity.findViewCached(ViewIds.originalImage)).setVisibility(View.GONE);
            ((PhotoView) psActivity.findViewCached(ViewIds.photoView)).setVisibility(View.VISIBLE);
        }
        // Returning false leaves the event unconsumed, so the button's own touch handling still
        // runs.
        return false;
    }

    // Drops the redo history after the current step and appends the edited bitmap
    private static final void onEditResult(PsActivity psActivity, ActivityResult result) {
        // A cancelled or empty edit leaves the history and the current index untouched.
        if (result.getResultCode() == RESULT_OK && BitmapHolder.bitmap != null) {
            // Example: history [A, B, C, D] after two undos has currentIndex 1. subList(2,
            // 4).clear() removes C and D, E is appended to give [A, B, E], and the index becomes
            // 2. When the last step is already shown, nothing is removed.
            if (psActivity.currentIndex < psActivity.recordBitmaps.size() - 1) {
                psActivity.recordBitmaps.subList(psActivity.currentIndex + 1, psActivity.recordBitmaps.size()).clear();
            }
            // Stores the holder's bitmap reference itself in the history.
            psActivity.recordBitmaps.add(BitmapHolder.bitmap);
            psActivity.currentIndex = psActivity.recordBitmaps.size() - 1;
            ((PhotoView) psActivity.findViewCached(ViewIds.photoView)).setImageBitmap(psActivity.recordBitmaps.get(psActivity.currentIndex));
            ((QMUIAlphaImageButton) psActivity.findViewCached(ViewIds.undoButton)).setEnabled(true);
            ((QMUIAlphaImageButton) psActivity.findViewCached(ViewIds.redoButton)).setEnabled(false);
        }
    }

    private final void openEditor(int position) {
        // The chosen edit screen starts from the step currently shown, handed over through
        // BitmapHolder.bitmap. onEditResult reads that field back when the screen returns. Before
        // the picture has loaded there is no step to edit.
        if (this.recordBitmaps.isEmpty()) {
            return;
        }
        BitmapHolder.bitmap = Bitmap.createBitmap(this.recordBitmaps.get(this.currentIndex));
        // Positions outside 0 to 10 launch nothing, though BitmapHolder.bitmap has already been
        // set above.
        switch (position) {
            case 0:
                this.turnLauncher.launch(new Intent(this, PsCropActivity.class));
                return;
            case 1:
                this.turnLauncher.launch(new Intent(this, PsRotateActivity.class));
                return;
            case 2:
                this.turnLauncher.launch(new Intent(this, PsFilterActivity.class));
                return;
            case 3:
                this.turnLauncher.launch(new Intent(this, PsLightActivity.class));
                return;
            case 4:
                this.turnLauncher.launch(new Intent(this, PsTxtActivity2.class));
                return;
            case 5:
                this.turnLauncher.launch(new Intent(this, PsStickerActivity.class));
                return;
            case 6:
                this.turnLauncher.launch(new Intent(this, PsMosaicActivity.class));
                return;
            case 7:
                this.turnLauncher.launch(new Intent(this, PsGraffitiActivity.class));
                return;
            case 8:
                this.turnLauncher.launch(new Intent(this, PsAdjustActivity.class));
                return;
            case 9:
                this.turnLauncher.launch(new Intent(this, PsBlurActivity.class));
                return;
            case 10:
                this.turnLauncher.launch(new Intent(this, PsVignetteActivity.class));
                return;
            default:
                return;
        }
    }

    @Override
    protected int getLayoutId() {
        // The layout whose views findViewCached looks up through the ViewIds constants.
        return R.layout.activity_ps;
    }

    /**
     * On a miss it calls findViewById and caches only a non-null result, so an id that is absent
     * returns null and is searched again on every call.
     */
    public View findViewCached(int id) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(id);
        if (view == null) {
            View findViewById = findViewById(id);
            if (findViewById != null) {
                map.put(id, findViewById);
                view = findViewById;
            }
        }
        return view;
    }

    @Override
    protected void init() {
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setTitle("图片美化").setTextColor(Color.WHITE);
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftImageButton(R.mipmap.back_white_icon, R.id.qmui_topbar_item_left_back).setOnClickListener(view -> onBackClick(this, view));
        // Kept local and captured by the save button's listener below, since only that button
        // launches the save screen.
        final ActivityResultLauncher<Intent> saveLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onSaveResult(this, result));
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addRightImageButton(R.mipmap.ic_ps_save, R.id.topbar_right_btn).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                PsActivity.onSaveClick(PsActivity.this, saveLauncher, view);
            }
        });
        this.adapter = new PsAdapter(getButtonIcons());
        // Clicks are registered on each row's qib_item child, so the tool callback is an
        // item-child click carrying the row position.
        this.adapter.addChildClickViewIds(R.id.qib_item);
        this.adapter.setOnItemChildClickListener((quickAdapter, view, position) -> onToolItemClick(this, quickAdapter, view, position));
        ((RecyclerView) findViewCached(ViewIds.toolList)).setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        ((RecyclerView) findViewCached(ViewIds.toolList)).setAdapter(this.adapter);
        this.adapter.setIconSize(34);
        String picture = getIntent().getStringExtra("Picture");
        // Without a picture the screen finishes and the rest of init is skipped: no load, no undo,
        // redo or compare listeners, no tool launcher and no banner.
        if (picture == null || picture.length() == 0) {
            finish();
            return;
        }
        // The load is asynchronous and fills the history only in onResourceReady, so until then
        // recordBitmaps is empty and both the edit and save actions return early.
        Glide.with(this)
                .asBitmap()
                .load(picture)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(Drawable drawable) {
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // currentIndex is still 0 here, so both views show the loaded picture,
                        // which becomes the base step and the compare image.
                        PsActivity.this.recordBitmaps.add(resource);
                        ((ImageView) PsActivity.this.findViewCached(ViewIds.originalImage))
                                .setImageBitmap(PsActivity.this.recordBitmaps.get(PsActivity.this.currentIndex));
                        ((PhotoView) PsActivity.this.findViewCached(ViewIds.photoView))
                                .setImageBitmap(PsActivity.this.recordBitmaps.get(PsActivity.this.currentIndex));
                    }
                });
        // Undo and redo start disabled because the history holds at most the one loaded step.
        setupListeners();
        // The banner goes into the ad container view once the screen is set up.
        showBannerAd((FrameLayout) findViewCached(ViewIds.adContainer));
    }
}
