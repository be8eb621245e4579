/*
 * Shows a panel whose checkbox starts from the "isKnow" argument. The explanation button only
 * forwards to the listener, while close reports the checkbox state and then removes this fragment
 * from its parent manager. The host sets the listener with setOptionsListener; without one, both
 * buttons skip the callback, but close still removes the panel.
 */
package options;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import app.res.R;

/**
 * Options panel of a word page: mark the word as known and open its explanation. Closing hands
 * the known state back to the page and removes the panel.
 */
public class OptionsFragment extends Fragment {
    public OptionsListener optionsListener;

    public void setOptionsListener(OptionsListener optionsListener) {
        this.optionsListener = optionsListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_word_options, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        CheckBox known = view.findViewById(R.id.options_known);
        // With no arguments, or no "isKnow" key, the box starts unchecked, because getBoolean
        // falls back to false.
        known.setChecked(getArguments() != null && getArguments().getBoolean("isKnow"));
        view.findViewById(R.id.options_explanation).setOnClickListener(v -> {
            if (optionsListener != null) {
                optionsListener.onShowExplanation();
            }
        });
        view.findViewById(R.id.options_close).setOnClickListener(v -> {
            if (optionsListener != null) {
                // The state is read at the moment of closing, so the page receives whatever the
                // player last ticked.
                optionsListener.onClose(known.isChecked());
            }
            // Removal runs after the callback and even without a listener, so the page hears the
            // result before the panel goes.
            getParentFragmentManager().beginTransaction().remove(this).commit();
        });
    }

    public interface OptionsListener {
        void onShowExplanation();

        void onClose(boolean isKnow);
    }
}
