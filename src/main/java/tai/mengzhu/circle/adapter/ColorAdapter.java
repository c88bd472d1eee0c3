/*
 * Shows colour swatches taken from a fixed palette of ten values. The last swatch draws a "more"
 * background instead of its own colour. The selected swatch is drawn at 28dp and the others at
 * 24dp, so selectPosition from the base class resizes swatches through convert.
 */
package tai.mengzhu.circle.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.camerasm.cskwe.R;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Extends the raw SelectableAdapter, so convert receives Object and unboxes it before drawing.
 */
public final class ColorAdapter extends SelectableAdapter {
    public static final ColorPalette palette;

    public ColorAdapter() {
        // Each adapter gets a new list built from the shared palette; selection starts on the
        // first swatch.
        super(R.layout.item_color, ColorPalette.getColors(palette));
        selectedPosition = 0;
    }

    static {
        palette = new ColorPalette();
    }

    protected void convertColor(BaseViewHolder holder, int item) {
        int itemPosition = getItemPosition(item);
        View view = holder.getView(R.id.v_item);
        // With ten entries, index 9 (value 0) gets the drawable, and its value is never used as a
        // colour.
        if (itemPosition == getItemCount() - 1) {
            view.setBackgroundResource(R.drawable.bg_color_more);
        } else {
            view.setBackgroundColor(item);
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Example: on a 2.0 density screen the selected swatch is 56px square and the others are
        // 48px.
        params.height = QMUIDisplayHelper.dp2px(getContext(),
                itemPosition == selectedPosition ? 28 : 24);
        params.width = params.height;
        view.setLayoutParams(params);
    }

    public static final class ColorPalette {
        private ColorPalette() {

        }

        public static final List getColors(ColorPalette palette) {
            return palette.buildColors();
        }

        private List<Integer> buildColors() {
            // The first two values are hex offsets added to Color.BLACK: 0 + 0xFF000000 is opaque
            // black and 0xFFFFFF + 0xFF000000 is 0xFFFFFFFF, opaque white.
            return CollectionsKt.mutableListOf(new Integer[]{
                    Integer.parseInt("000000", 16) + Color.BLACK,
                    Integer.parseInt("ffffff", 16) + Color.BLACK,
                    Color.parseColor("#F44336"),
                    Color.parseColor("#FF9800"),
                    Color.parseColor("#FFEB3B"),
                    Color.parseColor("#4CAF50"),
                    Color.parseColor("#03A9F4"),
                    Color.parseColor("#3F51B5"),
                    Color.parseColor("#9C27B0"),
                    0});
        }
    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        // Items are boxed Integers; intValue yields the ARGB int that is used both for the lookup
        // and as the colour.
        convertColor(holder, ((Number) item).intValue());
    }
}
