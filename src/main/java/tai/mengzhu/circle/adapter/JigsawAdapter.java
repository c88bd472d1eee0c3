/*
 * Previews every puzzle layout from PuzzleUtils as a small, non-interactive puzzle view inside a
 * rounded frame. The selected layout gets a yellow frame with black lines, and the others get a
 * dark frame with white lines.
 */
package tai.mengzhu.circle.adapter;

import android.graphics.Color;

import com.camerasm.cskwe.R;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.layout.QMUIFrameLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.PuzzleUtils;
import com.xiaopo.flying.puzzle.PuzzleView;
import com.xiaopo.flying.puzzle.SquarePuzzleView;

public class JigsawAdapter extends SelectableAdapter<PuzzleLayout, BaseViewHolder> {

    public JigsawAdapter() {
        super(R.layout.item_jigsaw_model, PuzzleUtils.getAllPuzzleLayouts());
        // -1 means no layout is chosen at first, so getSelectedItem returns null until
        // selectPosition runs.
        selectedPosition = -1;
    }

    @Override
    protected void convert(BaseViewHolder helper, PuzzleLayout item) {
        QMUIFrameLayout qflItem = (QMUIFrameLayout) helper.findView(R.id.qfl_item);
        qflItem.setRadius(QMUIDisplayHelper.dp2px(getContext(), 5));
        PuzzleView photoView = (SquarePuzzleView) helper.getView(R.id.item_puzzle);
        photoView.setNeedDrawLine(true);
        photoView.setNeedDrawOuterLine(true);
        // Touch is off, so the preview cannot be dragged and row clicks reach the adapter.
        photoView.setTouchEnable(false);
        photoView.setPuzzleLayout(item);

        int color;
        if (getItemPosition(item) == selectedPosition) {
            qflItem.setBackgroundColor(Color.parseColor("#FFEC44"));
            color = Color.BLACK;
        } else {
            qflItem.setBackgroundColor(Color.parseColor("#412B5F"));
            color = Color.WHITE;
        }
        // The line colour is applied after the branch so both cases share one call.
        photoView.setLineColor(color);
    }
}
