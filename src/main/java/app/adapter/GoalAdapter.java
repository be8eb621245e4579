/*
 * Reuses OptionAdapter's binding and click path with the goal layout and adds a background
 * highlight. Every item must be a GoalItem, because both binding and clicks cast to it.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.goal.GoalItem;
import app.res.R;

import java.util.ArrayList;

/**
 * List of daily goals: option rows in the goal layout; a tap hands the goal to the listener. The
 * selected goal is highlighted when showSelection is set.
 */
public class GoalAdapter extends OptionAdapter {

    public interface OnGoalClickListener {
        void onGoalClick(GoalItem goal, int position);
    }

    public final boolean showSelection;

    public GoalAdapter(Context context, ArrayList<GoalItem> items, boolean showSelection) {
        super(context, items);
        this.showSelection = showSelection;
    }

    public void setOnGoalClickListener(OnGoalClickListener listener) {
        // Wraps the goal listener in an option listener. The position is looked up with indexOf at
        // tap time, which gives the first equal item's index.
        setListener(item -> listener.onGoalClick((GoalItem) item, items.indexOf(item)));
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_goal, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Colour 0 is transparent, which clears a highlight left on a recycled holder.
        holder.itemView.setBackgroundColor(showSelection && ((GoalItem) items.get(position)).selected
                ? ContextCompat.getColor(context, R.color.card_highlight) : 0);
    }
}
