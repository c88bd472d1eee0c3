package tai.mengzhu.circle.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.camerasm.cskwe.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import tai.mengzhu.circle.entity.LocalVideoInfo;
import tai.mengzhu.circle.util.FormatUtils;

// 视频
public class VideoAdapter extends BaseQuickAdapter<LocalVideoInfo, BaseViewHolder> {
    public VideoAdapter(List<LocalVideoInfo> data) {
        super(R.layout.item_ablum, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, LocalVideoInfo item) {
        helper.setText(R.id.title, item.getName());
        // When getShowCreateTime is true, getDuration is read as epoch milliseconds and shown as a
        // date. For example, 0 gives 1970-01-01 00:00:00 on a device set to UTC. Otherwise the
        // value goes to formatDuration.
        helper.setText(R.id.duration, item.getShowCreateTime() ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(item.getDuration())) : FormatUtils.formatDuration(item.getDuration()));
        helper.setText(R.id.size, FormatUtils.formatSize(item.getSize()));
        Glide.with(T()).load(item.getUrl()).into((ImageView) helper.getView(R.id.cover));
    }

}
