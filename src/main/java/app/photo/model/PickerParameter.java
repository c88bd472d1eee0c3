/*
 * Describes one picker request and travels to MediaPickerActivity as a Serializable intent extra;
 * each setter returns this so calls chain. Without setters the request is one pick of exactly one
 * item, pictures and videos, quality 100. Four getters return fixed values or a fixed resource id
 * rather than a stored field.
 */
package app.photo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.photo.ColorResIds;

/**
 * What a caller asks the picker for.
 */
public class PickerParameter implements Serializable {
    private boolean imageOnly;
    /**
     * MediaPickerActivity refuses to confirm with fewer picked items than this.
     */
    private int minCount = 1;
    private int maxCount = 1;
    private String title = "选择图片";
    private String confirmText = "确定";
    private int quality = 100;
    /**
     * Final, so setSelectedList refills this same list, and getSelectedList hands out that object,
     * which the caller can change.
     */
    private final ArrayList<MediaData> selectedList = new ArrayList<>();

    /** Pictures only, no videos. */
    public PickerParameter imageOnly() {
        imageOnly = true;
        return this;
    }

    public PickerParameter setMinCount(int minCount) {
        this.minCount = minCount;
        return this;
    }

    public PickerParameter setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** One pick or several: one sets the maximum to 1. */
    public PickerParameter setMultiple(boolean multiple) {
        // Only ever lowers the maximum: setMultiple(true) keeps the current value, so with the
        // default of 1 a caller must also call setMaxCount, for example 9, to allow several picks.
        if (!multiple) maxCount = 1;
        return this;
    }

    public PickerParameter setTitle(String title) {
        this.title = title;
        return this;
    }

    public PickerParameter setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public PickerParameter setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    /** The files already picked, shown as picked. */
    public PickerParameter setSelectedList(List<MediaData> list) {
        selectedList.clear();
        // A null list just clears the earlier selection.
        if (list != null) selectedList.addAll(list);
        return this;
    }

    public boolean isImageOnly() {
        return imageOnly;
    }

    public int getMinCount() {
        return minCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public String getTitle() {
        return title;
    }

    public String getConfirmText() {
        return confirmText;
    }

    public List<MediaData> getSelectedList() {
        return selectedList;
    }

    public int getIconColor() {
        // Always the module's default icon colour id; no setter changes it.
        return ColorResIds.defaultIconColor;
    }

    public boolean isDarkMode() {
        return false;
    }

    public boolean isPreviewEnabled() {
        return false;
    }

    public boolean isNumberMode() {
        return true;
    }
}
