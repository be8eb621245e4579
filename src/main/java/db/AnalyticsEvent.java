package db;

/** Bus event asking the dashboard to act on a flag (open a screen, show a warning...), with an optional value and time. */
public class AnalyticsEvent {

    public final int flag;
    public final int value;
    public final long time;

    public AnalyticsEvent(int flag) {
        this(flag, 0, 0L);
    }

    public AnalyticsEvent(int flag, int value) {
        this(flag, value, 0L);
    }

    public AnalyticsEvent(int flag, int value, long time) {
        this.flag = flag;
        this.value = value;
        this.time = time;
    }

    public int getFlag() {
        return flag;
    }

    public int getValue() {
        return value;
    }

    public long getTime() {
        return time;
    }
}
