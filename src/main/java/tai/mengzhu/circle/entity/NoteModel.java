package tai.mengzhu.circle.entity;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/**
 * A stored diary note: a title, a body and one picture.
 */
public class NoteModel extends LitePalSupport implements Serializable {
    private long id;
    public String title;
    public String body;
    public String image;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getImage() {
        return image;
    }
}
