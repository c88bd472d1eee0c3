package tai.mengzhu.circle.entity;

/**
 * Posted when a new picture was saved.
 */
public class RefreshWorkEvent {
}
