/*
 * Offers one radio button per count in COUNTS, with the one equal to the stored words per session
 * checked. On save it writes the picked count to preferences under "favorites_words_per_session".
 * Back removes the screen without saving; save always removes it and then calls the callback.
 */
package favoritescreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.norvotix.utils.AppPreferences;

import app.core.DefaultLanguageProvider;
import app.res.R;

/**
 * Session settings of the favourites: how many words one practice session takes. Saving stores
 * the choice, closes the screen and tells the callback.
 */
public class UnitsPerSessionFragment extends Fragment {
    public static final int[] COUNTS = {5, 10, 15, 20};
    public ReloadCallback callback;

    public interface ReloadCallback {
        void onSaved();
    }

    public void setCallback(ReloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_units_per_session, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RadioGroup counts = view.findViewById(R.id.units_counts);
        int current = new DefaultLanguageProvider().loadSettings(requireContext()).wordsPerSession;
        for (int count : COUNTS) {
            RadioButton button = new RadioButton(requireContext());
            // The generated id lets getCheckedRadioButtonId and findViewById find the picked
            // button at save time.
            button.setId(View.generateViewId());
            button.setTag(count);
            button.setText(getString(R.string.fav_units_count, count));
            counts.addView(button);
            // If the stored value is not one of COUNTS, say 7, no button starts checked.
            button.setChecked(count == current);
        }
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                getParentFragmentManager().beginTransaction().remove(UnitsPerSessionFragment.this).commit();
            }
        });
        view.findViewById(R.id.units_save).setOnClickListener(v -> {
            // With nothing checked the id is -1 and checked is null, so nothing is stored, yet the
            // screen still closes and onSaved still runs.
            View checked = counts.findViewById(counts.getCheckedRadioButtonId());
            if (checked != null) {
                // The tag holds the boxed count, so the cast gives back the number shown on the
                // button, e.g. 15.
                AppPreferences.setInt(requireContext(), "favorites_words_per_session", (Integer) checked.getTag());
            }
            getParentFragmentManager().beginTransaction().remove(this).commit();
            if (callback != null) {
                callback.onSaved();
            }
        });
    }
}
