/*
 * Shows a grid of drawable resource ids and highlights the row at selectedIndex with a background
 * image. Taps only report the index to OnSelectListener. The selection changes only when the
 * caller calls setSelectedIndex and then refreshes the list, because neither step happens here.
 */
package tai.mengzhu.circle.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.camerasm.cskwe.R;

import java.util.List;

import tai.mengzhu.circle.listener.OnSelectListener;

public class ImageSelectAdapter extends RecyclerView.Adapter {
    /**
     * A null list counts as zero items, so getItemCount does not fail before data arrives.
     */
    private List<Integer> images;
    /**
     * Defaults to 0, so the first image is highlighted until the caller picks another.
     */
    private int selectedIndex;
    private OnSelectListener listener;

    public ImageSelectAdapter(List<Integer> images) {
        this.images = images;
    }


    private class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image;
        View background;

        ImageHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv);
            background = itemView.findViewById(R.id.layoutBg);
        }
    }

    private void dispatchSelect(int index, View v) {
        // Without a listener, taps are ignored.
        if (listener != null) {
            listener.onSelect(index);
        }
    }

    public void setSelectedIndex(int index) {
        // Only stores the index; nothing is redrawn until the caller notifies the adapter.
        this.selectedIndex = index;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return images != null ? images.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ImageHolder imageHolder = (ImageHolder) holder;
        imageHolder.image.setImageResource(images.get(position));

        if (selectedIndex == position) {
            // The selected row gets the highlight image and every other row a plain white
            // background, so a recycled holder loses an old highlight.
            imageHolder.background.setBackgroundResource(R.mipmap.hair_selected_icon);
        } else {
            imageHolder.background.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        // The lambda captures the position given at bind time.
        imageHolder.background.setOnClickListener(v -> dispatchSelect(position, v));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_img, parent, false));
    }
}
