/*
 * Binds each media item to one grid cell by loading its path with Glide, centre-cropped so the
 * picture fills the cell without stretching.
 */
package tai.mengzhu.circle.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.camerasm.cskwe.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import app.photo.model.MediaData;

/**
 * A grid of the device's pictures.
 */
public class ImageAdapter extends BaseQuickAdapter<MediaData, BaseViewHolder> {
    public ImageAdapter() {
        super(R.layout.item_image);
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaData item) {
        Glide.with(getContext()).load(item.getPath()).centerCrop().into((ImageView) holder.getView(R.id.iv_image));
    }
}
