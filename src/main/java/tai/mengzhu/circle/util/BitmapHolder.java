package tai.mengzhu.circle.util;

import android.graphics.Bitmap;

/**
 * Pictures handed between screens.
 */
public final class BitmapHolder {
    /** The picture being edited: the hub hands it to an editor, which hands its result back here. */
    public static Bitmap bitmap;

    /** The picture handed to PsSaveActivity. */
    public static Bitmap resultBitmap;

    private BitmapHolder() {
    }
}
