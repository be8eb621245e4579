package app.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;

import com.norvotix.utils.AppUtils;

import app.res.R;

/**
 * The account's password reset: the onboarding's reset page on a screen of its own over the
 * sign-in screen, with a backdrop and a title. It takes the focus from the sheet below, so that
 * back closes it first.
 */
public class ForgotPasswordFragment extends app.onboarding.ForgotPasswordFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailField.requestFocus();
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                AppUtils.removeFragment(getActivity(), ForgotPasswordFragment.this);
            }
        });
    }
}
