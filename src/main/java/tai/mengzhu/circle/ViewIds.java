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
    public static final int tvPath = R.id.tvPath;
    public static final int recyclerView = R.id.recyclerView;
    public static final int emptyView = R.id.emptyView;
    public static final int ivCheck = R.id.ivCheck;
    public static final int ivMore = R.id.ivMore;
    public static final int ivDelete = R.id.ivDelete;
    public static final int tvShare = R.id.tvShare;
    public static final int bannerView = R.id.bannerView;
    public static final int bannerView2 = R.id.bannerView2;
    public static final int saveButton = R.id.saveButton;
    public static final int deleteButton = R.id.deleteButton;
    public static final int top_bar = R.id.top_bar;
    public static final int recycler_album = R.id.recycler_album;
    public static final int loading_view = R.id.loading_view;
    public static final int ll_album_op = R.id.ll_album_op;
    public static final int ib_share = R.id.ib_share;
    public static final int ib_delete = R.id.ib_delete;
    public static final int tv_menu_select = R.id.tv_menu_select;
    public static final int tv_menu_add = R.id.tv_menu_add;
    public static final int tv_menu_time_desc = R.id.tv_menu_time_desc;
    public static final int tv_menu_time_asc = R.id.tv_menu_time_asc;
    public static final int tv_menu_size_desc = R.id.tv_menu_size_desc;
    public static final int tv_menu_size_asc = R.id.tv_menu_size_asc;
    public static final int iv_menu_time_desc = R.id.iv_menu_time_desc;
    public static final int iv_menu_time_asc = R.id.iv_menu_time_asc;
    public static final int iv_menu_size_desc = R.id.iv_menu_size_desc;
    public static final int iv_menu_size_asc = R.id.iv_menu_size_asc;

    private ViewIds() {
    }
}
