package tai.mengzhu.circle.entity.event;

/**
 * Posted to close the file manager.
 */
public class Acfinish {
}
