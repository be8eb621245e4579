/*
 * Email and password sign-in screen that also offers several third-party sign-in buttons, each
 * handing off to the hosting SignInActivity. bindViews wires the layout: the policy text with two
 * links, a password field whose end icon toggles visibility, and the buttons, which all pass the
 * same argument to their activity methods. Email and password are read only when a login is
 * attempted and are passed to signInWithEmail. A background tap removes the fragment and shows the
 * activity's bottom navigation again; back does the same once ready is set. The host is cast to
 * both MainActivity and SignInActivity, so it must be an instance of each.
 */
package app.account;

import android.content.res.Configuration;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.norvotix.activities.MainActivity;
import com.norvotix.activities.SignInActivity;
import com.norvotix.utils.AppUtils;

import app.core.ClickBinder;
import app.res.DimenIds;
import app.res.ViewIds;
import androidx.core.content.ContextCompat;

public class LoginFragment extends Fragment {
    /**
     * Reassigned on every bindViews call, so after a rebuild they refer to the new layout's
     * fields.
     */
    public EditText emailField, passwordField;
    /**
     * ready gates the back key; bindViews and markReady set it, and nothing here clears it.
     * passwordVisible tracks which state the end icon currently shows.
     */
    public boolean ready, passwordVisible = false;
    /**
     * Starts at -1, a value that matches no orientation constant; onViewCreated replaces it with
     * the real orientation.
     */
    public int orientation = -1;

    /**
     * These static helpers are what the listeners call. Each forwards to the instance method or
     * field of the fragment it is given.
     */
    public static void dismissFragment(LoginFragment fragment) {
        fragment.dismiss();
    }

    public static void submitLogin(LoginFragment fragment) {
        fragment.attemptLogin();
    }

    public static boolean isReady(LoginFragment fragment) {
        return fragment.ready;
    }

    public static void restoreBackKey(LoginFragment fragment) {
        fragment.registerBackKey();
    }

    private void registerBackKey() {
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back is handled only on key release and only once ready is set. Otherwise
                    // the event is returned unconsumed for normal handling.
                    if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK) && isReady(LoginFragment.this)) {
                        dismissFragment(LoginFragment.this);
                        return true;
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Needs a MainActivity host. After this fragment is removed, the bottom navigation is shown
     * again.
     */
    private void dismiss() {
        if (getActivity() != null) {
            AppUtils.removeFragment(getActivity(), this);
            ((MainActivity) getActivity()).showBottomNavigation();
        }
    }

    private void bindViews(View parent) {
        // Marks the screen ready as soon as its views are wired, so back also works after an
        // orientation rebuild.
        ready = true;

        //background click closes the fragment
        RelativeLayout background_rl = parent.findViewById(app.res.ResourceIds.background_rl);
        background_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFragment(LoginFragment.this);
            }
        });

        //terms and privacy links
        TextView policy_tv = parent.findViewById(app.res.ResourceIds.sign_in_policy_tv);
        // The localized template receives two anchors and an escaped ampersand. Html.fromHtml
        // turns the &amp; into a literal & and the anchors into URL spans; flag 0 is the legacy
        // parsing mode.
        Spanned text = Html.fromHtml(getString(app.res.StringIds2.terms_and_privacy, "<a href=\"https://www.company.example/eula/\">Terms</a>", "<a href=\"https://www.company.example/privacy-policy/\">Privacy Policy.</a>", "&amp;"), 0);
        // LinkMovementMethod is what makes the URL spans respond to taps. Without it the links
        // still render but do nothing.
        policy_tv.setMovementMethod(LinkMovementMethod.getInstance());
        policy_tv.setLinkTextColor(ContextCompat.getColorStateList(getActivity(), app.res.StringIds.link_color));
        policy_tv.setText(text);

        emailField = parent.findViewById(app.res.ResourceIds.sign_login_email_ci);
        passwordField = parent.findViewById(app.res.ResourceIds.sign_login_password_ci);
        // The field starts masked, matching passwordVisible being false.
        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's done action submits the same way the login button does. Returning
                // false leaves the default editor-action handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitLogin(LoginFragment.this);
                }
                return false;
            }
        });

        //password show/hide
        passwordField.setOnTouchListener((v, event)-> onPasswordTouch(v, event));

        CardView login_cv = parent.findViewById(app.res.ResourceIds.sign_login_ssi);

        new ClickBinder(login_cv, true).setClickListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View v) {
                submitLogin(LoginFragment.this);

                // The button is disabled for one second after each tap, so rapid repeat taps
                // cannot start several email sign-ins. The Handler posts the re-enable to the main
                // thread.
                login_cv.setEnabled(false);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        login_cv.setEnabled(true);
                    }
                }, 1000);

                return false;
            }
        });

        // Each provider button below follows the same pattern: check that the activity is still
        // attached, then call its sign-in method with 4.
        CardView loginGoogle_cv = parent.findViewById(app.res.ResourceIds.sign_login_gl);

        new ClickBinder(loginGoogle_cv, true).setClickListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View v) {
                if (getActivity() != null) {
                    ((SignInActivity) getActivity()).signInWithGoogle(4);
                }

                return false;
            }
        });

        CardView loginFacebook_cv = parent.findViewById(app.res.ResourceIds.sign_login_fl);

        new ClickBinder(loginFacebook_cv, true).setClickListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View v) {
                if (getActivity() != null) {
                    ((SignInActivity) getActivity()).signInWithFacebook(4);
                }

                return false;
            }
        });

        CardView loginMicrosoft_cv = parent.findViewById(app.res.ResourceIds.sign_login_ml);

        new ClickBinder(loginMicrosoft_cv, true).setClickListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View v) {
                if (getActivity() != null) {
                    ((SignInActivity) getActivity()).signInWithMicrosoft(4);
                }

                return false;
            }
        });

        CardView loginYahoo_cv = parent.findViewById(app.res.ResourceIds.sign_login_yl);

        new ClickBinder(loginYahoo_cv, true).setClickListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View v) {
                if (getActivity() != null) {
                    ((SignInActivity) getActivity()).signInWithYahoo(4);
                }

                return false;
            }
        });

        CardView loginPlayGames_cv = parent.findViewById(app.res.ResourceIds.sign_login_pl);

        // When the games service is unavailable, the button is set to GONE and never gets a
        // listener.
        if (!AppUtils.isPlayGamesUnavailable(getActivity())) {
            new ClickBinder(loginPlayGames_cv, true).setClickListener(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View v) {
                    if (getActivity() != null) {
                        ((SignInActivity) getActivity()).signInWithPlayGames(4);
                    }

                    return false;
                }
            });
        } else {
            loginPlayGames_cv.setVisibility(View.GONE);
        }

        CardView loginApple_cv = parent.findViewById(app.res.ResourceIds.sign_login_apl);

        new ClickBinder(loginApple_cv, true).setClickListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View v) {
                if (getActivity() != null) {
                    ((SignInActivity) getActivity()).signInWithApple(4);
                }

                return false;
            }
        });

        //resize margins when the play games button is hidden
        if (getActivity() != null && AppUtils.isPlayGamesUnavailable(getActivity())) {
            // Applied only when the games button is hidden. In this provider button's LinearLayout
            // params, the start margin is cleared and the end margin is set to
            // login_button_margin. The params are then assigned back so the next layout pass uses
            // them.
            LinearLayout.LayoutParams loginYahoo_LLParam = (LinearLayout.LayoutParams) loginYahoo_cv.getLayoutParams();
            loginYahoo_LLParam.setMarginStart(0);
            loginYahoo_LLParam.setMarginEnd(getActivity().getResources().getDimensionPixelSize(DimenIds.login_button_margin));
            loginYahoo_cv.setLayoutParams(loginYahoo_LLParam);
        }

        // The three divider views are hidden when the layout contains them; the null checks let a
        // layout without a given divider pass.
        View line1 = parent.findViewById(app.res.ResourceIds.sign_divider_1_v);
        if (line1 != null) {
            line1.setVisibility(View.GONE);
        }

        View line2 = parent.findViewById(app.res.ResourceIds.sign_divider_2_v);
        if (line2 != null) {
            line2.setVisibility(View.GONE);
        }

        View line3 = parent.findViewById(app.res.ResourceIds.sign_email_divider_v);
        if (line3 != null) {
            line3.setVisibility(View.GONE);
        }

        TextView seebleTV = parent.findViewById(app.res.ResourceIds.sign_title_tv);
        seebleTV.setText(app.res.StringIds2.sign_in_title);
    }

    /**
     * Sets ready and re-attaches the back-key listener in one call.
     */
    public void markReady() {
        ready = true;
        registerBackKey();
    }

    public final boolean onPasswordTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A release within the end drawable's width from the right edge counts as a tap on the
            // icon. For example, with a 600 px field and a 48 px icon, x ≥ 552 toggles. Index 2 is
            // the right drawable, which must be present.
            if (event.getX() >= (passwordField.getWidth() - passwordField.getCompoundDrawables()[2].getBounds().width())) {
                if (passwordVisible) {
                    passwordVisible = false;
                    passwordField.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), app.res.LayoutIds.ic_password), null, ContextCompat.getDrawable(getActivity(), app.res.LayoutIds.ic_password_hidden), null);
                    // PasswordTransformationMethod masks the characters and
                    // HideReturnsTransformationMethod shows them as typed. Both icons are set
                    // again on each toggle so they match the new state.
                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordVisible = true;
                    passwordField.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), app.res.LayoutIds.ic_password), null, ContextCompat.getDrawable(getActivity(), app.res.LayoutIds.ic_password_shown), null);
                    passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }

                //move cursor to the end
                passwordField.setSelection(passwordField.getText().length());
                // Returning true consumes the icon tap. Touches elsewhere return false and reach
                // the EditText's own handling.
                return true;
            }
        }

        return false;
    }

    public final void attemptLogin() {
        // Does nothing until bindViews has assigned the fields.
        if (getActivity() != null && emailField != null) {
            //hide keyboard
            AppUtils.hideKeyboard(getActivity(), emailField);

            // Only the email is trimmed. The password is sent exactly as typed, including any
            // leading or trailing spaces.
            String email = emailField.getText().toString().trim();
            String password = passwordField.getText().toString();

            ((SignInActivity) getActivity()).signInWithEmail(email, password);
        }
    }

    /**
     * Ignored before the views exist or when the value is null.
     */
    public void setEmailText(String mail) {
        if (emailField != null && mail != null) {
            emailField.setText(mail);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (orientation != newConfig.orientation) {
            try {
                // The typed text is read before the rebuild because bindViews replaces emailField
                // and passwordField with the new layout's empty fields. It is written back into
                // them below.
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();

                ViewGroup parent = (ViewGroup) getView();
                if (parent != null && getActivity() != null) {
                    parent.removeAllViewsInLayout();

                    View newView = onCreateView(getActivity().getLayoutInflater(), parent, null);
                    if (newView != null) {
                        bindViews(newView);
                        parent.addView(newView);

                        emailField.setText(email);
                        passwordField.setText(password);
                    }
                }
            } catch (NullPointerException e) {}

            // The back listener is restored after 150 ms so it binds to the new root's focus. This
            // runs even when the rebuild was skipped.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    restoreBackKey(LoginFragment.this);
                }
            }, 150);

            // Updated last, so the stored orientation changes whether or not the rebuild
            // completed.
            orientation = newConfig.orientation;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerBackKey();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Records the orientation before binding, so later configuration changes compare against
        // this layout.
        orientation = AppUtils.getOrientation(getActivity());
        bindViews(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returnView = inflater.inflate(ViewIds.fragment_login, container, false);

        // The layout is forced right-to-left when the app's selected language is a right-to-left
        // language.
        if (AppUtils.isRtlLanguage(getActivity(), AppUtils.getLanguage(getActivity()))) {
            returnView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        return returnView;
    }
}
