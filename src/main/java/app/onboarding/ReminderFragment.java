/*
 * Onboarding page for picking a reminder time on a 24-hour TimePicker. onViewCreated loads the
 * training settings store and starts tracking picker changes in selectedTime. onResume seeds the
 * picker from the stored time. The dialog's action saves the time, switches the reminder on with
 * status 1, records an analytics event and navigates to destination 11. The page's done button
 * navigates to 11 without saving.
 */
package app.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norvotix.utils.AppPreferences;

import app.res.R;
import kb.AnalyticsTracker;
import app.core.ClickBinder;
import app.base.BaseFragment;
import app.base.OnboardDialog;
import db.GoalManager;

import java.util.Calendar;

public class ReminderFragment extends BaseFragment {

    public TimePicker timePicker;
    /**
     * Two-element array, hour first and then minute, shared by the picker listener and
     * saveReminderTime.
     */
    public int[] selectedTime;
    public GoalManager reminderStore;

    @Override
    public void buildDialog() {
        final OnboardDialog dialog = new OnboardDialog("onboard_reminder", R.drawable.item_onboarding_primary, 450, null, getString(R.string.set_reminder_time_title));
        dialog.setListener(new ActionListener() {
            @Override
            public void onClick(View view) {
                saveReminderTime();
            }
        });
        navigator.show(dialog);
    }

    public final void saveReminderTime() {
        // The status is written before the time, and both writes go to the store loaded in
        // onViewCreated.
        reminderStore.setReminderStatus(getContext(), 1);
        reminderStore.setReminderTime(getContext(), selectedTime);

        final AnalyticsTracker tracker = new AnalyticsTracker();
        tracker.trackReminderSet(getContext(), "t", selectedTime);

        navigator.navigate(11);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding_reminder, container, false);
    }

    @Override
    public void onResume() {
        // selectedTime is replaced by the array returned from the store, so later picker changes
        // write into that array.
        selectedTime = reminderStore.getReminderTime();

        int hour = selectedTime[0];
        int minute = selectedTime[1];

        // No stored time yet: start from the current hour
        if (hour == 0 && minute == 0) {
            // Example: a stored 0:00 opened at 14:37 shows 14:00, because only the hour comes from
            // the clock and the minute stays 0. A reminder really set to 0:00 takes this path too.
            Calendar c = Calendar.getInstance();
            hour = c.get(Calendar.HOUR_OF_DAY);
            selectedTime[0] = hour;
        }

        timePicker.setHour(hour);
        timePicker.setMinute(minute);

        // super.onResume runs only after the picker has been set.
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        selectedTime = new int[2];
        reminderStore = AppPreferences.getCurrentTrainingSettings(getActivity());

        timePicker = (TimePicker) view.findViewById(R.id.reminder_dialog_time_picker);
        timePicker.setIs24HourView(true);

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                // Keeps selectedTime in step with the picker, so saveReminderTime stores whatever
                // is shown.
                selectedTime[0] = hour;
                selectedTime[1] = minute;
            }
        });

        final TextView done = (TextView) view.findViewById(R.id.reminder_dialog_done_btn);
        new ClickBinder(done, true).setClickListener(new ClickBinder.ClickListener() {
            @Override
            public boolean onClick(View view) {
                // Leaves without saving the picked time or changing the reminder status.
                navigator.navigate(11);
                return false;
            }
        });
    }
}
