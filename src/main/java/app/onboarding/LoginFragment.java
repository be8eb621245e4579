/*
 * Shows the sign-in page of onboarding. bindViews wires a button for each sign-in provider, a
 * register link, email and password fields and a submit button, and hands each action to the host
 * activity (cast to SignInActivity) or to the inherited listener. Page changes go out as
 * listener.onPageSelected calls, and the page's look goes out as one OnboardDialog through
 * sendHaveAccountState. Between onResume and onStop the fragment takes EventMessage events from
 * EventBus, which can fill in the email field, open page 16 or end onboarding. The password field
 * keeps a visible/hidden state that a tap on its end icon flips.
 */
package app.onboarding;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.core.ClickBinder;
import app.core.DefaultLanguageProvider;
import app.res.DimenIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.ViewIds;

import app.base.BaseFragment;
import app.base.OnboardDialog;

import com.norvotix.activities.SignInActivity;
import com.norvotix.activities.SplashActivity;
import com.norvotix.utils.AppUtils;

import events.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginFragment extends BaseFragment {
    /**
     * True while the password shows as plain text. It starts false to match the masking set in
     * bindViews, and only togglePasswordVisibility changes it.
     */
    public boolean passwordVisible = false;

    /**
     * The view fields stay null until bindViews runs from onViewCreated. The null checks in
     * onMessageEvent and submitLogin cover that window.
     */
    public EditText emailField;
    public EditText passwordField;
    public TextView infoText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutIds.fragment_login, container, false);
    }

    @Override
    public void sendHaveAccountState() {
        // Builds the page state from fixed values plus a localized title and passes it to the
        // listener's onStateUpdated. getString needs a context, so this must run while the
        // fragment is attached.
        this.listener.onStateUpdated(new OnboardDialog(
                "have_account",
                ResourceIds.have_account_icon,
                675,
                getString(StringIds.have_account_title),
                null));
    }

    /**
     * Because delivery is sticky, the latest sticky EventMessage posted before registration
     * arrives right after register in onResume. MAIN runs the handler on the UI thread, so it may
     * touch views.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage event) {
        if (event == null) return;

        switch (event.getType()) {
            // Type 14 opens page 16, the same page the register link selects.
            case 14:
                this.listener.onPageSelected(16);
                break;
            // Types 3 and 7 carry text that is placed in the email field. A null payload leaves
            // the field as it is.
            case 3:
            case 7:
                if (this.emailField != null && event.getData() != null) {
                    this.emailField.setText(event.getData());
                }
                break;
            case 2:
                // Type 2 acts only while an activity is attached. Status 1 saves the language and
                // ends onboarding through the host, which must then be a SplashActivity. Any other
                // status goes to page 1.
                if (getActivity() != null) {
                    if (event.getStatus() != 1) {
                        this.listener.onPageSelected(1);
                    } else {
                        new DefaultLanguageProvider().saveLanguage(getActivity());
                        ((SplashActivity) getActivity()).finishOnboarding();
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // EventBus throws if a subscriber registers twice, and onResume can run again after
        // onPause without onStop, so this check keeps the second call from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Events posted while stopped are not delivered here, but the latest sticky one is
        // replayed on the next register.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // All view lookups and listeners are set up here, after inflation, so the fields are
        // usable from this point on.
        bindViews(view);
    }

    private void bindViews(View view) {
        this.infoText = (TextView) view.findViewById(ViewIds.login_info_text);

        // Each provider button calls the matching sign-in method on the host, which must be a
        // SignInActivity, with argument 1. It does nothing once the fragment is detached.
        View googleButton = view.findViewById(ViewIds.login_google_button);
        new ClickBinder(googleButton, true).bind(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                if (LoginFragment.this.getActivity() != null)
                    ((SignInActivity) LoginFragment.this.getActivity()).signInWithGoogle(1);
                return false;
            }
        });

        View facebookButton = view.findViewById(ViewIds.login_facebook_button);
        new ClickBinder(facebookButton, true).bind(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                if (LoginFragment.this.getActivity() != null)
                    ((SignInActivity) LoginFragment.this.getActivity()).signInWithFacebook(1);
                return false;
            }
        });

        View microsoftButton = view.findViewById(ViewIds.login_microsoft_button);
        new ClickBinder(microsoftButton, true).bind(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                if (LoginFragment.this.getActivity() != null)
                    ((SignInActivity) LoginFragment.this.getActivity()).signInWithMicrosoft(1);
                return false;
            }
        });

        View yahooButton = view.findViewById(ViewIds.login_yahoo_button);
        new ClickBinder(yahooButton, true).bind(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                if (LoginFragment.this.getActivity() != null)
                    ((SignInActivity) LoginFragment.this.getActivity()).signInWithYahoo(1);
                return false;
            }
        });

        // The register link is styled by AppUtils before binding and, like event type 14, opens
        // page 16.
        TextView registerButton = (TextView) view.findViewById(ViewIds.register_button);
        AppUtils.applyTextStyle(this.getActivity(), registerButton, 2);
        new ClickBinder(registerButton, true).bind(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                LoginFragment.this.listener.onPageSelected(16);
                return false;
            }
        });

        View gameButton = view.findViewById(ViewIds.login_game_button);
        // The game sign-in button is wired only when no subscription is available. Otherwise it is
        // removed with GONE, so it takes no space.
        if (!AppUtils.isSubscriptionAvailable(this.getActivity())) {
            new ClickBinder(gameButton, true).bind(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View view) {
                    if (LoginFragment.this.getActivity() != null)
                        ((SignInActivity) LoginFragment.this.getActivity()).signInWithGame(1);
                    return false;
                }
            });
        } else {
            gameButton.setVisibility(View.GONE);
        }

        View appleButton = view.findViewById(ViewIds.login_apple_button);
        new ClickBinder(appleButton, true).bind(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                if (LoginFragment.this.getActivity() != null)
                    ((SignInActivity) LoginFragment.this.getActivity()).signInWithApple(1);
                return false;
            }
        });

        // In that same subscription case, the Yahoo button's start margin is cleared and its end
        // margin is set from a dimension resource. The cast assumes its parent is a LinearLayout.
        if (this.getActivity() != null && AppUtils.isSubscriptionAvailable(this.getActivity())) {
            LinearLayout.LayoutParams margins = (LinearLayout.LayoutParams) yahooButton.getLayoutParams();
            margins.setMarginStart(0);
            margins.setMarginEnd(this.getActivity().getResources().getDimensionPixelSize(DimenIds.login_button_margin));
            yahooButton.setLayoutParams(margins);
        }

        this.emailField = (EditText) view.findViewById(ViewIds.email_field);

        this.passwordField = (EditText) view.findViewById(ViewIds.password_field);
        // Starts masked, matching passwordVisible false.
        this.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The Done key submits just like the button. Returning false leaves the action unconsumed,
        // so the field's default Done handling still runs.
        this.passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    LoginFragment.this.submitLogin();
                }
                return false;
            }
        });

        // The submit button is a composite view. The click is bound to its inner action_button
        // view rather than the outer one, and its label is set from a string resource.
        View submitButton = view.findViewById(ViewIds.login_submit_button);
        View buttonContent = submitButton.findViewById(ViewIds.action_button);
        TextView buttonText = (TextView) submitButton.findViewById(ViewIds.action_button_text);
        buttonText.setText(StringIds.login_button);
        new ClickBinder(buttonContent, true).bind(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                LoginFragment.this.submitLogin();
                return false;
            }
        });

        // Touches on the field go to togglePasswordVisibility, which consumes only the up-touch on
        // the end icon.
        this.passwordField.setOnTouchListener((touchedView, event) ->
                LoginFragment.this.togglePasswordVisibility(touchedView, event));
    }

    private boolean togglePasswordVisibility(View view, MotionEvent event) {
        // Only ACTION_UP counts, and only when its X falls within the end drawable's width
        // measured from the field's right edge. This needs a right compound drawable, which is
        // index 2. Returning true consumes the touch; any other touch reaches the field.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        } else if (event.getX() >= this.passwordField.getWidth() -
                this.passwordField.getCompoundDrawables()[2].getBounds().width()) {
            // Example: with a 600 px wide field and a 48 px end drawable, an up-touch at X 560
            // toggles (560 ≥ 552), while X 500 returns false. The toggle swaps only the end icon,
            // keeps the start icon, and switches between masked and plain text.
            if (this.passwordVisible) {
                this.passwordVisible = false;
                this.passwordField.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(this.getActivity(), ResourceIds.password_field_icon),
                        null,
                        ContextCompat.getDrawable(this.getActivity(), ResourceIds.password_hidden_icon),
                        null);
                this.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                this.passwordVisible = true;
                this.passwordField.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(this.getActivity(), ResourceIds.password_field_icon),
                        null,
                        ContextCompat.getDrawable(this.getActivity(), ResourceIds.password_visible_icon),
                        null);
                this.passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            // Changing the transformation method can move the cursor, so it is put back after the
            // last character.
            this.passwordField.setSelection(this.passwordField.getText().length());
            return true;
        }
        return false;
    }

    /**
     * Does nothing until the views are bound and the fragment is attached. The email is trimmed
     * but the password is sent as typed, so ' name ' becomes 'name' while spaces in a password are
     * kept. The keyboard is hidden before the host's signInWithEmail receives the values.
     */
    private void submitLogin() {
        if (this.getActivity() != null && this.emailField != null && this.passwordField != null) {
            AppUtils.hideKeyboard(this.getActivity(), this.emailField);
            String email = this.emailField.getText().toString().trim();
            String password = this.passwordField.getText().toString();
            ((SignInActivity) this.getActivity()).signInWithEmail(1, email, password);
        }
    }
}
