/*
 * Password-reset step. It shows an email field, pre-filled from initialText when that is
 * non-empty. Both the keyboard's Done action and the reset button call submitEmail. submitEmail
 * trims the input, hides the keyboard and passes the email to the hosting SignInActivity for
 * validation and reset. The host activity must be a SignInActivity, or the cast there fails.
 */
package app.onboarding;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.base.BaseFragment;
import app.base.OnboardDialog;
import app.core.ClickBinder;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds2;
import app.res.ViewIds;

import com.norvotix.activities.SignInActivity;
import com.norvotix.utils.AppUtils;

public class ForgotPasswordFragment extends BaseFragment {
	public EditText emailField;
	/**
	 * Read only in setupViews, so it must be assigned before the view is created to pre-fill the
	 * field. Null or empty leaves the field unchanged.
	 */
	public String initialText;

	private void setupViews(View view) {
		emailField = view.findViewById(ResourceIds.email_input);

		if (initialText != null && !initialText.isEmpty()) {
			emailField.setText(initialText);
		}

		emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					submitEmail();
				}
				// Returning false marks the editor action as not consumed, so the system's default
				// handling still runs after the submit.
				return false;
			}
		});

		View actionView = view.findViewById(ResourceIds.reset_password_button);

		new ClickBinder(actionView, true).bind(new ClickBinder.ClickListener() {
			@Override
			public boolean onClick(View v) {
				submitEmail();
				return false;
			}
		});
		((TextView) actionView.findViewById(ResourceIds.button_text)).setText(StringIds2.reset_password_button);
	}

	private void submitEmail() {
		// Does nothing when the fragment is detached or when setupViews has not yet assigned the
		// field.
		if (getActivity() == null || emailField == null) return;

		String email = emailField.getText().toString().trim();

		if (getActivity() != null) {
			AppUtils.hideKeyboard(getActivity(), emailField);
			((SignInActivity) getActivity()).validateAndResetPassword(email);
		}
	}

	@Override
	public void setupActionButton() {
		OnboardDialog action = new OnboardDialog("forgot_password", LayoutIds.onboard_icon_default, -1, getString(StringIds2.forgot_password_title), null);
		navigator.showDialog(action);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(ViewIds.fragment_onboard_forgot_password, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		setupViews(view);
	}

}
