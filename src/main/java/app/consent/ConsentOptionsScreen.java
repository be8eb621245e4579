package app.consent;

import app.res.R;

/**
 * The consent options screen, opened from the intro screen.
 */
public class ConsentOptionsScreen extends ConsentScreen {

    public ConsentOptionsScreen() {
        titleRes = R.string.consent_options_title;
    }
}
