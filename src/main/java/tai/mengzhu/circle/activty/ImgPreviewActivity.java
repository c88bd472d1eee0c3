/*
 * Shows a list of image paths as sideways pages that snap one at a time, and lets the user save or
 * delete the picture on screen. init reads the "Paths" binder and "Position" int that
 * Companion.createIntent writes, and closes the screen when the extras, the binder type or the
 * list is missing. A save tap records the visible path, asks for write-storage permission, then
 * shows an ad. The copy into the app directory runs later, from onAdClosed. A delete tap asks
 * first, then removes the file, its media entry and its page.
 */
package tai.mengzhu.circle.activty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.camerasm.cskwe.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import app.photo.util.MediaStoreUtils;
import app.photo.util.permission.PermissionHelper;


import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import tai.mengzhu.circle.App;
import tai.mengzhu.circle.ViewIds;
import tai.mengzhu.circle.adapter.PreviewAdapter;
import tai.mengzhu.circle.ad.BaseActivity;
import tai.mengzhu.circle.entity.BigBinder;
import tai.mengzhu.circle.util.FileUtils;

/**
 * 图片预览
 */
public final class ImgPreviewActivity extends BaseActivity {

    /**
     * Path picked by the last save tap. It stays empty until then, and onAdClosed skips the copy
     * while it is empty.
     */
    private String currentPath = "";
    private PreviewAdapter adapter;
    /**
     * Filled lazily by findCachedView, one entry per id that has been looked up and found.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();


    /**
     * The Companion constructor is private, so this instance is the way to reach createIntent.
     */
    public static final Companion companion = new Companion();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_img_preview;
    }

    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        // The copy is posted to the top bar's queue, so it runs on the main thread after the
        // ad-close callback returns.
        boolean isEmpty = this.currentPath.length() == 0;
        if (!isEmpty) {
            ((QMUITopBarLayout) this.findCachedView(ViewIds.topBar)).post(()->copyToAppDir(this));
        }
    }

    /**
     * Calls findViewById only on a cache miss. A null result is not stored, so a later call looks
     * the id up again.
     */
    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }
        return view;
    }

    /**
     * Copies the picture into the app directory under its last path segment. For example,
     * "/a/b/img.jpg.p" trims to "/a/b/img.jpg" and becomes appDir + "/img.jpg".
     */
    private static final void copyToAppDir(ImgPreviewActivity imgPreviewActivity) {
        String path = imgPreviewActivity.currentPath;
        // a private album picture drops its ".p" ending before the file name is taken
        CharSequence trimmed = path.endsWith(".p") ? path.subSequence(0, path.length() - 2) : path;
        String appDir = App.getInstance().getAppDir();
        // With no "/" in the path, lastIndexOf gives -1, the start becomes 0, and the whole string
        // is the file name.
        String fileName = trimmed.subSequence(trimmed.toString().lastIndexOf("/") + 1, trimmed.length()).toString();
        String newPath = appDir + "/" + fileName;
        Log.d("-----", "newPath: " + newPath);
        // The source is the untrimmed currentPath, so a ".p" file is read under its real name.
        FileUtils.copyFile(imgPreviewActivity.currentPath, newPath);
        File newFile = new File(newPath);
        // The file's existence is the only check that the copy worked. Only existing copies are
        // added to the media store; they stay after this screen closes.
        if (newFile.exists()) {
            MediaStoreUtils.addToMedia(imgPreviewActivity.mContext, newPath);
        }

    }

    /**
     * Each failed check ends the screen before any view is wired, so the buttons only ever act on
     * a non-empty list.
     */
    @Override
    protected void init() {
        Bundle extras = this.getIntent().getExtras();
        if (extras == null) {
            this.finish();
        } else {
            // The path list arrives as a binder object, not a plain list extra, and must be the
            // BigBinder built by createIntent.
            IBinder binderExtra = extras.getBinder("Paths");
            if (!(binderExtra instanceof BigBinder)) {
                this.finish();
            } else {
                BigBinder binder = (BigBinder)binderExtra;
                Collection<String> paths = binder.getData();
                boolean isEmpty = paths == null || paths.isEmpty();
                if (isEmpty) {
                    this.finish();
                } else {
                    ((QMUITopBarLayout) this.findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener((v)->onBackClicked(this, v));
                    this.adapter = new PreviewAdapter();
                    // Images page sideways.
                    final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
                    ((RecyclerView) this.findCachedView(ViewIds.recyclerView)).setAdapter(this.adapter);
                    ((RecyclerView) this.findCachedView(ViewIds.recyclerView)).setLayoutManager(layoutManager);
                    (new PagerSnapHelper()).attachToRecyclerView((RecyclerView) this.findCachedView(ViewIds.recyclerView));

                    this.adapter.setList(binder.getData());
                    // Position 0 is the default and already on screen, so only in-range positive
                    // values scroll. With 5 paths, 3 scrolls, while 5 or -1 are ignored.
                    int position = extras.getInt("Position", 0);
                    if (position > 0 && position < binder.getData().size()) {
                        ((RecyclerView) this.findCachedView(ViewIds.recyclerView)).scrollToPosition(position);
                    }


                    ((QMUIAlphaImageButton) this.findCachedView(ViewIds.saveButton)).setOnClickListener((v)->onSaveClicked(this, layoutManager, v));


                    ((QMUIAlphaImageButton)this.findCachedView(ViewIds.deleteButton)).setOnClickListener((v)->onDeleteClicked(this, layoutManager, v));

                }
            }
        }
    }

    private static final void onBackClicked(ImgPreviewActivity imgPreviewActivity, View it) {
        imgPreviewActivity.finish();
    }

    private static final void onSaveClicked(ImgPreviewActivity imgPreviewActivity, final LinearLayoutManager layoutManager, View it) {
        // The first visible item is taken as the picture being shown. currentPath is set before
        // the permission result, so a denial leaves it set.
        imgPreviewActivity.currentPath = (String) imgPreviewActivity.adapter.getItem(layoutManager.findFirstVisibleItemPosition());
        PermissionHelper.request(imgPreviewActivity.activity, "用于保存图片", new PermissionHelper.Callback() {
            @Override
            public void onDenied() {
                // A denial falls back to the interface's default handling. Nothing is copied here.
                PermissionHelper.Callback.DefaultImpls.onDenied(this);
            }

            @Override
            public void onGranted() {
                // The copy is not done here. It runs from onAdClosed, using the currentPath set
                // above.
                imgPreviewActivity.showAd();
            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Only the second action, "确定", deletes. The first just closes the dialog.
     */
    private static final void onDeleteClicked(final ImgPreviewActivity imgPreviewActivity, final LinearLayoutManager layoutManager, View it) {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(imgPreviewActivity.mContext);
        builder.setMessage("确定删除此图片？");
        builder.addAction("取消", (dialog, index)->dismissDialog(dialog, index));
        builder.addAction("确定", (dialog, index)->deleteCurrentImage(imgPreviewActivity, layoutManager, dialog, index));
        builder.show();
    }

    private static final void dismissDialog(QMUIDialog dialog, int index) {
        dialog.dismiss();
    }

    /**
     * The path is read again when the user confirms, from whichever page is visible then. Removal
     * then goes in order: file, media store entry, adapter item.
     */
    private static final void deleteCurrentImage(ImgPreviewActivity imgPreviewActivity, LinearLayoutManager layoutManager, QMUIDialog dialog, int which) {
        dialog.dismiss();
        PreviewAdapter adapter = imgPreviewActivity.adapter;
        String path = (String) adapter.getItem(layoutManager.findFirstVisibleItemPosition());
        FileUtils.deleteFile(path);
        MediaStoreUtils.removeFromMedia(imgPreviewActivity.mContext, path);

        adapter.remove(path);
        // RESULT_OK tells the caller its list changed.
        imgPreviewActivity.setResult(RESULT_OK);
        // Finishing on an empty list means the pager is never left with no pages. The RESULT_OK
        // set above still reaches the caller.
        if (adapter.getItemCount() == 0)
            imgPreviewActivity.finish();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Packs the paths into a BigBinder under "Paths" and the start page under "Position".
         * These are the same keys init reads back.
         */
        public final Intent createIntent(Context context, ArrayList<String> paths, int position) {
            Intent intent = new Intent(context, ImgPreviewActivity.class);
            Bundle bundle = new Bundle();
            BigBinder binder = new BigBinder(paths);
            bundle.putBinder("Paths", binder);
            bundle.putInt("Position", position);
            intent.putExtras(bundle);
            return intent;
        }
    }
}
