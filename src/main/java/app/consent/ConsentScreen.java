/*
 * Builds a consent screen view from titleRes and hasMoreOptions, which subclasses set in their
 * constructors before onCreateView reads them. Taps on accept or more options go to the
 * ConsentListener when one is set.
 */
package app.consent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.res.R;

/**
 * A data consent screen: its title, an accept button and, on the intro screen, "more options".
 * The choice goes to the ConsentListener.
 */
public class ConsentScreen extends Fragment {

    public interface ConsentListener {
        void onAccepted();

        void onMoreOptions();
    }

    /**
     * A string resource id passed straight to setText, so it must be set before the view is
     * created.
     */
    public int titleRes;
    public boolean hasMoreOptions;
    public boolean onboarding;
    public ConsentListener consentListener;

    public void setOnboarding(boolean onboarding) {
        this.onboarding = onboarding;
    }

    public void setConsentListener(ConsentListener consentListener) {
        this.consentListener = consentListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.consent_screen, container, false);
        ((TextView) view.findViewById(R.id.consent_title)).setText(titleRes);
        view.findViewById(R.id.consent_accept).setOnClickListener(v -> {
            // A tap before setConsentListener is called is ignored instead of failing.
            if (consentListener != null) consentListener.onAccepted();
        });
        View moreOptions = view.findViewById(R.id.consent_more_options);
        // GONE rather than INVISIBLE, so the hidden button takes no room in the layout.
        moreOptions.setVisibility(hasMoreOptions ? View.VISIBLE : View.GONE);
        moreOptions.setOnClickListener(v -> {
            if (consentListener != null) consentListener.onMoreOptions();
        });
        return view;
    }
}
