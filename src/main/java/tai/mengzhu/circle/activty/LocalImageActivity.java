/*
 * Shows the device's local pictures in a three-column grid, loaded through LocalMediaLoader into
 * an ImageAdapter. init builds the top bar, grid, adapter and result launcher, then either loads
 * at once or shows an empty view. That empty view's button leads through a confirm dialog to a
 * permission request, and a grant leads to loadImages. Tapping a picture hands every path in the
 * current list to ImgPreviewActivity, and loadImages runs again when that screen returns
 * RESULT_OK. Every view lookup goes through findCachedView, which stores found views in viewCache.
 */
package tai.mengzhu.circle.activty;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.camerasm.cskwe.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import app.photo.model.MediaData;
import app.photo.picker.util.LocalMediaLoader;
import app.photo.util.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import tai.mengzhu.circle.ViewIds;
import tai.mengzhu.circle.ad.BaseActivity;
import tai.mengzhu.circle.adapter.ImageAdapter;
import tai.mengzhu.circle.decoration.SpacingDecoration;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

public final class LocalImageActivity extends BaseActivity {
    private ImageAdapter adapter;
    /** The viewer, opened for a result: RESULT_OK means it deleted pictures, so the grid reloads. */
    private ActivityResultLauncher<Intent> previewLauncher;
    /**
     * Filled lazily by findCachedView and keyed by view id; it starts empty in the constructor.
     */
    public Map<Integer, View> viewCache;

    public LocalImageActivity() {
        this.viewCache = new LinkedHashMap<>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_local_image;
    }

    // Finds a view by id and remembers it for later lookups.
    public View findCachedView(int id) {
        Map<Integer, View> viewCache = this.viewCache;
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            // A null result is not stored, so an id missing from the layout is searched again on
            // every call.
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

    /**
     * Order matters: the adapter must exist before the click listener or loadImages can touch it,
     * and the launcher must be registered before any item click can launch it.
     */
    @Override
    protected void init() {
        ((QMUITopBarLayout) this.findCachedView(ViewIds.topBar))
                .setTitle("我的图片");
        ((QMUITopBarLayout) this.findCachedView(ViewIds.topBar))
                .addLeftBackImageButton()
                .setOnClickListener(view -> onBackClick(this, view));
        ((RecyclerView) this.findCachedView(ViewIds.recyclerView))
                .setLayoutManager(new GridLayoutManager(this.activity, 3));
        ((RecyclerView) this.findCachedView(ViewIds.recyclerView))
                .addItemDecoration(new SpacingDecoration(3, QMUIDisplayHelper.dp2px(this.mContext, 19),
                        QMUIDisplayHelper.dp2px(this.mContext, 12)));
        this.adapter = new ImageAdapter();
        RecyclerView recyclerView = (RecyclerView) this.findCachedView(ViewIds.recyclerView);
        recyclerView.setAdapter(this.adapter);
        this.adapter.setOnItemClickListener((quickAdapter, view, position) -> onItemClick(this, quickAdapter, view, position));
        // Any other result code, such as a cancel from the back key, leaves the grid as it is.
        this.previewLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) this.loadImages();
        });
        // Images load if either isGranted call on the two permission names returns true. Only when both
        // are false does the empty view show the grant button.
        if (!PermissionHelper.isGranted(this, "android.permission.MANAGE_EXTERNAL_STORAGE") && !PermissionHelper.isGranted(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            // The empty view is shown without progress (false), with an empty detail text and a
            // button that opens the grant dialog.
            QMUIEmptyView emptyView = (QMUIEmptyView) this.findCachedView(ViewIds.emptyView);
            emptyView.show(false,
                    "未授予访问存储权限，无法访问本地图片",
                    "", "去授权", view -> onGrantClick(this, view));
        } else {
            this.loadImages();
        }

        // Runs after either branch, so the banner is requested whether or not storage access was
        // granted.
        this.showBannerAd((FrameLayout) this.findCachedView(ViewIds.bannerView), (FrameLayout) this.findCachedView(ViewIds.bannerView2));
    }

    private static final void onBackClick(LocalImageActivity self, View view) {
        self.finish();
    }

    /**
     * Opens the app's viewer on the listed pictures at the tapped one, then shows an ad.
     */
    private static final void onItemClick(LocalImageActivity self, BaseQuickAdapter quickAdapter, View view, int position) {
        // Paths are collected in adapter order, so the clicked position also indexes the tapped
        // picture in paths; tapping the third cell passes position 2, and paths.get(2) is that
        // cell's path.
        ArrayList<String> paths = new ArrayList<>();
        for (MediaData item : self.adapter.getData()) {
            paths.add(item.getPath());
        }
        self.previewLauncher.launch(ImgPreviewActivity.companion.createIntent(self.activity, paths, position));
        // Called right after launch, not when the viewer returns.
        self.showAd();
    }

    private static final void onGrantClick(LocalImageActivity self, View view) {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(
                self.mContext);
        builder.setMessage("是否去请求授权");
        // Cancel is added first and confirm second; each handler dismisses the dialog itself.
        builder.addAction("取消", (dialog, index) -> onCancelClick(dialog, index));
        builder.addAction("确定", (dialog, index) -> onConfirmClick(self, dialog, index));
        builder.show();
    }

    private static final void onCancelClick(QMUIDialog dialog,
                                            int index) {
        dialog.dismiss();
    }

    private static final void onConfirmClick(LocalImageActivity self,
                                             QMUIDialog dialog, int index) {
        // The request names only WRITE_EXTERNAL_STORAGE, although the check in init also accepts
        // MANAGE_EXTERNAL_STORAGE.
        dialog.dismiss();
        tai.mengzhu.circle.base.BaseActivity context = self.activity;
        PermissionHelper.request(context, "需要存储权限，用于图片、音视频的获取和保存，实现功能",
                new PermissionHelper.Callback() {
                    // On denial nothing changes: the empty view keeps its grant button, so the
                    // flow can be started again.
                    @Override
                    public void onDenied() {
                    }

                    @Override
                    public void onGranted() {
                        ((QMUIEmptyView) self.findCachedView(ViewIds.emptyView)).show(true, "正在加载...",
                                null, null, null);
                        self.loadImages();
                    }
                }, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Hides the empty view, then asks LocalMediaLoader for images; the callback replaces the
     * adapter's whole list, so a reload after the viewer deletes pictures drops them rather than
     * appending.
     */
    private final void loadImages() {
        ((QMUIEmptyView) this.findCachedView(ViewIds.emptyView))
                .hide();
        Function1<ArrayList<MediaData>, Unit> onLoaded = new Function1<ArrayList<MediaData>, Unit>() {
            @Override
            public Unit invoke(ArrayList<MediaData> items) {
                this.setItems(items);
                return Unit.INSTANCE;
            }

            public final void setItems(ArrayList<MediaData> it) {
                // hideLoading is inherited from the base class; setList then swaps in the new
                // data.
                hideLoading();
                adapter.setList(it);
            }
        };
        LocalMediaLoader.loadImages(this.activity, onLoaded);
    }
}
