package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.goal.GoalItem;
import app.res.R;

import java.util.ArrayList;

/**
 * List of daily goals; a tap hands the goal to the listener. The selected goal is highlighted
 * when showSelection is set.
 */
public class GoalAdapter extends RecyclerView.Adapter<GoalAdapter.Holder> {

    public interface OnGoalClickListener {
        void onGoalClick(GoalItem goal, int position);
    }

    public final Context context;
    public final ArrayList<GoalItem> items;
    public final boolean showSelection;
    public OnGoalClickListener listener;

    public GoalAdapter(Context context, ArrayList<GoalItem> items, boolean showSelection) {
        this.context = context;
        this.items = items;
        this.showSelection = showSelection;
    }

    public void setOnGoalClickListener(OnGoalClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_goal, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        GoalItem item = items.get(position);
        holder.icon.setImageResource(item.iconRes);
        holder.title.setText(item.title);
        holder.description.setText(item.description);
        holder.itemView.setBackgroundColor(showSelection && item.selected
                ? ContextCompat.getColor(context, R.color.card_highlight) : 0);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onGoalClick(item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title, description;

        public Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.goal_item_icon);
            title = view.findViewById(R.id.goal_item_title);
            description = view.findViewById(R.id.goal_item_description);
        }
    }
}
