package app.photo;

/**
 * 资源文件 Id 容器类
 */
public final class ImageResIds {

    /**
     * 选中状态框
     */
    public static final int drawableSelectedRes = R.drawable.dr_oval_main_color;

    /**
     * 选中
     */
    public static final int drawableCheckedRes = R.drawable.ic_checkbox_checked;

    /**
     * 未选中
     */
    public static final int drawableUncheckedRes = R.drawable.ic_checkbox_unchecked;
}
