package j9;

/** Bus event about a course (103: the current course changed). */
public class CourseEvent {

    public final int courseId;
    public final int type;

    public CourseEvent(int courseId, int type) {
        this.courseId = courseId;
        this.type = type;
    }
}
