/*
 * Binds each MediaData row of a picker grid and turns taps into changes of the shared selected
 * list. convert fills the thumbnail or audio icon, the title and the info line. It shows either a
 * numbered badge or a checkbox depending on number mode, and wires clicks according to preview
 * mode. With preview on, tapping the item goes to the listener and only the badge or checkbox area
 * toggles selection; with preview off, tapping the item toggles it. All three toggle handlers
 * follow one rule: removing renumbers later rows, adding is allowed under getMaxCount(), and a
 * limit of 1 swaps the old choice.
 */
package app.photo.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

import app.photo.ColorResIds;
import app.photo.ImageResIds;
import app.photo.LayoutResIds;
import app.photo.ViewIds;
import app.photo.model.MediaData;
import app.photo.model.PickerParameter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 单个相册列表的 Adapter
 */
public final class ImageGridAdapter extends BaseImageSelectAdapter {
    /**
     * One formatter per adapter renders the date as year.month.day, with getDate() read as epoch
     * milliseconds by the Date constructor.
     */
    private final SimpleDateFormat dateFormat;

    public ImageGridAdapter(PickerParameter myParam, ItemSelectListener myListener) {
        super(myParam, myListener, LayoutResIds.layoutItemRes);
        this.dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaData data) {
        final QMUIRadiusImageView2 imageView = (QMUIRadiusImageView2) holder.getView(ViewIds.imageView);

        // Audio items are not loaded through Glide. They are tinted only when the icon colour
        // differs from the default.
        if (data.getType() == MediaData.TYPE_AUDIO) {
            if (getParameter().getIconColor() != ColorResIds.defaultIconColor) {
                imageView.setColorFilter(ContextCompat.getColor(getContext(), getParameter().getIconColor()));
            }
        } else {
            // A recycled row may still carry an audio item's tint.
            imageView.clearColorFilter();
            Glide.with(getContext()).load(data.getPath()).into(imageView);
        }

        //首行
        holder.setText(ViewIds.textTitle, data.getName());

        StringBuffer info = new StringBuffer();
        // Videos and audio show a duration; other types show width x height.
        if (data.getType() == MediaData.TYPE_VIDEO || data.getType() == MediaData.TYPE_AUDIO) {
            info.append(data.getDuration());
        } else {
            // For example, a 1080x1920 image yields 1080x1920, two tabs, the formatted date, two
            // tabs, then getSize() as returned.
            info.append(data.getWidth())
                    .append("x")
                    .append(data.getHeight());
        }

        //末行(尺寸 时间 大小)
        info.append("\t\t").append(dateFormat.format(new Date(data.getDate()))).append("\t\t").append(data.getSize());
        holder.setText(ViewIds.textInfo, info.toString());

        final ConstraintLayout itemLayout = (ConstraintLayout) holder.getView(ViewIds.itemLayout);
        final CheckBox checkBox = (CheckBox) holder.getView(ViewIds.checkBox);
        final View checkBoxClickArea = holder.getView(ViewIds.checkBoxArea);
        final TextView textViewNumOval = (TextView) holder.getView(ViewIds.textNumOval);

        // 类型 3 时显示的状态图标
        ImageView typeIcon = (ImageView) holder.getView(ViewIds.typeIcon);

        // 深色模式：文字、复选框改为白色，修改了数字的样式
        if (getParameter().isDarkMode()) {
            holder.setTextColor(ViewIds.textTitle, Color.WHITE);
            // 修改复选框颜色
            checkBox.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
            textViewNumOval.setBackgroundResource(ImageResIds.drawableSelectedRes);
        }

        // 默认处理
        checkBox.setVisibility(View.GONE);
        checkBoxClickArea.setVisibility(View.GONE);
        checkBox.setChecked(getSelected().contains(data));
        textViewNumOval.setVisibility(View.GONE);
        // The badge number is the item's 1-based place in selection order: with [A, B, C]
        // selected, B shows 2, while an unselected item shows an empty, unselected badge.
        int num = getSelected().indexOf(data);
        textViewNumOval.setText(num < 0 ? "" : String.valueOf(num + 1));
        textViewNumOval.setSelected(num >= 0);

        // For audio rows the icon follows the position set through setSelectedIndex, which
        // refreshes the old and new rows so only one shows as checked.
        if (data.getType() == MediaData.TYPE_AUDIO) {
            typeIcon.setVisibility(View.VISIBLE);
            // The audio icon shows as checked only when getSelectedPos() equals getItemPosition(data).
            typeIcon.setImageResource(getSelectedPos() == getItemPosition(data) ? ImageResIds.drawableCheckedRes : ImageResIds.drawableUncheckedRes);
        } else {
            typeIcon.setVisibility(View.GONE);
        }

        if (getParameter().isPreviewEnabled()) {
            //点击事件：点击图片交给监听器处理；点击角标或复选框区域选中/移除；
            itemLayout.setOnClickListener(v -> onImageClick(ImageGridAdapter.this, imageView, data, v));
            if (getParameter().isNumberMode()) {
                //可以选数字的模式，使用数字角标提示选中状态
                textViewNumOval.setVisibility(View.VISIBLE);
                textViewNumOval.setOnClickListener(v -> onNumClick(ImageGridAdapter.this, data, textViewNumOval, v));
            } else {
                //否则使用复选框提示选中状态
                checkBox.setVisibility(View.VISIBLE);
                checkBoxClickArea.setVisibility(View.VISIBLE);
                checkBoxClickArea.setOnClickListener(v -> onCheckClick(ImageGridAdapter.this, data, checkBox, v));
            }
        } else {
            //点击事件：只有点击图片才会触发，加入到已选(或移除)；
            if (getParameter().isNumberMode()) {
                textViewNumOval.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.VISIBLE);
            }
            // Without preview, one handler updates both the checkbox and the badge, since either
            // may be the visible one.
            itemLayout.setOnClickListener(v -> onCheckNumClick(ImageGridAdapter.this, data, checkBox, textViewNumOval, v));
        }
    }

    private static void onImageClick(ImageGridAdapter adapter, QMUIRadiusImageView2 imageView, MediaData data, final View v) {
        // The listener receives the image view, not the clicked layout, as its view argument.
        adapter.getListener().onItemClick(imageView, data);
    }

    private static void onNumClick(ImageGridAdapter adapter, MediaData data, TextView textViewNumOval, final View v) {
        // After removing at idx, every later item has moved down one place, so its row is rebound
        // to show its new number. For example, removing A from [A, B, C] refreshes B and C to 1
        // and 2. This row itself is updated directly rather than through a refresh.
        if (adapter.getSelected().contains(data)) {
            int idx = adapter.getSelected().indexOf(data);
            adapter.getSelected().remove(idx);

            // 大于原来选中图片的需要实时更新序号
            for (int i = idx, size = adapter.getSelected().size(); i < size; i++) {
                adapter.notifyItemChanged(adapter.getItemPosition(adapter.getSelected().get(i)));
            }

            textViewNumOval.setText("");
            textViewNumOval.setSelected(false);
        } else {
            // Below the limit the item is appended, so its number is the new list size. At a limit
            // of 1 the earlier choice is replaced and its row refreshed; at any other full limit,
            // including 0, nothing changes and the listener is told.
            if (adapter.getSelected().size() < adapter.getParameter().getMaxCount()) {
                adapter.getSelected().add(data);
            } else if (adapter.getParameter().getMaxCount() == 1) {
                // An empty list passes the size check above, so here the list holds at least one
                // item and get(0) exists.
                int oldIdx = adapter.getItemPosition(adapter.getSelected().get(0));
                adapter.getSelected().clear();
                adapter.getSelected().add(data);

                // 刷新选中的上一个图片
                adapter.notifyItemChanged(oldIdx);
            } else {
                adapter.getListener().onLimitExceeded();
                return;
            }

            // Only the tapped row's badge is set here; in the limit-1 case the previous choice is
            // redrawn by the refresh above.
            textViewNumOval.setText(String.valueOf(adapter.getSelected().size()));
            textViewNumOval.setSelected(true);
        }
    }

    private static void onCheckClick(ImageGridAdapter adapter, MediaData data, CheckBox checkBox, final View v) {
        // Uses the same removal and add rules as onNumClick, but only the checkbox is updated, and
        // the loop still rebinds later rows.
        final boolean isSelected = adapter.getSelected().contains(data);
        if (isSelected) {
            int idx = adapter.getSelected().indexOf(data);
            adapter.getSelected().remove(idx);

            // 大于原来选中图片的需要实时更新序号
            for (int i = idx, size = adapter.getSelected().size(); i < size; i++) {
                adapter.notifyItemChanged(adapter.getItemPosition(adapter.getSelected().get(i)));
            }

            checkBox.setChecked(false);
        } else {
            if (adapter.getSelected().size() < adapter.getParameter().getMaxCount()) {
                adapter.getSelected().add(data);
            } else if (adapter.getParameter().getMaxCount() == 1) {
                int oldIdx = adapter.getItemPosition(adapter.getSelected().get(0));
                adapter.getSelected().clear();
                adapter.getSelected().add(data);

                // 刷新选中的上一个图片
                adapter.notifyItemChanged(oldIdx);
            } else {
                adapter.getListener().onLimitExceeded();
                return;
            }

            checkBox.setChecked(true);
        }
    }

    private static void onCheckNumClick(ImageGridAdapter adapter, MediaData data, CheckBox checkBox, TextView textViewNumOval, final View v) {
        // Used in both modes when preview is off, so each outcome sets the checkbox and the badge
        // together; after an append the badge again equals the list size.
        if (adapter.getSelected().contains(data)) {
            int idx = adapter.getSelected().indexOf(data);
            adapter.getSelected().remove(idx);

            // 大于原来选中图片的需要实时更新序号
            for (int i = idx, size = adapter.getSelected().size(); i < size; i++) {
                adapter.notifyItemChanged(adapter.getItemPosition(adapter.getSelected().get(i)));
            }

            checkBox.setChecked(false);
            textViewNumOval.setText("");
            textViewNumOval.setSelected(false);
        } else {
            if (adapter.getSelected().size() < adapter.getParameter().getMaxCount()) {
                adapter.getSelected().add(data);
            } else if (adapter.getParameter().getMaxCount() == 1) {
                int oldIdx = adapter.getItemPosition(adapter.getSelected().get(0));
                adapter.getSelected().clear();
                adapter.getSelected().add(data);

                // 刷新选中的上一个图片
                adapter.notifyItemChanged(oldIdx);
            } else {
                // Returning here leaves both indicators unchanged, because the item was not added.
                adapter.getListener().onLimitExceeded();
                return;
            }

            checkBox.setChecked(true);
            textViewNumOval.setText(String.valueOf(adapter.getSelected().size()));
            textViewNumOval.setSelected(true);
        }
    }
}
