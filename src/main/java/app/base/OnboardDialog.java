package app.base;

import app.res.R;

/**
 * The header and action state that an onboarding page hands to the host: screen name, icon,
 * progress, title, the action button's text and listener, and the colours.
 */
public class OnboardDialog {

    public String screenName;
    public int iconRes;
    public int progress;
    public String title;
    public String subtitle;
    /** 1 forces left-to-right, -1 right-to-left, 0 keeps the direction. */
    public int direction;
    public int backgroundColor = R.color.onboarding_background;
    public int color;
    public boolean altProgress;
    /** The icon button moves forward (a close button) instead of back. */
    public boolean nextTagged;
    /** The action button shows as enabled. */
    public boolean highlightCard = true;
    public BaseFragment.StepListener stepListener;

    public OnboardDialog(String screenName, int iconRes, int progress, String title, String subtitle) {
        this.screenName = screenName;
        this.iconRes = iconRes;
        this.progress = progress;
        this.title = title;
        this.subtitle = subtitle;
    }

    public OnboardDialog(String screenName, int color, int iconRes, int progress, String title, String subtitle) {
        this(screenName, iconRes, progress, title, subtitle);
        this.color = color;
    }

    public BaseFragment.StepListener getStepListener() {
        return stepListener;
    }

    public void setPosition(int direction) {
        this.direction = direction;
    }

    public void setEnabled(boolean enabled) {
        this.highlightCard = enabled;
    }

    public void setButtonEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public void setListener(BaseFragment.StepListener listener) {
        this.stepListener = listener;
    }

    public void setAction(BaseFragment.StepListener listener) {
        setListener(listener);
    }

    public void setActionListener(BaseFragment.StepListener listener) {
        setListener(listener);
    }

    public void setButtonListener(BaseFragment.StepListener listener) {
        setListener(listener);
    }

    public void setDismissible(boolean dismissible) {
        this.nextTagged = dismissible;
    }

    public void setCloseable(boolean closeable) {
        setDismissible(closeable);
    }

    public void setCloseEnabled(boolean closeEnabled) {
        setDismissible(closeEnabled);
    }

    public void setTrialStyle(boolean trialStyle) {
        this.altProgress = trialStyle;
    }

    /** Uses the colour given to the constructor as the background. */
    public void applyColor() {
        this.backgroundColor = color;
    }
}
