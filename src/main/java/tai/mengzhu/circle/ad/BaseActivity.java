package tai.mengzhu.circle.ad;

import android.view.View;

/**
 * The ad layer over the base screen. No ad service is built in: this is a plain stand-in.
 * The full-screen ad has nothing to show and closes at once; banners leave their containers empty.
 */
public abstract class BaseActivity extends tai.mengzhu.circle.base.BaseActivity {

    /**
     * Shows the full-screen ad; onAdClosed runs when it closes.
     */
    public void showAd() {
        onAdClosed();
    }

    /**
     * Runs when the full-screen ad closes: the step that was waiting for it.
     */
    protected void onAdClosed() {
    }

    /**
     * Shows a banner in the first container (stand-in: the containers stay empty).
     */
    public void showBannerAd(View... containers) {
    }
}
