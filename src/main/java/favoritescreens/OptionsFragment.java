/*
 * Lets the player pick which of four games a favourites session uses for one table, stored through
 * AppPreferences. One checkbox is built per id in GAMES and ticked from the stored picks. Back
 * removes the screen without saving. The start button saves the ticked ids and removes the screen;
 * unless the screen was opened from the options, it then calls the callback's onStart.
 */
package favoritescreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import app.res.R;

/**
 * The games a favourites session plays, picked for the table (argument "table"). The button
 * stores the picks and closes the screen; opened to start a session (isFromOptions false), it
 * then starts it through the callback.
 */
public class OptionsFragment extends Fragment {
    public static final int[] GAMES = {201, 208, 214, 209};
    public OptionsCallback callback;

    public interface OptionsCallback {
        void onStart();
    }

    public void setCallback(OptionsCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite_options, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        String table = requireArguments().getString("table");
        boolean fromOptions = requireArguments().getBoolean("isFromOptions");
        LinearLayout games = view.findViewById(R.id.options_games);
        List picked = AppPreferences.getFavoriteGames(requireContext(), table);
        for (int game : GAMES) {
            CheckBox box = new CheckBox(requireContext());
            box.setText(AppUtils.getGameTitle(requireContext(), 2, game));
            // The tag keeps the game id on its box, so the start button can read the picks back
            // from the views alone.
            box.setTag(game);
            box.setChecked(picked.contains(game));
            games.addView(box);
        }
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                getParentFragmentManager().beginTransaction().remove(OptionsFragment.this).commit();
            }
        });
        view.findViewById(R.id.options_start).setOnClickListener(v -> {
            ArrayList<Integer> ids = new ArrayList<>();
            // Boxes are read in GAMES order, so the saved list follows it: with the first and last
            // ticked it is [201, 209]. With none ticked, an empty list is still saved.
            for (int i = 0; i < games.getChildCount(); i++) {
                if (((CheckBox) games.getChildAt(i)).isChecked()) {
                    ids.add((Integer) games.getChildAt(i).getTag());
                }
            }
            AppPreferences.setFavoriteGames(requireContext(), table, ids);
            getParentFragmentManager().beginTransaction().remove(this).commit();
            // The removal is committed before the callback. onStart is skipped when the screen was
            // opened only to change the picks.
            if (!fromOptions && callback != null) {
                callback.onStart();
            }
        });
    }
}
