/*
 * Shows one tool per icon resource, sizing each button from a dp value and labelling it from the
 * ps_tools string array.
 */
package tai.mengzhu.circle.adapter;

import android.view.ViewGroup;

import com.camerasm.cskwe.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.List;

/**
 * The hub's tool row: each tool's icon, with its name under it.
 */
public final class PsAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    private int iconSize = 40;

    public PsAdapter(List<Integer> icons) {
        super(R.layout.item_ps, icons);
    }

    /**
     * The side of each tool icon, in dp.
     */
    public void setIconSize(int dp) {
        iconSize = dp;
        // Rebinds every row so cells already on screen take the new size too.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer item) {
        QMUIAlphaImageButton button = holder.getView(R.id.qib_item);
        button.setImageResource(item);
        ViewGroup.LayoutParams params = button.getLayoutParams();
        // Converted at bind time: on a screen of density 3, the default 40 dp becomes 120 px.
        params.width = params.height = QMUIDisplayHelper.dp2px(getContext(), iconSize);
        button.setLayoutParams(params);
        // The label is picked by the icon's list position, so ps_tools must follow the same order
        // as the icons and be at least as long.
        holder.setText(R.id.tv_item, getContext().getResources().getStringArray(R.array.ps_tools)[getItemPosition(item)]);
    }
}
