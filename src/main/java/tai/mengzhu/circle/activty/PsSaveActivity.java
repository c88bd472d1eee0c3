/*
 * Shows BitmapHolder.resultBitmap, saves it as a PNG under the app's save path, then finishes or
 * shares it. Save and Share first ask for a storage permission; on grant they record the pressed
 * button in savedView and call showAd. onAdClosed then starts saveImageAsync, which writes the
 * file on a worker thread, stores its path in savedPath, and back on the UI thread uses savedView
 * to choose between a toast with RESULT_OK and sharing. Once savedPath is set, later presses skip
 * saving: Save finishes and Share uses the existing file.
 */
package tai.mengzhu.circle.activty;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.camerasm.cskwe.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import app.photo.ImageUtils;
import app.photo.util.permission.PermissionHelper;

import java.util.LinkedHashMap;
import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import java.util.Map;

import tai.mengzhu.circle.App;
import tai.mengzhu.circle.ViewIds;
import tai.mengzhu.circle.ad.BaseActivity;
import tai.mengzhu.circle.util.BitmapHolder;
import tai.mengzhu.circle.util.ShareUtils;

/**
 * 保存图片
 * PsSaveActivity
 */
public final class PsSaveActivity extends BaseActivity {
    /**
     * Path of the saved PNG; null or empty means nothing has been saved yet.
     */
    private String savedPath;
    /**
     * The button whose press led to the current save. onSaveFinished reads it to choose between
     * finishing and sharing, then clears it.
     */
    private View savedView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ps_save;
    }

    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).post(() -> onLayoutReady(this));
    }

    @Override
    protected void init() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("保存");

        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftImageButton(R.mipmap.icon_back_white, R.id.qmui_topbar_item_left_back)
                .setOnClickListener(view -> onBackClicked(this, view));
        // Without a result bitmap from the editor, there is nothing to show or save.
        if (BitmapHolder.resultBitmap == null) {
            finish();
            return;
        }

        ((ImageView) findCachedView(ViewIds.previewImage)).setImageBitmap(BitmapHolder.resultBitmap);

        ((QMUIAlphaTextView) findCachedView(ViewIds.saveButton)).setOnClickListener(view -> onSaveClicked(this, view));
        ((QMUIAlphaTextView) findCachedView(ViewIds.shareButton)).setOnClickListener(view -> onShareClicked(this, view));
        showBannerAd((FrameLayout) findCachedView(ViewIds.bannerContainer), (ViewGroup) findViewById(R.id.bannerView2));

    }

    private static final void onLayoutReady(PsSaveActivity psSaveActivity) {
        psSaveActivity.saveImageAsync();
    }

    private static final void onBackClicked(PsSaveActivity psSaveActivity, View view) {
        psSaveActivity.finish();
    }

    /**
     * If permission is denied, only the helper's default handling runs, and savedView stays unset.
     */
    private static final void onSaveClicked(final PsSaveActivity psSaveActivity, View view) {
        // 未保存时先申请存储权限,已保存则直接关闭
        if (psSaveActivity.savedPath == null || psSaveActivity.savedPath.length() == 0) {
            PermissionHelper.request(psSaveActivity.activity, "存储权限用于保存照片", new PermissionHelper.Callback() {
                @Override
                public void onDenied() {
                    PermissionHelper.Callback.DefaultImpls.onDenied(this);
                }

                @Override
                public void onGranted() {
                    psSaveActivity.savedView = (QMUIAlphaTextView) psSaveActivity.findCachedView(ViewIds.saveButton);
                    psSaveActivity.showAd();
                }
            }, "android.permission.WRITE_EXTERNAL_STORAGE");
        } else {
            psSaveActivity.setResult(Activity.RESULT_OK);
            psSaveActivity.finish();
        }
    }

    /**
     * Same flow as Save but with a different permission. Once a file exists, it is shared straight
     * away with no new save or ad.
     */
    private static final void onShareClicked(final PsSaveActivity psSaveActivity, View view) {
        if (psSaveActivity.savedPath == null || psSaveActivity.savedPath.length() == 0) {
            PermissionHelper.request(psSaveActivity.activity, "", new PermissionHelper.Callback() {
                @Override
                public void onDenied() {
                    PermissionHelper.Callback.DefaultImpls.onDenied(this);
                }

                @Override
                public void onGranted() {
                    psSaveActivity.savedView = (QMUIAlphaTextView) psSaveActivity.findCachedView(ViewIds.shareButton);
                    psSaveActivity.showAd();
                }
            }, "android.permission.MANAGE_EXTERNAL_STORAGE");
        } else {
            ShareUtils.shareImage(psSaveActivity, psSaveActivity.savedPath);
        }
    }

    private final void saveImageAsync() {
        showLoading("");

        // Kotlin's thread helper: it starts at once, is not a daemon, has the default class loader
        // and name, and -1 leaves the priority unchanged.
        ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
            private void onSaveFinished(PsSaveActivity psSaveActivity) {
                psSaveActivity.hideLoading();
                // Compared by identity with the Save button; any other value, including the Share
                // button, leads to sharing.
                if (psSaveActivity.savedView == ((QMUIAlphaTextView) psSaveActivity.findCachedView(ViewIds.saveButton))) {
                    Toast.makeText(psSaveActivity.activity, "保存成功", Toast.LENGTH_SHORT).show();
                    psSaveActivity.setResult(Activity.RESULT_OK);
                    psSaveActivity.finish();
                } else {
                    ShareUtils.shareImage(psSaveActivity, psSaveActivity.savedPath);
                }
                // Cleared so that a later save has to come through a fresh button press.
                psSaveActivity.savedView = null;
            }

            public final void saveBitmap() {
                // 在子线程
                PsSaveActivity.this.savedPath =
                        ImageUtils.savePng(
                                PsSaveActivity.this,
                                BitmapHolder.resultBitmap,
                                App.getInstance().getSavePath()
                        );
                // Views, toasts and finish are touched only on the UI thread, so the outcome is
                // handed back here; savedPath was already written above.
                PsSaveActivity.this.runOnUiThread(() -> onSaveFinished(PsSaveActivity.this));
            }

            @Override
            public Unit invoke() {
                saveBitmap();
                return Unit.INSTANCE;
            }

        });
    }

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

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
