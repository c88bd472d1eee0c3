/*
 * Shows a fixed row of four cut-out modes and keeps the index of the selected one. Binding colours
 * each row by comparing its position with that index, and a tap sets the index, rebinds all rows
 * and then tells the listener which mode was picked.
 */
package lib.matting.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.camerasm.cskwe.R;

import java.util.Arrays;
import java.util.List;

import lib.matting.ui.model.MattingMode;

/**
 * The row of cut-out modes; the selected one is drawn in the select colour.
 */
public class MattingAdapter extends RecyclerView.Adapter<MattingAdapter.Holder> {
    public interface OnModeSelectedListener {
        void onModeSelected(MattingMode mode);
    }

    /**
     * A fixed list, so getItemCount is always 4 and positions 0 to 3 map to these entries.
     */
    private final List<MattingMode> modes = Arrays.asList(new MattingMode(-1, "圈选"),
            new MattingMode(20, "细笔"), new MattingMode(50, "粗笔"), new MattingMode(-2, "擦除"));
    /**
     * Starts at -1, so no row is drawn as selected until a tap or a setSelection call.
     */
    private int selection = -1;
    /**
     * Both colours stay 0, a fully transparent colour, until their setters run, so they should be
     * set before the list is shown.
     */
    private int selectColor;
    private int defaultColor;
    private OnModeSelectedListener listener;

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(TextView name) {
            super(name);
            this.name = name;
        }
    }

    public void setSelectColor(int color) {
        selectColor = color;
    }

    public void setDefaultColor(int color) {
        defaultColor = color;
    }

    public void setOnModeSelectedListener(OnModeSelectedListener listener) {
        this.listener = listener;
    }

    /** Selects a mode by position; -1 clears the selection. */
    public void setSelection(int position) {
        selection = position;
        // Rebinds every row so the previously selected row goes back to the default colour.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_matting_mode, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.name.setText(modes.get(position).getName());
        holder.name.setTextColor(position == selection ? selectColor : defaultColor);
        holder.name.setOnClickListener(v -> {
            // The position is read at tap time, since the one passed to onBindViewHolder can be
            // out of date after changes.
            int at = holder.getBindingAdapterPosition();
            setSelection(at);
            // The listener runs after the selection is updated, so it sees the new state.
            if (listener != null) listener.onModeSelected(modes.get(at));
        });
    }

    @Override
    public int getItemCount() {
        return modes.size();
    }
}
