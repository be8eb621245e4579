/*
 * Shows the sign-in form: email and password fields, a forgot-password link, and provider buttons
 * that each forward to the hosting SignInActivity. newInstance stores the email and an optional
 * clear-password flag in arguments. onViewCreated copies them into fields before setupViews wires
 * every listener and prefills the email. The last orientation is recorded, and
 * onConfigurationChanged rebuilds the views on a change while keeping the typed text. When the
 * view is destroyed, the fragment with the register tag is told it is ready, or, if none exists,
 * MainActivity's bottom navigation is shown.
 */
package app.account;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.core.ClickBinder;
import app.res.R;

import com.norvotix.activities.MainActivity;
import com.norvotix.activities.SignInActivity;
import com.norvotix.utils.AppUtils;

public class SignInFragment extends Fragment {

    /**
     * Copied from the arguments in onViewCreated and written into emailField by setupViews.
     */
    public String email;
    public EditText emailField;
    public EditText passwordField;
    /**
     * Starts false to match the PasswordTransformationMethod that setupViews applies;
     * onPasswordTouch flips it.
     */
    public boolean passwordVisible = false;
    /**
     * -1 until onViewCreated records the real orientation, then updated after every orientation
     * change.
     */
    public int orientation = -1;
    /**
     * Set only by the second newInstance overload; the first overload leaves it false.
     */
    public boolean clearPasswordOnStart = false;

    public static SignInFragment newInstance(String mail) {
        SignInFragment fragment = new SignInFragment();
        Bundle args = new Bundle();
        args.putString("sign_in_argument_one", mail);
        fragment.setArguments(args);
        return fragment;
    }

    public static SignInFragment newInstance(String mail, boolean clearPasswordOnStart) {
        SignInFragment fragment = new SignInFragment();
        Bundle args = new Bundle();
        args.putString("sign_in_argument_one", mail);
        args.putBoolean("sign_in_argument_two", clearPasswordOnStart);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Bound to taps on the root layout; it hands this fragment to AppUtils.removeFragment.
     */
    private void closeKeyboard() {
        AppUtils.removeFragment(getActivity(), SignInFragment.this);
    }

    public void clearPasswordField() {
        if (passwordField != null) {
            passwordField.setText("");
        }
    }

    public final void submitCredentials() {
        if (getActivity() != null && emailField != null && passwordField != null) {
            AppUtils.hideKeyboard(getActivity(), emailField);
            String email1 = emailField.getText().toString().trim();
            String password1 = passwordField.getText().toString();
            ((SignInActivity) getActivity()).signInWithEmailAndPassword(4, email1, password1);
        }
    }

    /**
     * Writes only to the view, not to the email field member, and has no effect before the views
     * are bound.
     */
    public void setEmail(String email) {
        if (emailField != null && email != null) {
            emailField.setText(email);
        }
    }

    private void setupViews(View v) {
        RelativeLayout mainScreen = v.findViewById(R.id.mainScreen);
        mainScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
            }
        });

        TextView forgotPasswordButton = v.findViewById(R.id.signInForgotPassword);
        AppUtils.applyTextStyle(getActivity(), forgotPasswordButton, 2);

        ClickBinder forgotPasswordClick = new ClickBinder(forgotPasswordButton, true);
        forgotPasswordClick.setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                if (getActivity() != null) {
                    // Block repeated taps for a second
                    forgotPasswordButton.setClickable(false);
                    openForgotPassword();
                    // Handler() uses the main looper here, so after 1000 ms the link becomes
                    // tappable again on the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            forgotPasswordButton.setClickable(true);
                        }
                    }, 1000);
                }
                return false;
            }
        });

        emailField = v.findViewById(R.id.signInEmailField);
        if (email != null) {
            emailField.setText(email);
        }

        passwordField = v.findViewById(R.id.signInPasswordField);
        // The password starts masked, consistent with passwordVisible being false.
        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // Only the Done action submits. Returning false even then lets the editor's default
        // handling of the action still run.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        submitCredentials();
                }

                return false;
            }
        });

        CardView loginButton = v.findViewById(R.id.shiLoginWithEmail);
        ClickBinder loginButtonClick = new ClickBinder(loginButton, true);
        loginButtonClick.setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                submitCredentials();
                return false;
            }
        });
        // The touch handler decides whether a tap hits the end drawable; see onPasswordTouch.
        passwordField.setOnTouchListener((view, motionEvent) -> onPasswordTouch(view, motionEvent));

        CardView googleButton = v.findViewById(R.id.signInActivityGoogleLogin);
        ClickBinder googleButtonClick = new ClickBinder(googleButton, true);
        googleButtonClick.setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                if (getActivity() != null) {
                    ((SignInActivity) getActivity()).signInWithGoogle(4);
                }
                return false;
            }
        });

        CardView facebookButton = v.findViewById(R.id.signInActivityFacebookLogin);
        ClickBinder facebookButtonClick = new ClickBinder(facebookButton, true);
        facebookButtonClick.setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                if (getActivity() != null) {
                    ((SignInActivity) getActivity()).signInWithFacebook(4);
                }
                return false;
            }
        });

        CardView microsoftButton = v.findViewById(R.id.signInActivityMicrosoftLogin);
        ClickBinder microsoftButtonClick = new ClickBinder(microsoftButton, true);
        microsoftButtonClick.setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                if (getActivity() != null) {
                    ((SignInActivity) getActivity()).signInWithMicrosoft(4);
                }
                return false;
            }
        });

        CardView yahooButton = v.findViewById(R.id.signInActivityYahooLogin);
        ClickBinder yahooButtonClick = new ClickBinder(yahooButton, true);
        yahooButtonClick.setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                if (getActivity() != null) {
                    ((SignInActivity) getActivity()).signInWithYahoo(4);
                }
                return false;
            }
        });

        CardView playGamesButton = v.findViewById(R.id.signInActivityPlayGamesLogin);
        // The Play Games button is wired only when AppUtils reports Play Games available;
        // otherwise it is hidden.
        if (!AppUtils.isPlayGamesUnavailable(getActivity())) {
            ClickBinder playGamesButtonClick = new ClickBinder(playGamesButton, true);
            playGamesButtonClick.setListener(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View view) {
                    if (getActivity() != null) {
                        ((SignInActivity) getActivity()).signInWithPlayGames(4);
                    }
                    return false;
                }
            });
        } else {
            playGamesButton.setVisibility(View.GONE);
        }

        CardView appleButton = v.findViewById(R.id.signInActivityAppleLogin);
        ClickBinder appleButtonClick = new ClickBinder(appleButton, true);
        appleButtonClick.setListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                if (getActivity() != null) {
                    ((SignInActivity) getActivity()).signInWithApple(4);
                }
                return false;
            }
        });

        // Re-checks the same availability so that, with the Play Games button gone, the Yahoo
        // button's start margin drops to 0 and its end margin takes the largeSpaceMere dimension.
        if (getActivity() != null && AppUtils.isPlayGamesUnavailable(getActivity())) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) yahooButton.getLayoutParams();
            params.setMarginStart(0);
            params.setMarginEnd(getActivity().getResources().getDimensionPixelSize(R.dimen.largeSpaceMere));
            yahooButton.setLayoutParams(params);
        }

        TextView disclaimerText = v.findViewById(R.id.shiAgreementText);
        disclaimerText.setText(R.string.sign_in_agreement);
    }

    // A tap on the right-hand drawable toggles password visibility
    @SuppressLint("ClickableViewAccessibility")
    private boolean onPasswordTouch(View view, MotionEvent motionEvent) {
        if ( motionEvent.getAction( ) == MotionEvent.ACTION_UP ) {
            // A tap counts only if it lands within the end drawable's width of the right edge. For
            // example, with width 1000 and drawable width 60, taps at x ≥ 940 toggle. The index-2
            // (right) drawable must be set, or this dereferences null.
            if ( motionEvent.getX( ) >= ( passwordField.getWidth( ) - passwordField.getCompoundDrawables( )[2].getBounds( ).width( ) ) ) {
                // Each toggle keeps the lock icon at the start and swaps the end icon along with
                // the transformation, so icon and masking change together.
                if ( passwordVisible ) {
                    passwordVisible = false;
                    passwordField.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(getActivity(), R.drawable.ic_lock_password),
                            null,
                            ContextCompat.getDrawable(getActivity(), R.drawable.ic_show_password),
                            null
                    );

                    passwordField.setTransformationMethod( PasswordTransformationMethod.getInstance( ) );
                }
                else {
                    passwordVisible = true;
                    passwordField.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(getActivity(), R.drawable.ic_lock_password),
                            null,
                            ContextCompat.getDrawable(getActivity(), R.drawable.ic_hide_password),
                            null
                    );

                    passwordField.setTransformationMethod( HideReturnsTransformationMethod.getInstance( ) );
                }

                // Puts the cursor after the last character once the display mode changes.
                passwordField.setSelection( passwordField.getText( ).length( ) );
                // Consumes the up event so the toggle tap is not also handled as ordinary editing
                // input.
                return true;
            }
        }

        // Any other touch returns false, so normal text-field touch handling continues.
        return false;
    }

    public void openForgotPassword( ) {
        if( getActivity( ) != null ) {
            // The fragment is added on top rather than replacing this one. commitAllowingStateLoss
            // avoids the IllegalStateException that commit throws after state has been saved.
            getActivity( ).getSupportFragmentManager( ).beginTransaction( ).add( R.id.mainActivityContainer, new ForgotPasswordFragment( ), "performance_password_forgot_fragment_tag").commitAllowingStateLoss();
        }
    }

    // Re-inflates the layout on rotation while keeping the typed text
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds only when the orientation differs from the last recorded one, so other
        // configuration changes leave the views alone.
        if (orientation != newConfig.orientation) {
            try {
                // The text is read first because setupViews replaces emailField and passwordField
                // with the newly inflated views.
                String ei = emailField.getText().toString();
                String pw = passwordField.getText().toString();

                ViewGroup container = (ViewGroup) getView();

                if (container != null && getActivity() != null) {
                    // The new layout is nested inside the existing root view instead of replacing
                    // it.
                    container.removeAllViewsInLayout();
                    View v = onCreateView(getActivity().getLayoutInflater(), container, null);

                    if (v != null) {
                        setupViews(v);

                        container.addView(v);

                        if(clearPasswordOnStart) {
                            clearPasswordField();
                        }

                        emailField.setText(ei);
                        passwordField.setText(pw);
                    }
                }
            }
            catch (NullPointerException e) {

            }

            orientation = newConfig.orientation;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sign_in_activity, container, false);

        // The layout is mirrored when AppUtils reports the current language as right-to-left.
        if (AppUtils.isRightToLeft(getActivity(), AppUtils.getLanguage(getActivity()))) {
            v.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        int displayOrientation = AppUtils.getScreenOrientation(getActivity());
        // Becomes the baseline that onConfigurationChanged compares against.
        orientation = displayOrientation;

        // Arguments are read before setupViews so the email prefill and the clear flag are
        // available there.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("sign_in_argument_one")) {
                email = args.getString("sign_in_argument_one");
            }

            if (args.containsKey("sign_in_argument_two")) {
                clearPasswordOnStart = args.getBoolean("sign_in_argument_two");
            }
        }

        setupViews(view);

        // Clears the password after setupViews, since passwordField exists only from that point.
        if(clearPasswordOnStart) {
            clearPasswordField();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // If a LoginFragment holds the register tag it is marked ready; otherwise the cast assumes
        // the host is MainActivity.
        if(getActivity() != null) {
            LoginFragment loginFragment = (LoginFragment)getActivity().getSupportFragmentManager().findFragmentByTag( "performance_register_fragment_tag" );

            if(loginFragment != null) {
                loginFragment.markReady();
            }
            else {
                ((MainActivity) getActivity()).showBottomNavigation();
            }
        }
    }
}
