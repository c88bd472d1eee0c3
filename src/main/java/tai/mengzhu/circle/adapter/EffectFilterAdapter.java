/*
 * Lists every entry of Constants.FILTER_TYPES with thumbnail and name. Unlike the camera list,
 * this one includes the first entry, so positions match the array indices.
 */
package tai.mengzhu.circle.adapter;

import com.camerasm.cskwe.R;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import com.zero.magicshow.common.utils.Constants;
import com.zero.magicshow.common.utils.FilterTypeHelper;
import com.zero.magicshow.core.filter.utils.MagicFilterType;

import java.util.Arrays;

public class EffectFilterAdapter extends SelectableAdapter<MagicFilterType, BaseViewHolder> {
    public EffectFilterAdapter() {
        super(R.layout.item_filter, Arrays.asList(Constants.FILTER_TYPES));
        // The first filter starts as the selected one.
        selectedPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder helper, MagicFilterType item) {
        helper.setImageResource(R.id.iv_item, FilterTypeHelper.FilterType2Thumb(item));
        helper.setText(R.id.tv_item, FilterTypeHelper.FilterType2Name(item));
        // The selected row uses the highlighted background image and the others the plain one. A
        // change needs selectPosition to rebind both rows.
        helper.setBackgroundResource(R.id.fl_item, getItemPosition(item) == selectedPosition ? R.mipmap.ic_filter_item_bg1 : R.mipmap.ic_filter_item_bg);
    }
}
