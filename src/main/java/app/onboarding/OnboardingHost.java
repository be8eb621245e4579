/*
 * The onboarding pages drive their host through Navigator, whose implementer supplies four
 * methods: next, back, a page choice and a dialog state. Each default method only forwards to one
 * of them, so whichever alias a page calls, the host sees one of these four.
 */
package app.onboarding;

import app.base.OnboardDialog;

/**
 * The onboarding host as the pages see it.
 */
public interface OnboardingHost {

    /**
     * Implemented by OnboardingFragment; the pages call it under several names.
     */
    interface Navigator {
        void onNextPressed();

        void onBackPressed();

        void onPageSelected(int page);

        void onStateUpdated(OnboardDialog state);

        /**
         * The five page aliases, navigate through onAction, pass the page number unchanged to
         * onPageSelected.
         */
        default void navigate(int page) { onPageSelected(page); }

        default void goTo(int page) { onPageSelected(page); }

        default void openPage(int page) { onPageSelected(page); }

        default void moveToStep(int page) { onPageSelected(page); }

        default void onAction(int page) { onPageSelected(page); }

        default void show(OnboardDialog state) { onStateUpdated(state); }

        default void showDialog(OnboardDialog state) { onStateUpdated(state); }

        default void setDialog(OnboardDialog state) { onStateUpdated(state); }

        default void setHeader(OnboardDialog state) { onStateUpdated(state); }

        default void setActionButton(OnboardDialog state) { onStateUpdated(state); }

        default void onScreenShown(OnboardDialog state) { onStateUpdated(state); }

        /**
         * next, complete and skip are the same call, so the host cannot tell skipping from going
         * on.
         */
        default void next() { onNextPressed(); }

        default void complete() { onNextPressed(); }

        default void skip() { onNextPressed(); }
    }
}
