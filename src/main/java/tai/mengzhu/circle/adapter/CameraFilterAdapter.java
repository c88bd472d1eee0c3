package tai.mengzhu.circle.adapter;

import com.camerasm.cskwe.R;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import g.f.a.l.b.c.b;

import java.util.Arrays;

public class CameraFilterAdapter extends SelectableAdapter<b, BaseViewHolder> {
    public CameraFilterAdapter(int selectedPosition) {
        // Drops entry 0 of the array, so position p here is array index p+1. The selectedPosition
        // passed in must use this shifted numbering.
        super(R.layout.item_camera_filter, Arrays.asList(g.f.a.k.b.a.a).subList(1, g.f.a.k.b.a.a.length));
        this.selectedPosition = selectedPosition;
    }

    @Override
    protected void convert(BaseViewHolder helper, b item) {
        helper.setImageResource(R.id.iv_item1, g.f.a.k.b.b.b(item));
        helper.setText(R.id.tv_item, g.f.a.k.b.b.a(item));
        helper.setVisible(R.id.iv_item2, selectedPosition == getItemPosition(item));
    }
}
