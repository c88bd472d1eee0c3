/*
 * Lists typefaces as text samples in their own font. The selected one has a dark background image
 * and white text, and the others have a light background and black text.
 */
package tai.mengzhu.circle.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import com.camerasm.cskwe.R;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public final class TypefaceAdapter extends SelectableAdapter<Typeface, BaseViewHolder> {

    public TypefaceAdapter() {
        // No data is given; the caller adds the typefaces later, and the first one is selected.
        super(R.layout.item_typeface);
        selectedPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder holder, Typeface item) {
        TextView tvItem = holder.getView(R.id.tv_item);
        tvItem.setTypeface(item);
        int color;
        // The selected row and the rest set both background and text colour, so a recycled row
        // shows no stale state.
        if (getItemPosition(item) == selectedPosition) {
            tvItem.setBackgroundResource(R.mipmap.ic_txt_typeface_item_t);
            color = Color.WHITE;
        } else {
            tvItem.setBackgroundResource(R.mipmap.ic_txt_typeface_item);
            color = Color.BLACK;
        }
        tvItem.setTextColor(color);
    }
}
