package tai.mengzhu.circle.adapter;

import android.widget.ImageView;

import com.camerasm.cskwe.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import g.e.a.i.b;

public class CompressAdapter extends BaseQuickAdapter<b, BaseViewHolder> {

    public CompressAdapter() {
        super(R.layout.item_compress);
    }

    @Override
    protected void convert(BaseViewHolder helper, b item) {
        ImageView imageView = (ImageView) helper.getView(R.id.iv_item1);
        com.bumptech.glide.Glide.with(T()).load(item.q()).into(imageView);

        helper.setText(R.id.tv_item1, item.p());
        // The second line is r(), then a full-width comma, then w() and g() joined by "*".
        helper.setText(R.id.tv_item2, item.r() + "，" + item.w() + "*" + item.g());
    }
}
