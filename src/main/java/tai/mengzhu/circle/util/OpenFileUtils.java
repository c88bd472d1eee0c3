/*
 * Builds a content URI for a file through the app's FileProvider and fires an ACTION_VIEW intent
 * for it, using either a fixed MIME type or one guessed from the extension. Every public opener
 * funnels into open. open grants the viewer read access, checks that some activity resolves the
 * intent, and only then starts it. ShareUtils also uses uriFor.
 */
package tai.mengzhu.circle.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

/**
 * Opens a file with another app, by its kind; throws ActivityNotFoundException when none can.
 */
public final class OpenFileUtils {
    private OpenFileUtils() {
    }

    /**
     * The authority is the package name plus ".fileprovider", so a provider with that authority
     * must be declared. getUriForFile throws IllegalArgumentException for a file outside the
     * provider's configured paths.
     */
    public static Uri uriFor(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    private static void open(Context context, File file, String type) {
        // The read grant lets the chosen app read the content URI, and NEW_TASK lets a
        // non-Activity context start it.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uriFor(context, file), type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new ActivityNotFoundException("No app opens " + type);
        }
        context.startActivity(intent);
    }

    public static void openFlag2File(Context context, File file) {
        open(context, file, "text/plain");
    }

    public static void openFlag3File(Context context, File file) {
        open(context, file, "application/msword");
    }

    public static void openFlag4File(Context context, File file) {
        open(context, file, "application/vnd.ms-excel");
    }

    public static void openFlag5File(Context context, File file) {
        open(context, file, "application/vnd.ms-powerpoint");
    }

    public static void openFlag6File(Context context, File file) {
        open(context, file, "application/pdf");
    }

    public static void openFlag7File(Context context, File file) {
        open(context, file, "audio/*");
    }

    public static void openFlag8File(Context context, File file) {
        open(context, file, "video/*");
    }

    public static void openFlag9File(Context context, File file) {
        open(context, file, "image/*");
    }

    /** Any other file: the type from its extension, or any app that views files. */
    public static void openFile(Context context, File file) {
        String name = file.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        open(context, file, type == null ? "*/*" : type);
    }
}
