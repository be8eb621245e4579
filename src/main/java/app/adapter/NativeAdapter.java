/*
 * Lists every language in the language map, in map order, as a native-language choice.
 * selectedIndex is the highlighted position. It is found from the stored native language at
 * construction and replaced on each tap; a tap also stores and syncs the tapped language and tells
 * the listener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.core.LanguageCodes;
import app.res.R;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import java.util.ArrayList;

/**
 * The native languages to choose from. The user's native language (the device language until one
 * is chosen) is highlighted; a tap stores the tapped one.
 */
public class NativeAdapter extends RecyclerView.Adapter<NativeAdapter.Holder> {

    public interface Listener {
        void onSelected();

        void onScrollRequested();
    }

    public final Context context;
    public final Listener listener;
    public final ArrayList<Integer> languageIds = new ArrayList<>();
    public int selectedIndex;

    public NativeAdapter(Context context, Listener listener, boolean nativeNotSet) {
        this.context = context;
        this.listener = listener;
        LanguageCodes codes = new LanguageCodes();
        for (int i = 0; i < codes.languageMap.size(); i++) {
            languageIds.add(codes.languageMap.keyAt(i));
        }
        int current = AppPreferences.getNativeLanguageCodeForUser(context);
        // indexOf gives -1 when the stored language is not in the map, and then no row is
        // highlighted.
        selectedIndex = languageIds.indexOf(current);
        // On the first visit the highlighted device language is stored, so Next keeps it.
        if (nativeNotSet && selectedIndex != -1) {
            AppPreferences.setNativeLanguage(context, current);
        }
        // The listener is asked to scroll on every construction, before any row is bound, so it
        // must be usable while the adapter is still being built.
        listener.onScrollRequested();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_language, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        int id = languageIds.get(position);
        holder.name.setText(AppUtils.getLanguageName(context, id));
        holder.itemView.setBackgroundColor(position == selectedIndex
                ? ContextCompat.getColor(context, R.color.card_highlight) : 0);
        holder.itemView.setOnClickListener(v -> {
            // The index comes from the holder at tap time, while id was captured at bind time.
            selectedIndex = holder.getAdapterPosition();
            AppPreferences.setNativeLanguageAndSync(context, id);
            // A full redraw is needed because the previous highlight may be on any row.
            notifyDataSetChanged();
            listener.onSelected();
        });
    }

    @Override
    public int getItemCount() {
        return languageIds.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView name;

        public Holder(View view) {
            super(view);
            name = view.findViewById(R.id.language_name);
        }
    }
}
