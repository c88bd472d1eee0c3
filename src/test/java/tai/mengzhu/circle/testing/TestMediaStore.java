/*
 * Keeps a static in-memory table of media rows that the screens under test read through the
 * MediaStore authority. install clears the table and registers the provider. addImage and addVideo
 * write a real file and append a row with a rising date-added value. query returns matching rows
 * last-added first, and delete removes rows by path. The table is static, so install must run
 * before each test's adds, or rows from earlier tests remain.
 */
package tai.mengzhu.circle.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A test provider standing in for the device's MediaStore: the files a test puts in it, listed
 * newest first; delete by path.
 */
public class TestMediaStore extends ContentProvider {
    /**
     * Each row is path, name, width, height, date added, size, duration in ms, then the kind,
     * "images" or "video", matched against the query URI.
     */
    private static final List<Object[]> rows = new ArrayList<>();
    /**
     * Starts at 1000 and rises by one per added file, so each later file gets a larger date-added
     * value.
     */
    private static long clock = 1_000;

    public static void install() {
        rows.clear();
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Writes a solid-colour PNG of the given size into dir and lists it as a picture. */
    public static File addImage(File dir, String name, int width, int height, int color) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Pictures store duration 0, their real size on disk and the kind "images".
        rows.add(new Object[]{file.getAbsolutePath(), name, width, height, clock++, file.length(), 0L, "images"});
        return file;
    }

    /** Lists a video file of the given length. */
    public static File addVideo(File dir, String name, long durationMs) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 2048 zero bytes give every video a size of 2048; width and height are fixed at
            // 320x240.
            out.write(new byte[2048]);
        }
        rows.add(new Object[]{file.getAbsolutePath(), name, 320, 240, clock++, file.length(), durationMs, "video"});
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = rows.size() - 1; i >= 0; i--) {
            Object[] row = rows.get(i);
            if (!uri.getPathSegments().contains((String) row[7])) continue;
            Object[] values = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                values[c] = column(row, projection[c]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /**
     * Maps a projection column name to its row slot; a column not handled here comes back as null
     * rather than failing.
     */
    private static Object column(Object[] row, String name) {
        switch (name) {
            case MediaStore.MediaColumns.DATA: return row[0];
            case MediaStore.MediaColumns.DISPLAY_NAME: return row[1];
            case MediaStore.MediaColumns.WIDTH: return row[2];
            case MediaStore.MediaColumns.HEIGHT: return row[3];
            case MediaStore.MediaColumns.DATE_ADDED: return row[4];
            case MediaStore.MediaColumns.SIZE: return row[5];
            case MediaStore.Video.VideoColumns.DURATION: return row[6];
            default: return null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int before = rows.size();
        rows.removeIf(row -> row[0].equals(args[0]));
        return before - rows.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Inserts, updates and type lookups do nothing here; rows enter only through addImage and
     * addVideo.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
