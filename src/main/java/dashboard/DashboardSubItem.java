package dashboard;

import java.io.Serializable;

/**
 * A subtopic of the course dashboard and how far its words are learned.
 */
public class DashboardSubItem implements Serializable {
    public final int id;
    public final String title;
    public final Progress progress;

    public DashboardSubItem(int id, String title, Progress progress) {
        this.id = id;
        this.title = title;
        this.progress = progress;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Progress getProgress() {
        return progress;
    }

    /**
     * Shares of the subtopic's words learned once and reviewed (learned more than once); the
     * subtopic is finished when they add up to 1.
     */
    public static class Progress implements Serializable {
        public final float learned;
        public final float reviewed;

        public Progress(float learned, float reviewed) {
            this.learned = learned;
            this.reviewed = reviewed;
        }

        public float getLearned() {
            return learned;
        }

        public float getReviewed() {
            return reviewed;
        }
    }
}
