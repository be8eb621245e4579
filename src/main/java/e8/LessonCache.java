package e8;

/**
 * Lesson data kept in memory between screens (see WordCache).
 */
public class LessonCache extends WordCache {
}
