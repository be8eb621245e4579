/*
 * Collects the user's age during onboarding with a wheel of years and derives kids mode from it.
 * setupPicker fills the wheel with the last 101 years and starts it on the current year. Each
 * selection turns the chosen year into an age and re-sends the dialog, whose button is enabled
 * only for a year before the current one. onResume applies any saved age the same way. Submitting
 * saves the age, sets kids mode on the current training settings, reports it to analytics and
 * moves to onboarding step 9.
 */
package app.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import app.res.DimenIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.StringIds2;
import app.res.ViewIds;

import app.base.BaseFragment;
import app.base.OnboardDialog;

import com.aigestudio.wheelpicker.WheelPicker;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import db.GoalManager;

import java.time.Year;
import java.util.ArrayList;

import kb.AnalyticsTracker;

public class OnboardAgeFragment extends BaseFragment {

    /**
     * Captured when the picker is built; every age is this year minus the selected year.
     */
    public int currentYear;
    public int age;

    public WheelPicker agePicker;
    /**
     * Controls whether the dialog button is enabled and whether submitAge runs; it becomes true
     * only when a year before currentYear is picked or a saved age is restored.
     */
    public boolean ageSelected = false;

    public OnboardAgeFragment() {}

    // restore previous age settings if set
    private void restoreAge() {
        int userAge = AppPreferences.getUserAge(getActivity());

        // A stored value of zero or less counts as no saved age, so the picker and dialog are left
        // alone.
        if (userAge > 0) {
            // Years run oldest first, so age a sits at index size-1-a. With 101 entries, age 30
            // maps to index 70, which holds currentYear-100+70 = currentYear-30.
            agePicker.setSelectedItemPosition(agePicker.getData().size() - 1 - userAge);
            age = userAge;
            ageSelected = true;
            showDialog();
        }
    }

    private void setupPicker(View root) {
        if (getActivity() == null)
            return;

        currentYear = Year.now().getValue();
        agePicker = root.findViewById(ResourceIds.year_picker);
        agePicker.setVisibleItemCount(5);
        agePicker.setCurtain(true);

        int curtainColor = ContextCompat.getColor(getActivity(), StringIds.picker_curtain);
        agePicker.setCurtainColor(curtainColor);
        agePicker.setAtmospheric(true);

        int textColor = ContextCompat.getColor(getActivity(), StringIds.picker_text);
        agePicker.setItemTextColor(textColor);

        int textSize = getResources().getDimensionPixelSize(AppUtils.isTablet(getActivity()) ? DimenIds.picker_text_size_large : DimenIds.picker_text_size);
        agePicker.setItemTextSize(textSize);

        // Holds 101 boxed years, from currentYear-100 up to and including currentYear, oldest
        // first, which is the layout restoreAge and onAgeSelected rely on.
        ArrayList data = new ArrayList<>();
        for (int i = currentYear - 100; i <= currentYear; i++) {
            data.add(i);
        }
        agePicker.setData(data);

        agePicker.setSelected(true);
        agePicker.setCurved(true);

        // scroll to position
        agePicker.post(() -> scrollToEnd(data));

        agePicker.setOnItemSelectedListener((picker, item, position) -> onAgeSelected(picker, item, position));

    }

    @Override
    public void showDialog() {
        if (getActivity() != null) {
            // The dialog is rebuilt on every call, so its button state always reflects the current
            // ageSelected.
            OnboardDialog dialog = new OnboardDialog("onboard_age", LayoutIds.age_dialog_image, 360, null, getActivity().getString(StringIds2.age_dialog_text));
            dialog.setButtonEnabled(ageSelected);
            dialog.setButtonListener(new ClickCallback() {
                @Override
                public void onClick(View view) {
                    if (ageSelected)
                        submitAge();
                }
            });

            if (navigator != null)
                navigator.setDialog(dialog);
        }
    }

    public final void submitAge() {
        if (getActivity() != null) {

            AppPreferences.setUserAge(getActivity(), age);

            // children's mode for ages up to 13
            GoalManager currentGoal = AppPreferences.getCurrentTrainingSettings(getActivity());
            // The flag is written through the training settings fetched just above, and the
            // analytics call reads it back from the same object.
            currentGoal.setKidsMode(getActivity(), age <= 13 ? 1 : 0);

            // registering changed info to analytics on change
            new AnalyticsTracker().setUserProperty(getActivity(), "ch", currentGoal.getKidsMode());

            // Moves on to onboarding step 9.
            navigator.navigate(9);
        }
    }

    /**
     * Selects the last entry, the current year, which means age 0. setupPicker posts this call, so
     * it runs later on the UI thread's queue and not during setup.
     */
    public final void scrollToEnd(ArrayList data) {
        agePicker.setSelectedItemPosition(data.size() - 1);
    }

    public final void onAgeSelected(WheelPicker picker, Object data, int position) {
        int value = (Integer) data;

        // Picking the current year gives age 0 and leaves ageSelected false, so the button stays
        // disabled. Picking currentYear-25 gives age 25 and enables it.
        ageSelected = value < currentYear;
        age = currentYear - value;

        showDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ViewIds.fragment_onboard_age, container, false);
    }

    @Override
    public void onResume() {
        // Runs after onViewCreated has built the picker, so agePicker is set when a saved age is
        // applied.
        restoreAge();
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setupPicker(view);
    }
}
