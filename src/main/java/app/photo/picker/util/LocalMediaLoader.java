/*
 * Queries the MediaStore on a new background thread, merges the picture and video rows, sorts them
 * by date added with newest first, and posts the list to the UI thread. The callback is skipped
 * when the activity has been destroyed by then. query maps each cursor row to a MediaData by
 * column position, so the projection order and the index reads must change together.
 */
package app.photo.picker.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

import app.photo.model.MediaData;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Lists the device's pictures or videos from the MediaStore, newest first, off the main thread;
 * the list comes back on the main thread.
 */
public final class LocalMediaLoader {
    private LocalMediaLoader() {
    }

    public static void loadImages(Activity activity, Function1<ArrayList<MediaData>, Unit> callback) {
        load(activity, true, false, callback);
    }

    public static void loadVideos(Activity activity, Function1<ArrayList<MediaData>, Unit> callback) {
        load(activity, false, true, callback);
    }

    /** Pictures and videos together, newest first. */
    public static void loadAll(Activity activity, Function1<ArrayList<MediaData>, Unit> callback) {
        load(activity, true, true, callback);
    }

    private static void load(Activity activity, boolean images, boolean videos, Function1<ArrayList<MediaData>, Unit> callback) {
        // Each call starts its own thread, and nothing cancels it; a second call simply delivers a
        // second list.
        new Thread(() -> {
            ArrayList<MediaData> list = new ArrayList<>();
            if (images) list.addAll(query(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaData.TYPE_IMAGE));
            if (videos) list.addAll(query(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaData.TYPE_VIDEO));
            // Each query is already newest first, but pictures and videos have to be interleaved,
            // so the merged list is sorted again.
            list.sort((a, b) -> Long.compare(b.getDate(), a.getDate()));
            activity.runOnUiThread(() -> {
                // Guards against delivering to a screen that closed while the query ran.
                if (!activity.isDestroyed()) callback.invoke(list);
            });
        }, "LocalMediaLoader").start();
    }

    private static ArrayList<MediaData> query(Activity activity, Uri uri, int type) {
        // The seventh column is the duration for videos and SIZE again otherwise, so there are
        // always seven columns and index 6 is read only for videos.
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
                MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.SIZE,
                type == MediaData.TYPE_VIDEO ? MediaStore.Video.VideoColumns.DURATION : MediaStore.MediaColumns.SIZE};
        ArrayList<MediaData> list = new ArrayList<>();
        try (Cursor cursor = activity.getContentResolver().query(uri, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            // A null cursor gives an empty list rather than an exception.
            while (cursor != null && cursor.moveToNext()) {
                // DATE_ADDED is in seconds, so it is multiplied by 1000 to match MediaData's
                // milliseconds, for example 1500 becomes 1500000.
                list.add(new MediaData(type, cursor.getString(0), cursor.getString(1),
                        type == MediaData.TYPE_VIDEO ? cursor.getLong(6) : 0,
                        cursor.getInt(2), cursor.getInt(3), cursor.getLong(4) * 1000, cursor.getLong(5)));
            }
        }
        return list;
    }
}
