package tai.mengzhu.circle.listener;

/**
 * Told which image of a selection list was tapped.
 */
public interface OnSelectListener {
    void onSelect(int index);
}
