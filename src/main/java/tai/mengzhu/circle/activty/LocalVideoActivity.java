package tai.mengzhu.circle.activty;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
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
import tai.mengzhu.circle.adapter.VideoAdapter;

public final class LocalVideoActivity extends BaseActivity {
    private VideoAdapter adapter;
    /**
     * Filled lazily by findCachedView, keyed by view id; null lookups are not stored.
     */
    public Map<Integer, View> viewCache;

    public LocalVideoActivity() {
        this.viewCache = new LinkedHashMap<>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_local_video;
    }

    // Finds a view by id and remembers it for later lookups.
    public View findCachedView(int id) {
        // A miss falls back to findViewById, and only a non-null view is kept for the next call.
        Map<Integer, View> viewCache = this.viewCache;
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

    /**
     * Shows a single-column list of local videos, loaded through LocalMediaLoader into a
     * VideoAdapter. A tap plays the video with SimplePlayer. Storage access is checked the same
     * way as for pictures, with the same grant dialog and permission request. Unlike the picture
     * screen, the banner is requested before the list is set up, and no result launcher is used.
     * After each load the adapter is also given an empty-view layout, so an empty result shows
     * that layout.
     */
    @Override
    protected void init() {
        QMUITopBarLayout topBar = (QMUITopBarLayout) this.findCachedView(ViewIds.topBar);
        // setTitle returns the title view, and its text is colored white.
        topBar.setTitle("我的视频").setTextColor(Color.WHITE);
        // The second lookup hits viewCache and returns the same top bar.
        topBar = (QMUITopBarLayout) this.findCachedView(ViewIds.topBar);
        topBar.addLeftBackImageButton().setOnClickListener(view -> onBackClick(this, view));
        this.showBannerAd((FrameLayout) this.findCachedView(ViewIds.bannerView), (FrameLayout) this.findCachedView(ViewIds.bannerView2));
        // Starts with null data; the list is filled later by setList in loadVideos.
        this.adapter = new VideoAdapter(null);
        RecyclerView recyclerView = (RecyclerView) this.findCachedView(ViewIds.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        recyclerView = (RecyclerView) this.findCachedView(ViewIds.recyclerView);
        recyclerView.setAdapter(this.adapter);
        this.adapter.setOnItemClickListener((quickAdapter, view, position) -> onItemClick(this, quickAdapter, view, position));
        // Videos load if either isGranted call returns true. Only when both are false is the grant
        // prompt shown.
        if (!PermissionHelper.isGranted(this, "android.permission.MANAGE_EXTERNAL_STORAGE") && !PermissionHelper.isGranted(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            QMUIEmptyView emptyView = (QMUIEmptyView) this.findCachedView(ViewIds.emptyView);
            emptyView.show(false, "未授予访问存储权限，无法访问本地视频",
                    "", "去授权",
                    view -> onGrantClick(this, view));
        } else {
            this.loadVideos();
        }
    }

    private static final void onBackClick(LocalVideoActivity self, View view) {
        self.finish();
    }

    private static final void onItemClick(LocalVideoActivity self, BaseQuickAdapter quickAdapter, View view, int position) {
        // getItem returns the entry at the tapped position, cast to MediaData; its name and path
        // are passed to the player.
        MediaData item = (MediaData) self.adapter.getItem(position);
        SimplePlayer.start(self.activity, item.getName(), item.getPath());
    }

    private static final void onGrantClick(LocalVideoActivity self, View view) {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(
                self.mContext);
        builder.setMessage("是否去请求授权");
        builder.addAction("取消", (dialog, index) -> onCancelClick(dialog, index));
        builder.addAction("确定", (dialog, index) -> onConfirmClick(self, dialog, index));
        builder.show();
    }

    private static final void onCancelClick(QMUIDialog dialog,
                                            int index) {
        dialog.dismiss();
    }

    private static final void onConfirmClick(LocalVideoActivity self,
                                             QMUIDialog dialog, int index) {
        // Only WRITE_EXTERNAL_STORAGE is requested, while the check in init also accepts
        // MANAGE_EXTERNAL_STORAGE.
        dialog.dismiss();
        tai.mengzhu.circle.base.BaseActivity context = self.activity;
        PermissionHelper.request(context, "需要存储权限，用于图片、音视频的获取和保存，实现功能",
                new PermissionHelper.Callback() {
                    // A denial leaves the empty view and its grant button in place.
                    @Override
                    public void onDenied() {
                    }

                    @Override
                    public void onGranted() {
                        ((QMUIEmptyView) self.findCachedView(ViewIds.emptyView)).show(true,
                                "正在加载...", null,
                                null, null);
                        // The loading state just shown is hidden again at the start of loadVideos.
                        self.loadVideos();
                    }
                }, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Hides the empty view and asks LocalMediaLoader for videos; the callback replaces the whole
     * adapter list.
     */
    private final void loadVideos() {
        ((QMUIEmptyView) this.findCachedView(ViewIds.emptyView))
                .hide();
        Function1<ArrayList<MediaData>, Unit> onLoaded = new Function1<ArrayList<MediaData>, Unit>() {
            @Override
            public Unit invoke(ArrayList<MediaData> items) {
                this.setItems(items);
                return Unit.INSTANCE;
            }

            public final void setItems(ArrayList<MediaData> it) {
                hideLoading();
                adapter.setList(it);
                // Set after setList and on every load, so a load that returns no videos shows
                // R.layout.empty_view in the list.
                adapter.setEmptyView(R.layout.empty_view);
            }
        };
        LocalMediaLoader.loadVideos(this.activity, onLoaded);
    }
}
