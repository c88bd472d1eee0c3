/*
 * Copies the item layout's view ids from this package's R class into named constants, one field
 * per view.
 */
package app.photo;

/**
 * The ids of the picker's item layout (item_rv_image).
 */
public final class ViewIds {
    public static final int imageView = R.id.imageView;
    public static final int textTitle = R.id.textTitle;
    public static final int textInfo = R.id.textInfo;
    public static final int itemLayout = R.id.itemLayout;
    public static final int checkBox = R.id.checkBox;
    public static final int checkBoxArea = R.id.checkBoxArea;
    public static final int textNumOval = R.id.textNumOval;
    public static final int typeIcon = R.id.typeIcon;
}
