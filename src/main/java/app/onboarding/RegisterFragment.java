/*
 * Sign-up page of onboarding, made of an email and password form, social sign-in buttons and a
 * family plan button that appears only when no family plan is active. Every sign-in action is
 * delegated to the host, which must be a SignInActivity. onCreateView decides familyPlanActive and
 * signedIn. onStart wires the views through setupViews each time the page starts. EventBus
 * delivers events between onResume and onStop, and an event of type 2 routes to 13 with an active
 * family plan, otherwise to 14 when signed in or 17 when not.
 */
package app.onboarding;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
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

import com.norvotix.activities.SignInActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;

import app.res.R;
import app.billing.SubscriptionManager;
import app.core.ClickBinder;
import events.EventMessage;
import app.base.BaseFragment;
import app.base.OnboardDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterFragment extends BaseFragment {

    /**
     * Both fields are assigned in setupViews, so they stay null until onStart has run.
     */
    public EditText emailField, passwordField;
    /**
     * familyPlanActive and signedIn are computed once per view creation and then read by the click
     * and event handlers. A sign-in that happens later is not seen until the view is created
     * again.
     */
    public boolean passwordVisible = false, familyPlanActive = false, signedIn = false;
    /**
     * Inflated in onCreateView; setupViews searches it for every child view.
     */
    public View rootView;

    @Override
    public void buildDialog() {
        final OnboardDialog dialog = new OnboardDialog("register", R.drawable.item_onboarding_primary, 540, null, null);
        navigator.show(dialog);
    }

    /**
     * The hit test compares the touch's X within the field with the field's width minus the icon
     * width. For example, a width of 900 with a 60 px icon reacts from X 840 on. A right drawable
     * must be set, or index 2 is null.
     */
    private boolean togglePasswordVisibility(View v, MotionEvent event) {
        // Index 2 is the right compound drawable (the eye icon)
        if ((event.getAction() == MotionEvent.ACTION_UP) &&
                (event.getX() >= (passwordField.getWidth() - passwordField.getCompoundDrawables()[2].getBounds().width()))) {
            // Each hit flips the flag, swaps the right icon and switches between the masking and
            // plain transformation. The left icon is passed again because
            // setCompoundDrawablesWithIntrinsicBounds sets all four positions.
            if (passwordVisible) {
                passwordVisible = false;
                passwordField.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(getActivity(), R.drawable.edit_text_left_icon),
                        null,
                        ContextCompat.getDrawable(getActivity(), R.drawable.eye_hide),
                        null);
                passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                passwordVisible = true;
                passwordField.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(getActivity(), R.drawable.edit_text_left_icon),
                        null,
                        ContextCompat.getDrawable(getActivity(), R.drawable.eye_reveal),
                        null);
                passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }

            // Puts the cursor after the last character once the display has switched.
            passwordField.setSelection(passwordField.getText().length());
            // Returning true consumes a touch on the icon; touches elsewhere return false and
            // reach the EditText as usual.
            return true;
        }

        return false;
    }

    private void submitRegistration() {
        // Returns early when detached or before setupViews has assigned the fields. Past this
        // point the host is cast to SignInActivity, which it must be.
        if (getActivity() == null || emailField == null) {
            return;
        }

        AppUtils.hideKeyboard(getActivity(), emailField);

        // The email is trimmed, but the password is passed exactly as typed, spaces included.
        final String email = emailField.getText().toString().trim();
        final String password = passwordField.getText().toString();

        // Try to register user using given credentials
        ((SignInActivity) getActivity()).signUpWithEmail(email, password);
    }

    public final void setupViews() {
        final TextView eulaText = (TextView) rootView.findViewById(R.id.eula_text);
        // The three arguments fill the eula_hint placeholders with two anchors and an escaped
        // ampersand; flag 0 is Html.FROM_HTML_MODE_LEGACY.
        final Spanned text = Html.fromHtml(getString(R.string.eula_hint,
                "<a href=\"https://www.vendor.example/eula/\">Terms</a>",
                "<a href=\"https://www.vendor.example/privacy-policy/\">Privacy Policy.</a>",
                "&amp;"
        ), 0);
        // LinkMovementMethod makes the anchors in the text clickable.
        eulaText.setMovementMethod(LinkMovementMethod.getInstance());
        eulaText.setLinkTextColor(ContextCompat.getColorStateList(getActivity(), R.color.clr_6762AF));
        eulaText.setText(text);

        emailField = (EditText) rootView.findViewById(R.id.email_field);
        passwordField = (EditText) rootView.findViewById(R.id.password_field);
        // Masking is applied on every start, so the password field starts hidden whenever the page
        // starts again.
        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action submits the same way the register button does;
                // returning false lets the IME go on with its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitRegistration();
                }

                return false;
            }
        });

        passwordField.setOnTouchListener((view, event) -> RegisterFragment.this.togglePasswordVisibility(view, event));

        final View registerViews = rootView.findViewById(R.id.onboard_dialog_main_register);
        final TextViewCustom registerButton = registerViews.findViewById(R.id.btn_text);
        registerButton.setText(R.string.signup);

        // After a tap the container is disabled, and a Runnable posted for one second later
        // enables it again.
        new ClickBinder(registerViews, true).setClickListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                submitRegistration();

                registerViews.setEnabled(false);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        registerViews.setEnabled(true);
                    }
                }, 1000L);

                return false;
            }
        });

        final TextView familyButton = (TextView) rootView.findViewById(R.id.onboard_button_family);
        // When a family plan is already active the button is hidden and no listener is bound.
        if (familyPlanActive) {
            familyButton.setVisibility(View.GONE);
        } else {
            AppUtils.applyClickEffect(getActivity(), familyButton, 2);
            new ClickBinder(familyButton, true).setClickListener(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View view) {
                    // Uses signedIn as it was captured in onCreateView.
                    if (signedIn) {
                        navigator.navigate(14);
                    } else {
                        navigator.navigate(17);
                    }

                    return false;
                }
            });
        }

        final View google = rootView.findViewById(R.id.onboard_button_google);
        new ClickBinder(google, true).setClickListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                // Every social button passes the same argument, 1, to its provider call.
                if (getActivity() != null) {
                    ((SignInActivity) getActivity()).signInWithGoogle(1);
                }

                return false;
            }
        });

        final View facebook = rootView.findViewById(R.id.onboard_button_facebook);
        new ClickBinder(facebook, true).setClickListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                if (getActivity() != null) {
                    ((SignInActivity) getActivity()).signInWithFacebook(1);
                }

                return false;
            }
        });

        final View microsoft = rootView.findViewById(R.id.onboard_button_microsoft);
        new ClickBinder(microsoft, true).setClickListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                if (getActivity() != null) {
                    ((SignInActivity) getActivity()).signInWithMicrosoft(1);
                }

                return false;
            }
        });

        final View yahoo = rootView.findViewById(R.id.onboard_button_yahoo);
        new ClickBinder(yahoo, true).setClickListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                if (getActivity() != null) {
                    ((SignInActivity) getActivity()).signInWithYahoo(1);
                }

                return false;
            }
        });

        final View playgames = rootView.findViewById(R.id.onboard_button_playgames);
        // The playgames button is bound on phone layouts only and hidden on tablet layouts.
        if (!AppUtils.isTabletLayout(getActivity())) {
            new ClickBinder(playgames, true).setClickListener(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View view) {
                    if (getActivity() != null) {
                        ((SignInActivity) getActivity()).signInWithPlayGames(1);
                    }

                    return false;
                }
            });
        } else {
            playgames.setVisibility(View.GONE);
        }

        final View apple = rootView.findViewById(R.id.onboard_button_apple);
        new ClickBinder(apple, true).setClickListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                if (getActivity() != null) {
                    ((SignInActivity) getActivity()).signInWithApple(1);
                }

                return false;
            }
        });

        // On tablets the yahoo button's start margin is dropped, and its end margin is set to the
        // socialprovider_size dimension.
        if (getActivity() != null && AppUtils.isTabletLayout(getActivity())) {
            final LinearLayout.LayoutParams suggestLayoutParams = (LinearLayout.LayoutParams) yahoo.getLayoutParams();
            suggestLayoutParams.setMarginStart(0);
            suggestLayoutParams.setMarginEnd(getActivity().getResources().getDimensionPixelSize(R.dimen.socialprovider_size));
            yahoo.setLayoutParams(suggestLayoutParams);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_register, container, false);

        // Check if the family plan has already been purchased
        familyPlanActive = !AppPreferences.getFamilySubscriptionOfferId(getActivity()).isEmpty();

        signedIn = AppUtils.isSignedIn(getActivity());

        // Double-check the family plan through the subscription data
        final boolean isFamilyOwned = SubscriptionManager.getInstance(getContext())
                .getProductById("com.fel.one.family")
                .getSubscriptionProduct()
                .getOffer12mTrial7()
                .isFamilyOwned();
        final boolean isFamilyShared = SubscriptionManager.getInstance(getContext())
                .getProductById("com.fel.one.family")
                .getSubscriptionProduct()
                .getOffer12mTrial7()
                .isFamilyShared();

        if (isFamilyOwned && isFamilyShared) {
            familyPlanActive = true;

            String family = SubscriptionManager.getInstance(getContext())
                    .getProductById("com.fel.one.family")
                    .getSubscriptionProduct()
                    .getOffer12mTrial7()
                    .getFamilyOfferId();
            AppPreferences.setFamilySubscriptionOfferId(getActivity(), family);
        }

        return rootView;
    }

    /**
     * Delivered on the main thread, so navigation from here runs on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage event) {
        if (event == null) {
            return;
        }

        // Events of any other type are ignored.
        if (event.getType() == 2) {
            if (familyPlanActive) {
                navigator.navigate(13);
            } else {
                if (signedIn) {
                    navigator.navigate(14);
                } else {
                    navigator.navigate(17);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without this check, an onResume that follows a pause but no stop would register twice,
        // which greenrobot EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setupViews();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Paired with the registration in onResume; events posted while the page is stopped are
        // not delivered here.
        EventBus.getDefault().unregister(this);
    }
}
