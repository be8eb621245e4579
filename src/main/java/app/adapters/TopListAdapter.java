package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.utils.AppUtils;

import java.util.ArrayList;

/**
 * The week row of the streak card: one column per day ({day start, study time}), the day's initial
 * over a mark that is filled on a day with study time. With showMinutes the minutes stand under
 * it; darkMode draws light text.
 */
public class TopListAdapter extends RecyclerView.Adapter<TopListAdapter.Holder> {
    public final Context context;
    public final ArrayList<long[]> days;
    public final int columnWidth;
    public final boolean showMinutes, darkMode;

    public TopListAdapter(Context context, ArrayList<long[]> days, int columnWidth, boolean showMinutes, boolean darkMode) {
        this.context = context;
        this.days = days;
        this.columnWidth = columnWidth;
        this.showMinutes = showMinutes;
        this.darkMode = darkMode;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView column = new TextView(context);
        column.setLayoutParams(new RecyclerView.LayoutParams(columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        column.setGravity(Gravity.CENTER);
        column.setTextColor(darkMode ? Color.WHITE : Color.BLACK);
        return new Holder(column);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        long[] day = days.get(position);
        String text = AppUtils.formatDate(day[0], "EEEEE") + "\n" + (day[1] > 0 ? "\u25CF" : "\u25CB");
        ((TextView) holder.itemView).setText(showMinutes ? text + "\n" + day[1] / 60000 : text);
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(TextView view) {
            super(view);
        }
    }
}
