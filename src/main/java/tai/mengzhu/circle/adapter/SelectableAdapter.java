/*
 * Adds single-row selection to BaseQuickAdapter. Subclasses read selectedPosition in convert to
 * draw their highlight. selectPosition changes the index and rebinds only the old and new rows, so
 * convert must draw both the selected and the unselected state.
 */
package tai.mengzhu.circle.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class SelectableAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    /**
     * Defaults to 0 unless a subclass sets it; -1 is used for no selection.
     */
    protected int selectedPosition;

    public SelectableAdapter(int layoutResId) {
        super(layoutResId);
    }

    public SelectableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }


    public T getSelectedItem() {
        // Returns null for negative or out-of-range indexes instead of throwing.
        return selectedPosition < 0 || selectedPosition >= getItemCount()
                ? null : getItem(selectedPosition);
    }


    public boolean selectPosition(int position) {
        // Choosing the current row again returns false and rebinds nothing.
        if (selectedPosition == position) {
            return false;
        }
        // Only an index above the last row is rejected. A negative index passes, so selectItem on
        // an absent item (index -1) clears the selection.
        if (position > getItemCount() - 1) {
            return false;
        }
        // The old index is kept so notifyItemChanged can be called for both the previous and the new row.
        int tmp = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(tmp);
        notifyItemChanged(selectedPosition);
        return true;
    }


    public boolean selectItem(T item) {
        // The item is found by value, so with equal items the first matching row is selected.
        return selectPosition(getItemPosition(item));
    }


}
