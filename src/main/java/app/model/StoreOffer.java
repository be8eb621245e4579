package app.model;

/**
 * A course subscribed or offered for points (type 4), or a subscription from another store or a
 * promo code, as the store lists it: its status and display state (5 offered, 6 active with an
 * unsubscribe action, 7 ended with a resubscribe action), the course, its title, a description,
 * a date text and the points it costs.
 */
public class StoreOffer {
    public final int type, status, state, languageId, points;
    public final String title, description, dateText;

    public StoreOffer(int type, int status, int state, int languageId, String title, String description, String dateText, int points) {
        this.type = type;
        this.status = status;
        this.state = state;
        this.languageId = languageId;
        this.title = title;
        this.description = description;
        this.dateText = dateText;
        this.points = points;
    }

    public int getType() { return type; }

    public int getStatus() { return status; }

    public int getState() { return state; }

    public int getLanguageId() { return languageId; }

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    public String getDateText() { return dateText; }

    public int getPoints() { return points; }
}
