package tai.mengzhu.circle.adapter;

import com.camerasm.cskwe.R;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import g.f.a.l.b.c.b;

import java.util.List;

public class FilterAdapter extends SelectableAdapter<b, BaseViewHolder> {

    public FilterAdapter(List<b> data) {
        super(R.layout.item_filter3, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, b item) {
        helper.setImageResource(R.id.qiv2_item, g.f.a.k.b.b.b(item));
        helper.setText(R.id.tv_item, g.f.a.k.b.b.a(item));
        // selectedPosition is never set here, so it starts at 0 and the first filter shows its
        // mark.
        helper.setGone(R.id.iv_item, selectedPosition != getItemPosition(item));
    }
}
