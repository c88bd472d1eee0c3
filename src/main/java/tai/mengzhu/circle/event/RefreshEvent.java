package tai.mengzhu.circle.event;

/**
 * Posted when the stored notes changed.
 */
public class RefreshEvent {
}
