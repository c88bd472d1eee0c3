/*
 * Lists videos with a name, a formatted duration, a formatted size and a cover frame loaded from
 * the file path.
 */
package tai.mengzhu.circle.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.camerasm.cskwe.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import app.photo.model.MediaData;
import tai.mengzhu.circle.util.FormatUtils;

// 视频
public class VideoAdapter extends BaseQuickAdapter<MediaData, BaseViewHolder> {
    public VideoAdapter(List<MediaData> data) {
        // The data list is handed straight to BaseQuickAdapter, so later changes should go through
        // the adapter's own methods.
        super(R.layout.item_ablum, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, MediaData item) {
        helper.setText(R.id.title, item.getName());
        // The duration and size are shown through FormatUtils instead of as raw numbers.
        helper.setText(R.id.duration, FormatUtils.formatDuration(item.getDuration()));
        helper.setText(R.id.size, FormatUtils.formatSize(item.getSize()));
        Glide.with(getContext()).load(item.getPath()).into((ImageView) helper.getView(R.id.cover));
    }

}
