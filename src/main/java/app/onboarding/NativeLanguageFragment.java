/*
 * Lets the user pick a native language from a list and keeps the selected row in view.
 * NativeAdapter reports two things. Selections rebuild the onboarding dialog. Scroll requests are
 * carried out after the next layout pass. The dialog is placed at position -1 for right-to-left
 * interface languages and at 1 otherwise.
 */
package app.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import app.res.R;
import app.adapter.NativeAdapter;
import app.base.BaseFragment;
import app.base.OnboardDialog;

public class NativeLanguageFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public NativeAdapter nativeAdapter;

    @Override
    public void buildDialog() {
        final OnboardDialog dialog = new OnboardDialog(
                "onboard_native",
                R.drawable.item_onboarding_primary,
                45,
                getString(R.string.your_nativelang),
                getString(R.string.set_reminder_time_title));

        if (AppUtils.isRtlLanguage(getActivity(), AppUtils.getCurrentLanguage(getActivity()))) {
            dialog.setPosition(-1);
        } else {
            dialog.setPosition(1);
        }

        if (navigator != null) {
            navigator.show(dialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding_native, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Records 1 as the last visited onboarding page.
        AppPreferences.setLastVisitedOnboarding(getActivity(), 1);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onViewCreated, so recyclerView and nativeAdapter are both set; this jumps to
        // the selected row without animation.
        recyclerView.scrollToPosition(nativeAdapter.getSelectedIndex());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.native_recycler);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        final NativeAdapter.Listener listener = new NativeAdapter.Listener() {
            @Override
            public void onSelected() {
                NativeLanguageFragment.this.buildDialog();
            }

            @Override
            public void onScrollRequested() {
                // Posting defers reading the visible positions until the list has laid out.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Offset the target position by half the span between the two layout positions
                        final int offset = Math.round(Math.abs(
                                layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition()) / 2.0F);
                        // Worked example: first visible 4 and last visible 11 give |11 - 4| / 2.0
                        // = 3.5, rounded to 4. With selected index 20 the list scrolls toward 24,
                        // so when scrolling down the selected row stops about four rows above the
                        // bottom edge.
                        recyclerView.smoothScrollToPosition(nativeAdapter.getSelectedIndex() + offset);
                    }
                });
            }
        };
        // The last argument tells the adapter whether no native language has been stored yet.
        recyclerView.setAdapter(nativeAdapter = new NativeAdapter(getActivity(), listener,
                AppPreferences.isNativeLanguageNotSet(getActivity())));
    }
}
