package lib.matting.ui.model;

/**
 * One cut-out mode: -2 takes marks away, -1 marks an outline that is filled, 0 and above mark
 * with a brush of that size.
 */
public class MattingMode {
    private final int type;
    private final String name;

    public MattingMode(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
