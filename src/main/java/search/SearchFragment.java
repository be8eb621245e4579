/*
 * Lists Media rows of type 3 whose InfoN3 equals the search type and whose text contains the typed
 * query. The list refreshes on every edit and is filled once when the view is created. The setters
 * must run before the view is made, because fromFavorites is read there to show the add button.
 * Add, close and back all end in close(), which removes the fragment, tells the callback and posts
 * an event.
 */
package search;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.norvotix.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import app.media.MediaQueries;
import app.res.R;
import database.DatabaseProvider;
import db.AnalyticsEvent;
import searchresults.SearchResult;

/**
 * Search of the course's words (type 2) or phrases (type 3) by their text. From the favourites
 * the found rows can be picked and added; those already in the group (primary ids for words,
 * secondary ids for phrases) are left out. At most limit rows show.
 */
public class SearchFragment extends Fragment {
    public boolean fromFavorites;
    /**
     * searchType is the InfoN3 value the query matches, and it also chooses the exclusion list: 2
     * picks primaryIds and any other value picks secondaryIds.
     */
    public int searchType = 2, limit = 50;
    /**
     * The setters replace these references without copying, and show calls contains on the chosen
     * list, so it must not be null.
     */
    public ArrayList<Integer> primaryIds = new ArrayList<>(), secondaryIds = new ArrayList<>();
    public SearchCallback callback;
    public LinearLayout results;

    public interface SearchCallback {
        void onClosed();

        void onResult(SearchResult result);
    }

    public void setFromFavorites(boolean fromFavorites) {
        this.fromFavorites = fromFavorites;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    /**
     * setMode is the same as setSearchType; the mode value becomes the search type.
     */
    public void setMode(int mode) {
        setSearchType(mode);
    }

    public void setPrimaryIds(ArrayList<Integer> ids) {
        primaryIds = ids;
    }

    public void setSecondaryIds(ArrayList<Integer> ids) {
        secondaryIds = ids;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setCallback(SearchCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        results = view.findViewById(R.id.search_results);
        EditText input = view.findViewById(R.id.search_input);
        input.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Every edit reruns the database query with the trimmed text, so spaces around the
                // input do not narrow the match.
                show(s.toString().trim());
            }
        });
        view.findViewById(R.id.search_close).setOnClickListener(v -> close());
        View add = view.findViewById(R.id.search_add);
        // This is read only once, when the view is created, so calling setFromFavorites later does
        // not change the button.
        add.setVisibility(fromFavorites ? View.VISIBLE : View.GONE);
        add.setOnClickListener(v -> {
            ArrayList<Integer> ids = new ArrayList<>();
            for (int i = 0; i < results.getChildCount(); i++) {
                // The cast holds because show adds only CheckBox children to results.
                if (((CheckBox) results.getChildAt(i)).isChecked()) {
                    // Each row's tag is the MediaID boxed to an Integer by setTag, so the ids come
                    // back without another lookup.
                    ids.add((Integer) results.getChildAt(i).getTag());
                }
            }
            if (callback != null) {
                callback.onResult(new SearchResult(searchType, ids));
            }
            // close runs after onResult, so the callback gets the picked ids before onClosed.
            close();
        });
        // The callback is tied to the view's lifecycle and starts enabled, so Back closes the
        // search only while its view exists.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                close();
            }
        });
        show("");
    }

    public void show(String query) {
        results.removeAllViews();
        int languageId = AppUtils.getLanguageId(requireContext());
        // For example, with searchType 3 and secondaryIds [12], row 12 is left out even when it
        // matches.
        ArrayList<Integer> added = searchType == 2 ? primaryIds : secondaryIds;
        Cursor cursor = DatabaseProvider.getInstance(requireContext()).rawQuery("Select MediaID, InfoS1 from Media where TypeID = 3"
                + " and LanguageID = ? and InfoN3 = ? and InfoS1 like '%' || ? || '%' order by InfoS1",
                String.valueOf(languageId), String.valueOf(searchType), query);
        // The limit counts shown rows, not scanned ones, so excluded rows do not use it up: with a
        // limit of 50 and 10 excluded rows among the first 60 matches, 50 rows still show.
        while (cursor.moveToNext() && results.getChildCount() < limit) {
            if (!added.contains(cursor.getInt(0))) {
                CheckBox row = new CheckBox(requireContext());
                // Each shown row runs one more lookup for its linked translation.
                row.setText(cursor.getString(1) + " – " + new MediaQueries().getLinkedTranslation(requireContext(), cursor.getInt(0)));
                row.setTag(cursor.getInt(0));
                // Outside the favourites the rows show but cannot be ticked, which matches the
                // hidden add button.
                row.setEnabled(fromFavorites);
                results.addView(row);
            }
        }
        cursor.close();
    }

    /** Removes the search and brings the bottom bar back (flag 7). */
    public void close() {
        // commitAllowingStateLoss lets close run even after the host has saved its state, for
        // example from a late back press.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (callback != null) {
            callback.onClosed();
        }
        EventBus.getDefault().post(new AnalyticsEvent(7));
    }
}
