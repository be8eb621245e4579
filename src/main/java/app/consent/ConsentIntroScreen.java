package app.consent;

import app.res.R;

/**
 * The first consent screen: accept, or see more options.
 */
public class ConsentIntroScreen extends ConsentScreen {

    public ConsentIntroScreen() {
        titleRes = R.string.consent_intro_title;
        hasMoreOptions = true;
    }
}
