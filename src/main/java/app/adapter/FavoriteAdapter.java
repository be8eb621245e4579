/*
 * Shows one favourites group's rows from the caller's items list, which it edits in place, and
 * keeps GroupManager's stored copy in step. Adding, removing and renaming go to GroupManager
 * first; then the list changes and the view is redrawn. The mode field decides whether each row's
 * check box shows. Picks live on the FavoriteData items themselves, so they survive mode changes
 * until deselectAll clears them.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.utils.AppUtils;

import app.data.GroupManager;
import app.res.R;
import favoritedata.FavoriteData;

import java.util.ArrayList;

/**
 * The rows of one favourites group. Mode 1 lists them, 2 edits, 3 and 4 show check boxes to pick
 * rows to group or remove. Changes are written through GroupManager; a tap hands the row to the
 * listener.
 */
public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.Holder> {

    /** Alpha of the options row and the bottom bar while a mode is open with nothing picked. */
    public static float alphaOpenedEmpty = 0.4f;

    public interface FavoriteClickListener {
        void onItemClick(FavoriteData favorite, int pos);
    }

    public final Context context;
    public final int groupId;
    public final ArrayList<FavoriteData> items;
    public final GroupManager groupManager;
    public FavoriteClickListener listener;
    /**
     * Starts in list mode 1; only modes 3 and 4 show check boxes when rows are bound.
     */
    public int mode = 1;

    public FavoriteAdapter(Context context, int groupId, ArrayList<FavoriteData> items) {
        this.context = context;
        this.groupId = groupId;
        this.items = items;
        // GroupManager is created with the language id read once at construction.
        groupManager = new GroupManager(context, AppUtils.getLanguageId(context));
    }

    public void setListener(FavoriteClickListener listener) {
        this.listener = listener;
    }

    public int getMode() {
        return mode;
    }

    /** Leaving the picking modes clears the picks. */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 1) {
            deselectAll();
        }
        notifyDataSetChanged();
    }

    public void selectAll() {
        for (FavoriteData item : items) {
            item.setChecked(true);
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        for (FavoriteData item : items) {
            item.setChecked(false);
        }
        notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        for (FavoriteData item : items) {
            if (!item.isChecked()) {
                return false;
            }
        }
        // Every item must be checked and there must be at least one, so an empty group does not
        // count as all selected.
        return !items.isEmpty();
    }

    /** The picked rows, as the group that holds them. */
    public FavoriteData getSelectedItems() {
        // A fresh holder with the group's id and the checked items as children, in list order.
        // With nothing checked, the children list is empty.
        FavoriteData selected = new FavoriteData();
        selected.id = groupId;
        selected.children = new ArrayList<>();
        for (FavoriteData item : items) {
            if (item.isChecked()) {
                selected.children.add(item);
            }
        }
        return selected;
    }

    public void addGroup(String table, String name) {
        items.add(groupManager.createGroup(table, groupId, name));
        notifyDataSetChanged();
    }

    public void addItems(String table, int type, ArrayList<Integer> ids) {
        groupManager.addItems(table, groupId, type, ids);
        // The list is reloaded from GroupManager rather than appended to, so it shows the stored
        // contents and order after the add.
        items.clear();
        items.addAll(groupManager.loadGroups(table, groupId));
        notifyDataSetChanged();
    }

    public void removeItem(FavoriteData item, int pos) {
        groupManager.removeItem(item.getTable(), groupId, item);
        items.remove(item);
        notifyDataSetChanged();
    }

    /** Removes the picked rows, which ends the picking. */
    public void removeSelected() {
        for (FavoriteData item : getSelectedItems().getItems()) {
            removeItem(item, items.indexOf(item));
        }
        // setMode(1) also unchecks whatever remains.
        setMode(1);
    }

    /** Writes a group's new title and redraws its row. */
    public void updateItem(FavoriteData item) {
        // Only type 1 is written to storage; other types are just redrawn.
        if (item.getType() == 1) {
            groupManager.renameGroup(item.getTable(), item.getId(), item.getTitle());
        }
        notifyItemChanged(items.indexOf(item));
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_favorite, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FavoriteData item = items.get(position);
        holder.title.setText(item.getTitle());
        // Visibility and checked state are set on every bind because holders are recycled between
        // rows.
        holder.check.setVisibility(mode == 3 || mode == 4 ? View.VISIBLE : View.GONE);
        holder.check.setChecked(item.isChecked());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read from the holder at tap time, so it stays right after rows
                // above are added or removed without a full rebind.
                listener.onItemClick(item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final CheckBox check;
        public final TextView title;

        public Holder(View view) {
            super(view);
            check = view.findViewById(R.id.fav_item_check);
            title = view.findViewById(R.id.fav_item_title);
        }
    }
}
