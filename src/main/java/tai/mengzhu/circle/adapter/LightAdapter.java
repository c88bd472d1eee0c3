/*
 * Lists four fixed light effects, each pairing a list icon with a larger overlay picture, and
 * marks the selected one by swapping its cell background.
 */
package tai.mengzhu.circle.adapter;

import com.camerasm.cskwe.R;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.Arrays;

/**
 * The light effects, each with a small picture for the list and a big one laid over the photo.
 * Nothing is selected at first.
 */
public final class LightAdapter extends SelectableAdapter<LightAdapter.Light, BaseViewHolder> {

    public static final class Light {
        private final int icon;
        private final int bigIcon;

        Light(int icon, int bigIcon) {
            this.icon = icon;
            this.bigIcon = bigIcon;
        }

        public int getIcon() {
            return icon;
        }

        public int getBigIcon() {
            return bigIcon;
        }
    }

    public LightAdapter() {
        super(R.layout.item_light, Arrays.asList(
                new Light(R.mipmap.ic_light1, R.mipmap.ic_light1_big),
                new Light(R.mipmap.ic_light2, R.mipmap.ic_light2_big),
                new Light(R.mipmap.ic_light3, R.mipmap.ic_light3_big),
                new Light(R.mipmap.ic_light4, R.mipmap.ic_light4_big)));
        // -1 matches no item's position, so every cell draws the plain background until a
        // selection is made.
        selectedPosition = -1;
    }

    @Override
    protected void convert(BaseViewHolder holder, Light item) {
        holder.setImageResource(R.id.iv_item, item.getIcon());
        // The position is found by looking the item up in the list. Light keeps the default
        // identity equality, so each of the four instances maps to its own index.
        holder.setBackgroundResource(R.id.fl_item, getItemPosition(item) == selectedPosition
                ? R.mipmap.ic_filter_item_bg1 : R.mipmap.ic_filter_item_bg);
    }
}
