package tai.mengzhu.circle.util;

import android.graphics.Bitmap;

import com.camerasm.cskwe.R;

import java.util.Arrays;
import java.util.List;

/**
 * Pictures handed between screens.
 */
public final class BitmapHolder {
    /** The picture being edited: the hub hands it to an editor, which hands its result back here. */
    public static Bitmap bitmap;

    /** The picture handed to PsSaveActivity. */
    public static Bitmap resultBitmap;

    /**
     * The stickers of one sticker set, 0 or 1: four each.
     */
    public static List<Integer> stickerList(int type) {
        return Arrays.asList(R.mipmap.sticker_1, R.mipmap.sticker_2, R.mipmap.sticker_3, R.mipmap.sticker_4,
                R.mipmap.sticker_5, R.mipmap.sticker_6, R.mipmap.sticker_7, R.mipmap.sticker_8).subList(type * 4, type * 4 + 4);
    }

    private BitmapHolder() {
    }
}
