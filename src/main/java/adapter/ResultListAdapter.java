/*
 * Turns a list of word groups into one plain text row each for a RecyclerView. onCreateViewHolder
 * builds a bare TextView in code, with no layout file, and onBindViewHolder fills it from the
 * group at that position. The adapter reads groups live, so the caller must notify it after
 * changing that list.
 */
package adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import model.WordGroup;

/**
 * The end screen's list: one row per word group, its title and then its words.
 */
public class ResultListAdapter extends RecyclerView.Adapter<ResultListAdapter.Holder> {
    public final Context context;
    public final ArrayList<WordGroup> groups;

    public ResultListAdapter(Context context, ArrayList<WordGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        row.setTextSize(16);
        row.setPadding(16, 12, 16, 12);
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        WordGroup group = groups.get(position);
        StringBuilder text = new StringBuilder(group.getTitle()).append(':');
        // Every word after the first is preceded by a comma. A group titled "T" with words "a" and
        // "b" reads "T: a, b", and a group with no words reads "T:".
        for (int i = 0; i < group.getWords().size(); i++) {
            text.append(i > 0 ? ", " : " ").append(group.getWords().get(i).getText());
        }
        ((TextView) holder.itemView).setText(text);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(TextView view) {
            super(view);
        }
    }
}
