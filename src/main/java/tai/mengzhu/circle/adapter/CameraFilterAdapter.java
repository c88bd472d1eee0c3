/*
 * Shows the camera filter choices with a thumbnail and a name each, and a marker on the selected
 * one. The list leaves out the first entry of Constants.FILTER_TYPES.
 */
package tai.mengzhu.circle.adapter;

import com.camerasm.cskwe.R;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import com.zero.magicshow.common.utils.Constants;
import com.zero.magicshow.common.utils.FilterTypeHelper;
import com.zero.magicshow.core.filter.utils.MagicFilterType;

import java.util.Arrays;

public class CameraFilterAdapter extends SelectableAdapter<MagicFilterType, BaseViewHolder> {
    public CameraFilterAdapter(int selectedPosition) {
        // Because subList starts at 1, row 0 here is FILTER_TYPES[1], so positions are one lower
        // than in the full array.
        super(R.layout.item_camera_filter, Arrays.asList(Constants.FILTER_TYPES).subList(1, Constants.FILTER_TYPES.length));
        // The caller's index counts positions in this shortened list.
        this.selectedPosition = selectedPosition;
    }

    @Override
    protected void convert(BaseViewHolder helper, MagicFilterType item) {
        helper.setImageResource(R.id.iv_item1, FilterTypeHelper.FilterType2Thumb(item));
        helper.setText(R.id.tv_item, FilterTypeHelper.FilterType2Name(item));
        // Only the row whose position equals selectedPosition shows the marker.
        helper.setVisible(R.id.iv_item2, selectedPosition == getItemPosition(item));
    }
}
