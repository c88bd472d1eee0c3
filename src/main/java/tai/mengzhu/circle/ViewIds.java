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
    public static final int previewImage = R.id.previewImage;
    public static final int shareButton = R.id.shareButton;
    public static final int cropImageView = R.id.cropImageView;
    public static final int cropRadioGroup = R.id.cropRadioGroup;
    public static final int pictureLayout = R.id.pictureLayout;
    public static final int mosaicView = R.id.mosaicView;
    public static final int imageContainer = R.id.imageContainer;
    public static final int mosaicSizeSeekBar = R.id.mosaicSizeSeekBar;
    public static final int mosaicSizeText = R.id.mosaicSizeText;
    public static final int undoButton = R.id.undoButton;
    public static final int mosaicResetButton = R.id.mosaicResetButton;
    public static final int secondBannerContainer = R.id.secondBannerContainer;
    public static final int graffitiView = R.id.graffitiView;
    public static final int graffitiRadioGroup = R.id.graffitiRadioGroup;
    public static final int leftColorPicker = R.id.leftColorPicker;
    public static final int rightColorPicker = R.id.rightColorPicker;
    public static final int sizeSeekBar = R.id.sizeSeekBar;
    public static final int sizeText = R.id.sizeText;
    public static final int pictureView = R.id.pictureView;
    public static final int blurView = R.id.blurView;
    public static final int blurSeekBar = R.id.blurSeekBar;
    public static final int vignetteFrame = R.id.vignetteFrame;
    public static final int vignetteImage = R.id.vignetteImage;
    public static final int vignetteOverlay = R.id.vignetteOverlay;
    public static final int strengthSeekBar = R.id.strengthSeekBar;
    public static final int previewContainer = R.id.previewContainer;
    public static final int magic_image = R.id.magic_image;
    public static final int recycler = R.id.recycler;
    public static final int btnImgUndo = R.id.btnImgUndo;
    public static final int btnImgRedo = R.id.btnImgRedo;
    public static final int btnImgHand = R.id.btnImgHand;
    public static final int frame = R.id.frame;
    public static final int pic1 = R.id.pic1;
    public static final int imgContainer = R.id.imgContainer;
    public static final int img = R.id.img;
    public static final int effectsView = R.id.effectsView;
    public static final int lightRecycler = R.id.lightRecycler;
    public static final int lightSeekBar = R.id.lightSeekBar;
    public static final int tvLightPercent = R.id.tvLightPercent;
    public static final int imageView = R.id.imageView;
    public static final int valueText = R.id.valueText;
    public static final int adjustSeekBar = R.id.adjustSeekBar;
    public static final int adjustGroup = R.id.adjustGroup;
    public static final int stickerView = R.id.stickerView;
    public static final int colorPicker = R.id.colorPicker;
    public static final int colorLayout = R.id.colorLayout;
    public static final int colorShadePicker = R.id.colorShadePicker;
    public static final int shadePicker = R.id.colorShadePicker;
    public static final int typefaceRecycler = R.id.typefaceRecycler;
    public static final int typefaceRecyclerView = R.id.typefaceRecycler;
    public static final int textSizeSeekBar = R.id.sizeSeekBar;
    public static final int textSizeText = R.id.sizeText;
    public static final int addTextButton = R.id.addTextButton;
    public static final int inputButton = R.id.addTextButton;
    public static final int radioGroup = R.id.radioGroup;
    public static final int tabRadioGroup = R.id.radioGroup;
    public static final int bannerContainer1 = R.id.bannerContainer;
    public static final int bannerContainer2 = R.id.bannerContainer2;
    public static final int stickerPanel = R.id.stickerPanel;
    public static final int recyclerStickerType = R.id.recyclerStickerType;
    public static final int recyclerSticker = R.id.recyclerSticker;
    public static final int btnClosePanel = R.id.btnClosePanel;

    private ViewIds() {
    }
}
