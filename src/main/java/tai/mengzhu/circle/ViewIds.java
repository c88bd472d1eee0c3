package tai.mengzhu.circle;

import com.camerasm.cskwe.R;

/**
 * The R.id of each view, under every name the screens use for it.
 */
public final class ViewIds {
    public static final int topBar = R.id.topBar;
    public static final int photoView = R.id.photoView;
    public static final int rotateResetButton = R.id.rotateResetButton;
    public static final int rotateButton = R.id.rotateButton;
    public static final int flipHorizontalButton = R.id.flipHorizontalButton;
    public static final int flipVerticalButton = R.id.flipVerticalButton;
    public static final int bannerContainer = R.id.bannerContainer;

    private ViewIds() {
    }
}
