package app.photo.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * One media file on the device: a picture, a video or a sound. Two are equal when their paths are.
 */
public class MediaData implements Serializable {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;

    private final int type;
    private final String path;
    private final String name;
    private final long duration;
    private final int width;
    private final int height;
    private final long date;
    private final long size;

    public MediaData(int type, String path, String name, long duration, int width, int height, long date, long size) {
        this.type = type;
        this.path = path;
        this.name = name;
        this.duration = duration;
        this.width = width;
        this.height = height;
        this.date = date;
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    /** Length of a video or sound, in milliseconds. */
    public long getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** When it was added, in milliseconds. */
    public long getDate() {
        return date;
    }

    /** Size in bytes. */
    public long getSize() {
        return size;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaData && Objects.equals(path, ((MediaData) o).path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }
}
