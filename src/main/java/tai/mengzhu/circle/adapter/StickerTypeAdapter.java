/*
 * Lists two sticker sets by their icons, sticker_1 and sticker_5, which are the first stickers of
 * sets 0 and 1 in BitmapHolder.stickerList, and highlights the selected set's cell through its
 * background.
 */
package tai.mengzhu.circle.adapter;

import com.camerasm.cskwe.R;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.Arrays;

/**
 * The sticker sets, by their icon. Nothing is selected at first.
 */
public final class StickerTypeAdapter extends SelectableAdapter<Integer, BaseViewHolder> {
    public StickerTypeAdapter() {
        super(R.layout.item_sticker_type, Arrays.asList(R.mipmap.sticker_1, R.mipmap.sticker_5));
        // -1 matches neither position, so both cells start with the plain background.
        selectedPosition = -1;
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer item) {
        holder.setImageResource(R.id.iv_item, item);
        holder.setBackgroundResource(R.id.fl_item, getItemPosition(item) == selectedPosition
                ? R.mipmap.ic_filter_item_bg1 : R.mipmap.ic_filter_item_bg);
    }
}
