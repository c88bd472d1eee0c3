package app.photo.result;

import java.util.ArrayList;
import java.util.List;

import app.photo.model.MediaData;

/**
 * What the picker returns: the picked files in pick order, or nothing when it was cancelled.
 */
public class PickResult {
    private final ArrayList<MediaData> items;

    public PickResult(List<MediaData> items) {
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
    }

    public boolean isSuccess() {
        return !items.isEmpty();
    }

    public ArrayList<MediaData> getItems() {
        return items;
    }

    /** The first picked file's path, or null. */
    public String getPath() {
        return items.isEmpty() ? null : items.get(0).getPath();
    }

    public ArrayList<String> getPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (MediaData item : items) {
            paths.add(item.getPath());
        }
        return paths;
    }
}
