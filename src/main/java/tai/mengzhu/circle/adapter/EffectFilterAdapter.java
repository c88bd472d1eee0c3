package tai.mengzhu.circle.adapter;

import com.camerasm.cskwe.R;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import g.f.a.l.b.c.b;

import java.util.Arrays;

public class EffectFilterAdapter extends SelectableAdapter<b, BaseViewHolder> {
    public EffectFilterAdapter() {
        // Uses the whole array, so positions equal array indices, unlike CameraFilterAdapter.
        // Entry 0 starts selected.
        super(R.layout.item_filter, Arrays.asList(g.f.a.k.b.a.a));
        selectedPosition = 0;
    }

    @Override
    protected void convert(BaseViewHolder helper, b item) {
        helper.setImageResource(R.id.iv_item, g.f.a.k.b.b.b(item));
        helper.setText(R.id.tv_item, g.f.a.k.b.b.a(item));
        helper.setBackgroundResource(R.id.fl_item, getItemPosition(item) == selectedPosition ? R.mipmap.ic_filter_item_bg1 : R.mipmap.ic_filter_item_bg);
    }
}
