package levels;

/**
 * The level the user has reached in one app (2 words, 3 phrases) of a course.
 */
public class LevelInfo {
    public final int appId;
    public final int courseId;
    public final int level;

    public LevelInfo(int appId, int courseId, int level) {
        this.appId = appId;
        this.courseId = courseId;
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
