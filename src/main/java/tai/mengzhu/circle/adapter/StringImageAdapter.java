/*
 * Shows a list of images, each loaded by Glide from its string source into the row's image view.
 */
package tai.mengzhu.circle.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.camerasm.cskwe.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class StringImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public StringImageAdapter() {
        super(R.layout.item1_tab2);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // findView looks up the image view in this row before Glide binds the image to it.
        Glide.with(getContext()).load(item).into((ImageView) helper.findView(R.id.img));
    }
}
