package tai.mengzhu.circle.util;

import java.io.File;

public final class FormatUtils {
    private FormatUtils() {
    }

    /**
     * Deletes a folder with everything in it.
     */
    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() ? !deleteDirectory(file.getAbsolutePath()) : !file.delete()) return false;
            }
        }
        return dir.delete();
    }
}
