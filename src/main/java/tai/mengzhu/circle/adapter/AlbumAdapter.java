/*
 * Shows a grid of picture paths in which the first row is an add tile rather than a picture.
 * selectedPaths is shared by the click handler, convert and the public methods. A tap toggles a
 * path in that list only while multi-select mode is on and the row is not position 0. Any other
 * tap goes to the listener. Every change to the selection is followed by a redraw and by
 * onSelectedCountChanged, so the listener always sees the current count.
 */
package tai.mengzhu.circle.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.camerasm.cskwe.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;

public final class AlbumAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private final AlbumListener listener;
    private boolean multiSelectMode;
    private final ArrayList<String> selectedPaths = new ArrayList<>();

    public AlbumAdapter(AlbumListener listener) {
        super(R.layout.item_album1);
        this.listener = listener;
        // Every item click goes through handleItemClick, which needs the adapter itself to reach
        // its private state.
        setOnItemClickListener((adapter, view, position) -> handleItemClick(this, adapter, view, position));
    }

    // 多选模式下切换选中状态（第 0 项除外），否则交给监听器处理
    private static final void handleItemClick(AlbumAdapter self, BaseQuickAdapter adapter, View view, int position) {
        // Position 0 always reaches the listener, even in multi-select mode, so the add tile keeps
        // working while pictures are being picked.
        if (position != 0 && self.multiSelectMode) {
            String item = self.getItem(position);
            // remove returns false when the path was not selected, and then it is added instead:
            // one tap selects, a second tap on the same path deselects.
            if (!self.selectedPaths.remove(item)) {
                self.selectedPaths.add(item);
            }
            self.notifyItemChanged(position);
            self.listener.onSelectedCountChanged(self.selectedPaths.size());
        } else {
            self.listener.onItemClick(position);
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        // Whichever row holds the first entry's value is drawn as the add tile, with its check
        // icon hidden.
        if (getItemPosition(item) == 0) {
            holder.setImageResource(R.id.iv_item1, R.mipmap.ic_album_add);
            holder.setVisible(R.id.iv_item2, false);
            return;
        }
        Glide.with(getContext()).load(item).into((ImageView) holder.getView(R.id.iv_item1));
        holder.setVisible(R.id.iv_item2, multiSelectMode);
        holder.setImageResource(R.id.iv_item2, selectedPaths.contains(item) ? R.mipmap.ic_img_picker_sel : R.mipmap.ic_img_picker_nor);
    }

    public final void reloadSelection() {
        // Clears first so every picture replaces the selection rather than append to it; the add
        // tile at position 0 is not a picture.
        selectedPaths.clear();
        // subList(1, size) leaves out the add tile, so with four entries three paths become
        // selected.
        selectedPaths.addAll(getData().subList(1, getData().size()));
        notifyItemRangeChanged(0, getItemCount());
        listener.onSelectedCountChanged(selectedPaths.size());
    }

    public final ArrayList<String> getSelectedPaths() {
        // This is the adapter's own list, so a caller's changes alter the selection directly.
        return selectedPaths;
    }

    public final int getSelectedCount() {
        return selectedPaths.size();
    }

    public final void setMultiSelectMode(boolean flag) {
        // Setting the same mode again is a no-op and keeps the current selection.
        if (multiSelectMode == flag) {
            return;
        }
        multiSelectMode = flag;
        // Switching mode clears the selection and redraws every row, so the check icons appear or
        // hide together.
        selectedPaths.clear();
        notifyItemRangeChanged(0, getItemCount());
        listener.onSelectedCountChanged(selectedPaths.size());
    }

}
