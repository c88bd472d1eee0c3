package tai.mengzhu.circle.adapter;

/**
 * What AlbumAdapter tells its screen.
 */
public interface AlbumListener {
    /** A tile was tapped outside selection (position 0 is the add tile). */
    void onItemClick(int position);

    /** The number of selected pictures changed. */
    void onSelectedCountChanged(int count);
}
