/*
 * Runs the setup that every screen shares in onCreate: sets the layout from getLayoutId, binds
 * views with ButterKnife, registers with EventBus only when the screen has a subscriber method,
 * then calls init. Because init runs last, it can use bound views and register result launchers.
 * onDestroy undoes this setup. The class also keeps at most one loading dialog, shows short tips,
 * routes back presses through handleBackPress and calls refreshContent when the permission
 * settings page returns.
 */
package tai.mengzhu.circle.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.photo.util.permission.PermissionHelper;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Every screen: sets its layout, binds its views, then runs init().
 */
public abstract class BaseActivity extends AppCompatActivity {
    /** Request code of the system settings page opened to grant a permission; refreshContent runs when it returns. */
    public static final int REQUEST_PERMISSION_SETTINGS = PermissionHelper.REQUEST_SETTINGS;

    protected Context mContext;
    protected BaseActivity activity;
    private Unbinder unbinder;
    /**
     * The loading dialog now on screen; null when none is shown.
     */
    private QMUITipDialog loadingDialog;

    protected abstract int getLayoutId();

    protected abstract void init();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        activity = this;
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        // EventBus throws when a class with no subscriber methods registers, so this check keeps
        // screens without one from failing.
        if (hasSubscribers()) {
            EventBus.getDefault().register(this);
        }
        init();
    }

    private boolean hasSubscribers() {
        // Walks from the screen's own class up to, but not including, this class, so subscribers
        // declared in intermediate bases such as the ad layer also count.
        for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class)) return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Dismissed first so that no loading dialog is left showing once the window goes.
        hideLoading();
        // The registration is checked because only screens with subscribers were registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PERMISSION_SETTINGS) {
            // The helper is told first, then the screen updates whatever depends on the
            // permission.
            PermissionHelper.onSettingsReturned(this);
            refreshContent();
        }
    }

    /**
     * Runs when the system permission settings page, opened by the permission helper, returns.
     */
    protected void refreshContent() {
    }

    @Override
    public void onBackPressed() {
        // Screens override handleBackPress rather than onBackPressed, and call it through super to
        // leave.
        handleBackPress();
    }

    /**
     * Back: leaves the screen.
     */
    protected void handleBackPress() {
        super.onBackPressed();
    }

    public void showLoading(String msg) {
        // Closing the previous dialog keeps only the newest one on screen and in the field.
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create(false);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void showTip(View anchor, String msg) {
        showTip(anchor, msg, QMUITipDialog.Builder.ICON_TYPE_INFO);
    }

    /**
     * A tip that outlives the screen, for a screen that closes right after it.
     */
    public void showTip(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showErrorTip(View anchor, String msg) {
        showTip(anchor, msg, QMUITipDialog.Builder.ICON_TYPE_FAIL);
    }

    public void showSuccessTip(View anchor, String msg) {
        showTip(anchor, msg, QMUITipDialog.Builder.ICON_TYPE_SUCCESS);
    }

    private void showTip(View anchor, String msg, int iconType) {
        QMUITipDialog dialog = new QMUITipDialog.Builder(this)
                .setIconType(iconType)
                .setTipWord(msg)
                .create();
        dialog.show();
        // The tip closes itself after 1500 ms, posted on the anchor view's message queue.
        anchor.postDelayed(dialog::dismiss, 1500);
    }
}
