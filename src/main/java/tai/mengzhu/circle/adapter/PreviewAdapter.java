/*
 * Shows full-size previews of pictures given as paths.
 */
package tai.mengzhu.circle.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.camerasm.cskwe.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public final class PreviewAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public PreviewAdapter() {
        super(R.layout.item_img_preview);
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        ImageView photoView = holder.getView(R.id.photo_view);
        // Each path is loaded asynchronously with Glide into the row's photo view.
        Glide.with(getContext()).load(item).into(photoView);
    }
}
