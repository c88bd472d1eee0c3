/*
 * Holds one file-manager row: the file, display strings set by callers, and a type flag with its
 * icon. setFlagAndIcon needs the file set first and derives the flag and icon from the extension.
 * It never yields 0, so folders get their flag through setFlag.
 */
package tai.mengzhu.circle.entity;

import com.camerasm.cskwe.R;

import java.io.File;
import java.util.Locale;

/**
 * One row of the file manager. flag: 0 a folder, 1 an archive, 2 text, 3 a document, 4 a sheet,
 * 5 slides, 6 a PDF, 7 sound, 8 video, 9 a picture, 10 anything else.
 */
public class FileModel {
    private File file;
    private String fileName;
    private String folderPath;
    private String time;
    private int flag;
    private int icon;
    private String count;

    /**
     * Sets flag and icon from the file name's extension.
     */
    public void setFlagAndIcon() {
        String name = file.getName();
        // lastIndexOf gives 0 for a name like ".txt", so it still reads as text, and -1 when the
        // name has no dot.
        int dot = name.lastIndexOf('.');
        // The text after the last dot, in lower case: "Photo.JPG" gives "jpg" and "a.tar.gz" gives
        // "gz". A name with no dot, or one ending in a dot, gives "" and falls through to 10.
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        // matches must cover the whole extension, so "zipx" is not an archive, and the first
        // branch that matches wins.
        if (ext.matches("zip|rar|7z|tar|gz")) {
            flag = 1;
            icon = R.mipmap.ic_file_zip;
        } else if (ext.matches("txt|log|xml|json|csv|md")) {
            flag = 2;
            icon = R.mipmap.ic_file_txt;
        } else if (ext.matches("doc|docx|wps")) {
            flag = 3;
            icon = R.mipmap.ic_file_doc;
        } else if (ext.matches("xls|xlsx")) {
            flag = 4;
            icon = R.mipmap.ic_file_xls;
        } else if (ext.matches("ppt|pptx")) {
            flag = 5;
            icon = R.mipmap.ic_file_ppt;
        } else if (ext.equals("pdf")) {
            flag = 6;
            icon = R.mipmap.ic_file_pdf;
        } else if (ext.matches("mp3|wav|aac|flac|ogg|m4a|amr")) {
            flag = 7;
            icon = R.mipmap.ic_file_audio;
        } else if (ext.matches("mp4|3gp|mkv|avi|mov|webm")) {
            flag = 8;
            icon = R.mipmap.ic_file_video;
        } else if (ext.matches("jpg|jpeg|png|gif|bmp|webp")) {
            flag = 9;
            icon = R.mipmap.ic_file_image;
        } else {
            flag = 10;
            icon = R.mipmap.ic_file_other;
        }
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
