/*
 * Decodes, rotates, scales, merges and saves bitmaps. decodeSampledRotated reads only the bounds
 * first, picks a power-of-two sample size with calculateInSampleSize, decodes, then turns the
 * result upright by the EXIF angle from getExifRotation through rotateBitmap. rotateScaleAndSave
 * applies the same EXIF angle plus a uniform scale and writes to a given path. saveJpg and savePng
 * build an IMG_ name and go through saveBitmap2, which also passes the saved path to
 * MediaStoreUtils.addToMedia. Both writers return an empty string when the write fails.
 */
package app.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.View;

import app.photo.util.MediaStoreUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /**
     * Returns the largest power of two that still leaves each halved side at or above the request,
     * or 1 if the image already fits. Example: outHeight 3000 and outWidth 4000 with a 1000x1000
     * request give halves 1500 and 2000. At 1 both pass, so the size doubles to 2. At 2, 750 is
     * below 1000, so the result is 2 and the decode is 1500x2000.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;

        // 原始图像高度
        final int origHeight = options.outHeight;

        // 原始图像宽度
        final int origWidth = options.outWidth;

        //如果原始图像高 大于 需要的高度，或原始图像宽 大于 需要的宽度
        if (origHeight > reqHeight || origWidth > reqWidth) {

            // 原始高度的一半
            final int halfHeight = origHeight / 2;

            // 原始宽度的一半
            final int halfWidth = origWidth / 2;

            while ((halfHeight / sampleSize) >= reqHeight
                    && (halfWidth / sampleSize) >= reqWidth) {
                sampleSize *= 2;
            }
        }

        return sampleSize;
    }

    /**
     * 合并两张图片 (覆盖模式) - 前景图缩放到背景图大小
     *
     * @param bitmap       bg
     * @param bitmapBottom fg
     * @return merged bitmap
     */
    public static Bitmap mergeBitmaps(Bitmap bitmap, Bitmap bitmapBottom) {
        // A null background yields null, and a null overlay returns the background itself rather
        // than a new bitmap.
        if (bitmap == null) {
            return null;
        }
        if (bitmapBottom == null) {
            return bitmap;
        }

        int bgWidth = bitmap.getWidth();    //背景图片宽度
        int bgHeight = bitmap.getHeight();  //背景图片高度

        int fgWidth = bitmapBottom.getWidth();    //前景图片宽度
        int fgHeight = bitmapBottom.getHeight();  //前景图片高度

        //前景图片缩放到背景图片大小
        Matrix matrix = new Matrix();
        // The scale factors stretch the second bitmap to the first one's exact size, so its aspect
        // ratio is not kept; 540x960 onto 1080x1920 gives 2.0 on both axes.
        matrix.postScale((float) bgWidth / fgWidth, (float) bgHeight / fgHeight);
        Bitmap newBitmap = Bitmap.createBitmap(bitmapBottom, 0, 0, bitmapBottom.getWidth(), bitmapBottom.getHeight(), matrix, true);

        Bitmap result = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The first bitmap is drawn first and the scaled second bitmap on top of it, so opaque
        // pixels of the second cover the first.
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawBitmap(newBitmap, 0, 0, null);
        canvas.save();
        canvas.restore();
        return result;
    }

    public static String rotateScaleAndSave(String path, float scale_value, Bitmap.CompressFormat compressFormat, int quality, String output_path) {
        Bitmap source = BitmapFactory.decodeFile(path);
        Matrix matrix = new Matrix();
        // The EXIF rotation is applied before the scale, so the output is upright and scale_value
        // times the source size. For example, 0.5 turns a 4000x3000 photo tagged 90 degrees into
        // 1500x2000.
        matrix.postRotate(getExifRotation(path));
        matrix.postScale(scale_value, scale_value);
        Bitmap scaleBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        scaleBitmap.compress(compressFormat, quality, stream);
        try (FileOutputStream fos = new FileOutputStream(new File(output_path))) {
            fos.write(stream.toByteArray());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // An empty path tells the caller that writing failed.
            return "";
        }

        return output_path;
    }

    public static String generateJpgName() {
        return "IMG_" + NameUtils.uniqueSuffix() + ".jpg";
    }

    public static String generatePngName() {
        return "IMG_" + NameUtils.uniqueSuffix() + ".png";
    }

    public static Bitmap decodeSampledRotated(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options localOptions = new BitmapFactory.Options();
        // In the first pass, with inJustDecodeBounds set, decodeFile fills only outWidth and
        // outHeight and allocates no pixels; calculateInSampleSize then reads them.
        localOptions.inJustDecodeBounds = true;
        localOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(path, localOptions);
        localOptions.inSampleSize = calculateInSampleSize(localOptions, reqWidth, reqHeight);
        // The second pass decodes the real pixels at the chosen sample size, and the flag must be
        // cleared first or no bitmap is returned.
        localOptions.inJustDecodeBounds = false;
        Bitmap sampledBitmap = BitmapFactory.decodeFile(path, localOptions);
        int rotated = getExifRotation(path);
        if (rotated > 0) {
            sampledBitmap = rotateBitmap(rotated, sampledBitmap);
        }
        return sampledBitmap;
    }

    public static Bitmap captureView(View v) {
        // The bitmap takes the view's current size, so the view must already be laid out, since
        // Bitmap.createBitmap rejects a zero width or height.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * Maps the EXIF orientation tag to a clockwise angle of 0, 90, 180 or 270. Mirrored
     * orientations, a missing tag and an IOException all give 0.
     */
    public static int getExifRotation(String path) {
        int exifRotation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    exifRotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    exifRotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    exifRotation = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return exifRotation;
    }

    /**
     * Returns the rotated copy and recycles the input, so callers should keep only the returned
     * bitmap. If createBitmap throws or hands back the same instance, the input is returned
     * unrecycled.
     */
    private static Bitmap rotateBitmap(int rotated, Bitmap sampledBitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotated);
        Bitmap rotatedBitmap = null;
        try {
            rotatedBitmap = Bitmap.createBitmap(sampledBitmap, 0, 0, sampledBitmap.getWidth(), sampledBitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rotatedBitmap == null) {
            rotatedBitmap = sampledBitmap;
        }
        if (sampledBitmap != rotatedBitmap) {
            sampledBitmap.recycle();
        }
        return rotatedBitmap;
    }

    public static String saveBitmap2(Context context, Bitmap paramBitmap,
                                     Bitmap.CompressFormat compressFormat, String dir,
                                     String fileName, int quality) {
        File file = new File(dir, fileName);
        try (FileOutputStream localFileOutputStream = new FileOutputStream(file)) {
            paramBitmap.compress(compressFormat, quality, localFileOutputStream);
            localFileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed save returns an empty path and adds nothing to the media store.
            return "";
        }

        String target = file.getAbsolutePath();
        MediaStoreUtils.addToMedia(context, target);
        System.out.println("saveBitmap(context, bitmap, format, fileName, quality): " + target);
        return target;
    }

    public static String saveJpg(Context context, Bitmap paramBitmap, String dir) {
        // Quality 100 is the highest JPEG setting, and the PNG encoder is lossless and ignores the
        // value.
        return saveBitmap2(context, paramBitmap, Bitmap.CompressFormat.JPEG, dir, generateJpgName(), 100);
    }

    public static String savePng(Context context, Bitmap paramBitmap, String dir) {
        return saveBitmap2(context, paramBitmap, Bitmap.CompressFormat.PNG, dir, generatePngName(), 100);
    }
}
