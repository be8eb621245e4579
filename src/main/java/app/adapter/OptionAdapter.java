/*
 * Binds a list of OptionItem to rows of item_option, or to a subclass's layout that uses the same
 * ids. The list is read live and only one click listener is kept. Subclasses such as GoalAdapter
 * reuse the bound views through the shared Holder.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.OptionItem;
import app.res.R;

import java.util.ArrayList;

/**
 * Rows of an options dialog (icon, title, description); a tap hands the row to the listener.
 * GoalAdapter lists the daily goals with it.
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.Holder> {

    public interface OptionClickListener {
        void onOptionClick(OptionItem item);
    }

    public final Context context;
    /**
     * The wildcard type lets subclasses pass lists of OptionItem subtypes; the adapter only reads
     * from the list.
     */
    public final ArrayList<? extends OptionItem> items;
    public OptionClickListener listener;

    public OptionAdapter(Context context, ArrayList<? extends OptionItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(OptionClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_option, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        OptionItem item = items.get(position);
        holder.icon.setImageResource(item.iconRes);
        holder.title.setText(item.title);
        holder.description.setText(item.description);
        // A null description hides the line, but an empty string still shows it as an empty view.
        holder.description.setVisibility(item.description != null ? View.VISIBLE : View.GONE);
        // The listener is read when the row is tapped, not when it is bound, so one set after
        // binding still receives taps. With no listener set, taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onOptionClick(item);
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
            icon = view.findViewById(R.id.option_icon);
            title = view.findViewById(R.id.option_title);
            description = view.findViewById(R.id.option_description);
        }
    }
}
