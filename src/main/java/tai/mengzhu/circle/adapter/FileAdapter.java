/*
 * Shows FileModel rows with name, time, an optional count line, and either an icon or the file
 * itself loaded as an image. Each row has a check image whose drawable level shows selection: 1
 * for off and 2 for on. Row taps and long presses go to an optional FileActionListener. Check taps
 * change selectedFiles, which convert reads again on each bind, so the list and the drawn levels
 * stay in step after a refresh.
 */
package tai.mengzhu.circle.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.camerasm.cskwe.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import tai.mengzhu.circle.entity.FileModel;

public class FileAdapter extends BaseQuickAdapter<FileModel, BaseViewHolder> {


    /**
     * Stays null until setListener; until then row taps and long presses do nothing, and check
     * toggling is skipped.
     */
    private FileActionListener listener;

    private final ArrayList<FileModel> selectedFiles = new ArrayList<>();
    private boolean multiSelect = false;

    public interface FileActionListener {
        void onFileClick(FileModel item, int index);

        void onFileLongClick(FileModel item, int index);
    }

    public FileAdapter(List<FileModel> data) {
        super(R.layout.item_file, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, FileModel item) {
        helper.setText(R.id.tv_item_home_file_name, item.getFileName());
        helper.setText(R.id.tv_item_home_file_time, item.getTime());
        ImageView imageView = (ImageView) helper.getView(R.id.iv_item_home_file);
        // Flag 9 means the file is loaded as an image with centre crop and a placeholder colour;
        // any other flag shows the model's icon resource.
        if (item.getFlag() != 9) {
            imageView.setImageResource(item.getIcon());
        } else {
            Glide.with(getContext())
                    .load(item.getFile())
                    .placeholder(R.color.default_bg)
                    .apply(new RequestOptions().centerCrop())
                    .into(imageView);
        }

        TextView textView = (TextView) helper.getView(R.id.tv_item_home_file_des);
        // TextUtils.isEmpty treats null and "" alike, so the count line is hidden for both.
        if (TextUtils.isEmpty(item.getCount())) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(item.getCount());
        }

        // 复选框状态
        ImageView check = (ImageView) helper.getView(R.id.iv_item_home_file_check);
        check.setVisibility(View.VISIBLE);
        check.setImageLevel(selectedFiles.contains(item) ? 2 : 1); // 选中显示 level=2，否则 level=1

        // 点击事件
        helper.getView(R.id.ll_item_home_file).setOnClickListener(v -> onItemClick(item, v));
        helper.getView(R.id.iv_item_home_file_check).setOnClickListener(v -> onCheckClick(item, check, v));
        helper.getView(R.id.ll_item_home_file).setOnLongClickListener(v -> onItemLongClick(item, v));
    }

    private void onItemClick(FileModel item, View view) {
        if (listener != null) {
            // The index is looked up by value through getItemPosition.
            listener.onFileClick(item, getItemPosition(item));
        }
    }

    private boolean onItemLongClick(FileModel item, View view) {
        if (listener != null) {
            listener.onFileLongClick(item, getItemPosition(item));
        }
        // Returning false reports the long press as not consumed.
        return false;
    }

    private void onCheckClick(FileModel item, ImageView check, View view) {
        // With multiSelect set, a check tap replaces the whole selection with this one item and
        // then refreshes every row.
        if (multiSelect) {
            // 清空原有选中文件，只保留当前一项
            selectedFiles.clear();
            selectedFiles.add(item);
            notifyDataSetChanged();
        } else {
            // 切换当前项的选中状态
            if (listener != null) {
                // The new level is taken from the drawable's current level. For example, level 1
                // becomes 2 and the item is added, and a second tap goes back to 1 and removes it.
                int level = check.getDrawable().getLevel();
                level = level == 1 ? 2 : 1;
                check.setImageLevel(level);
                if (level == 2) {
                    selectedFiles.add(item);
                } else {
                    selectedFiles.remove(item);
                }
            }
        }
    }

    /**
     * Returns the live list; callers that change it change the selection.
     */
    public ArrayList<FileModel> getSelectedFiles() {
        return selectedFiles;
    }

    public void setListener(FileActionListener listener) {
        this.listener = listener;
    }

    public void clearSelection() {
        // Clears the selection and rebinds every row, so each check image goes back to level 1.
        selectedFiles.clear();
        notifyDataSetChanged(); // 更新 UI
    }

}
