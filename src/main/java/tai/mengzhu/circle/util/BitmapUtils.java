package tai.mengzhu.circle.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class BitmapUtils {
    private BitmapUtils() {
    }

    /**
     * A new bitmap, turned by degrees (clockwise for positive values).
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
