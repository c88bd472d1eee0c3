package app.photo;

/**
 * 布局文件 Id 容器类
 */
public final class LayoutResIds {

    /**
     * 列表布局 item
     */
    public static final int layoutItemRes = R.layout.item_rv_image;
}
