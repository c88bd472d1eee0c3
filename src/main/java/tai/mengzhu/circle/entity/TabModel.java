package tai.mengzhu.circle.entity;

import com.camerasm.cskwe.R;

import java.util.Arrays;
import java.util.List;

/**
 * A kind of shot, by the icon of its shoot button.
 */
public class TabModel {
    private final int img;

    public TabModel(int img) {
        this.img = img;
    }

    public int getImg() {
        return img;
    }

    public static List<TabModel> getData() {
        return Arrays.asList(new TabModel(R.mipmap.ic_camera_shoot), new TabModel(R.mipmap.ic_camera_shoot_beauty),
                new TabModel(R.mipmap.ic_camera_shoot_filter));
    }
}
