/*
 * Displays a list of CameraToolModel entries, each as a single image taken from its resource id.
 */
package tai.mengzhu.circle.adapter;

import com.camerasm.cskwe.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import tai.mengzhu.circle.entity.CameraToolModel;

public final class CameraToolAdapter extends BaseQuickAdapter<CameraToolModel, BaseViewHolder> {

    public CameraToolAdapter(List<CameraToolModel> data) {
        super(R.layout.item_camera_tool, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, CameraToolModel item) {
        // The row shows only the model's image resource; the view's click handling is left to the
        // caller.
        holder.setImageResource(R.id.ivCameraTool, item.getImageRes());
    }
}
