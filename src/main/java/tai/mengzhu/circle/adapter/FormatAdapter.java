/*
 * Feeds a classic ListView or Spinner with a fixed list of format labels, each inflated from a
 * one-text-view layout. The strings are copied at construction.
 */
package tai.mengzhu.circle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.camerasm.cskwe.R;

import java.util.ArrayList;
import java.util.List;

public class FormatAdapter extends BaseAdapter {

    private final ArrayList<String> items = new ArrayList<>();
    private final Context context;

    public FormatAdapter(Context context, List<String> items) {
        this.context = context;
        this.items.clear();
        // The labels are copied, so later changes to the caller's list are not seen.
        this.items.addAll(items);
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since the labels carry no ids of their own.
        return position;
    }


    @Override
    public View getView(int position, View listItemView, ViewGroup parent) {
        TextView itemTextView;
        // A recycled row is reused as it is; a new one is inflated against the parent without
        // being attached to it.
        if (listItemView == null) {
            listItemView = LayoutInflater.from(context).inflate(R.layout.item_compress_format, parent, false);
        }
        itemTextView = listItemView.findViewById(R.id.tv_item);
        itemTextView.setText(getItem(position));
        return listItemView;
    }
}
