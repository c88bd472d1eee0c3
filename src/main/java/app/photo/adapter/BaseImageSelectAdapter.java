/*
 * Holds the selection state shared by picker list adapters: an ordered list of chosen MediaData
 * seeded from PickerParameter.getSelectedList(), and one highlighted position that starts at -1.
 * Subclasses reach both through the protected getters, and the public getters expose the same live
 * list, so changes made on either side are seen by the other.
 */
package app.photo.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import app.photo.model.MediaData;
import app.photo.model.PickerParameter;

import java.util.ArrayList;

/**
 * 选择图片列表 Adapter 抽象类
 *
 * <p> Adapter 基类，抽象类
 */
public abstract class BaseImageSelectAdapter extends BaseQuickAdapter<MediaData, BaseViewHolder> implements LoadMoreModule {
    private final ArrayList<MediaData> selectedItems;
    private final PickerParameter parameter;
    private final ItemSelectListener listener;
    private int selectedIndex;

    public BaseImageSelectAdapter(PickerParameter param, ItemSelectListener iListener, int iLayoutResId) {
        super(iLayoutResId);

        parameter = param;
        listener = iListener;

        selectedItems = new ArrayList<>();
        selectedIndex = -1;

        // The selected list is a new ArrayList filled from the parameter's list, so later adds and
        // removes here do not alter the parameter's list.
        selectedItems.addAll(param.getSelectedList());
    }

    protected final ItemSelectListener getListener() {
        return this.listener;
    }

    protected final ArrayList<MediaData> getSelected() {
        return this.selectedItems;
    }

    protected final int getSelectedPos() {
        return this.selectedIndex;
    }

    protected final PickerParameter getParameter() {
        return this.parameter;
    }

    /**
     * 获取用户选择的图片列表
     */
    public final ArrayList<MediaData> getSelectedItems() {
        return this.selectedItems;
    }

    /**
     * 获取用户选择图片数量
     */
    public final int getSelectedCount() {
        return this.selectedItems.size();
    }

    /**
     * 获取当前选中项的位置
     */
    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * 设置当前选中项的位置，并刷新新旧两项
     */
    public final void setSelectedIndex(int value) {
        // Setting the same value returns early, so nothing is refreshed.
        if (value == this.selectedIndex) {
            return;
        }
        // The old value is kept so both the old and new positions are refreshed.
        int tmp = this.selectedIndex;
        // The field is updated before notifying, so both rebinds already see the new index.
        this.selectedIndex = value;
        notifyItemChanged(tmp);
        notifyItemChanged(this.selectedIndex);
    }
}
