package app.photo;

/**
 * 颜色资源 Id 容器类
 */
public final class ColorResIds {
    public static final int defaultIconColor = R.color.picker_default_icon;
}
