/*
 * Onboarding page that embeds a DocumentFragment, configured with the stored family subscription
 * offer id, and shows its own onboarding dialog. The child's primary action routes to destination
 * 14 for signed-in users and to 17 otherwise. Its secondary action skips the step.
 */
package app.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import app.res.R;
import app.base.BaseFragment;
import app.base.OnboardDialog;
import app.store.DocumentFragment;

public class FamilyMembersPageFragment extends BaseFragment {

    @Override
    public void buildDialog() {
        final OnboardDialog dialog = new OnboardDialog("OnBoardFamilyMembers", R.drawable.item_onboarding_primary, 585, null, null);
        navigator.show(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_document, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            DocumentFragment fragment = new DocumentFragment();
            fragment.configure(true, AppPreferences.getFamilySubscriptionOfferId(getActivity()));
            // The sign-in state is read when the primary action fires, not when the page is built.
            fragment.setPrimaryListener(() -> {
                if (AppUtils.isSignedIn(getActivity())) {
                    navigator.navigate(14);
                } else {
                    navigator.navigate(17);
                }
            });
            fragment.setSecondaryListener(() -> {
                navigator.skip();
            });
            // The child goes into this fragment's own child manager, inside the R.id.content
            // container of fragment_document.
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.content, fragment, null)
                    .commit();
        } catch (Exception exception) {
        }
    }
}
