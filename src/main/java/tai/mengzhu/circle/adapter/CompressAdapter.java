/*
 * Lists media items for compression, each with a thumbnail loaded from its path, its name, and a
 * line giving size and pixel dimensions.
 */
package tai.mengzhu.circle.adapter;

import android.widget.ImageView;

import com.camerasm.cskwe.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import app.photo.model.MediaData;

public class CompressAdapter extends BaseQuickAdapter<MediaData, BaseViewHolder> {

    public CompressAdapter() {
        super(R.layout.item_compress);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaData item) {
        ImageView imageView = (ImageView) helper.getView(R.id.iv_item1);
        // Glide loads the thumbnail from the file path asynchronously into the row's image view.
        com.bumptech.glide.Glide.with(getContext()).load(item.getPath()).into(imageView);

        // The name is shown as returned, with no trimming or extension handling.
        helper.setText(R.id.tv_item1, item.getName());
        // The second line is the size, then a full-width comma, then width and height joined by "*".
        helper.setText(R.id.tv_item2, item.getSize() + "，" + item.getWidth() + "*" + item.getHeight());
    }
}
