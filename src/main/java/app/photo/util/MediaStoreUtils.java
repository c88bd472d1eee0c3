package app.photo.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

public final class MediaStoreUtils {
    private MediaStoreUtils() {
    }

    /**
     * Adds a saved file to the media store, so that galleries show it.
     */
    public static void addToMedia(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * Removes a file's entry from the media store.
     */
    public static void removeFromMedia(Context context, String path) {
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + "=?", new String[]{path});
    }
}
