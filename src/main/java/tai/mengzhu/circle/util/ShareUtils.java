/*
 * Turns file paths into FileProvider content URIs and hands them to the system chooser under a
 * title, with the MIME type fixed by each entry point.
 */
package tai.mengzhu.circle.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shares files with other apps.
 */
public final class ShareUtils {
    private ShareUtils() {
    }

    public static void shareImage(Context context, String path) {
        share(context, Collections.singletonList(path), "image/*", "分享图片");
    }

    public static void shareImages(Context context, List<String> paths, String title) {
        share(context, paths, "image/*", title);
    }

    public static void shareFiles(Context context, List<String> paths) {
        share(context, paths, "*/*", "分享文件");
    }

    private static void share(Context context, List<String> paths, String type, String title) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(OpenFileUtils.uriFor(context, new File(path)));
        }
        Intent send;
        // Exactly one path goes out as ACTION_SEND with a single stream. Any other count,
        // including an empty list, goes out as ACTION_SEND_MULTIPLE with a list.
        if (uris.size() == 1) {
            send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            send = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // The read grant on the inner intent lets the receiving app open the content URIs.
        send.setType(type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, title);
        // Only a non-Activity context needs NEW_TASK to start the chooser.
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
