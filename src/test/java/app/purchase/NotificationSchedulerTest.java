/*
 * Robolectric tests of NotificationScheduler against the shadow alarm manager. Each alarm that has
 * been set is read back by the type and id extras of its pending intent and compared with calendar
 * times built by at(). sync() runs syncRemoteConfig and then idles the looper, after which the
 * tests expect the config's alarms to be set. A local config whose stored timestamp is newer than
 * the remote one is kept as it is. One test fires a scheduled alarm, then checks the notification
 * it posts and the activity that notification opens.
 */
package app.purchase;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.NotificationPublisher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TreeMap;

import database.DatabaseProvider;

/** Alarms from the notification config: what scheduleAll and the single schedules set, and what a fired alarm posts. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSchedulerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationScheduler scheduler = new NotificationScheduler();
    /**
     * Read once per test instance, so trigger times such as now + 10 * DAY are measured from the
     * same instant the scheduler calls are compared with.
     */
    private final long now = System.currentTimeMillis();
    /**
     * INTERVAL_DAY is 86,400,000 ms, a fixed span rather than a calendar day, so offsets built
     * from it ignore daylight-saving shifts.
     */
    private static final long DAY = AlarmManager.INTERVAL_DAY;

    @Before
    public void setUp() {
        // Lets the shadow alarm manager accept exact alarms in every test.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf(context.getSystemService(AlarmManager.class));
    }

    /** "TYPE id" → trigger time of each alarm set. */
    private TreeMap<String, Long> alarms() {
        TreeMap<String, Long> alarms = new TreeMap<>();
        // Keys sort as text in the TreeMap, so the asserted key sets come out in alphabetical
        // order; two alarms with the same type and id collapse into the one read last.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // An intent without an id extra shows up under -1, so it cannot be mistaken for a real
            // id.
            alarms.put(intent.getStringExtra("type") + " " + intent.getIntExtra("id", -1), alarm.triggerAtTime);
        }
        return alarms;
    }

    /** Today plus days, at hour:00. */
    private long at(int days, int hour) {
        // Uses the default time zone and adds the days before setting the hour, so at(3, 18) is
        // three days from today at 18:00:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private void sync() {
        scheduler.syncRemoteConfig(context);
        // Idling after the sync lets any work it posted to the main looper run before the alarms
        // are read.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void scheduleAllSetsTheConfigsAlarmsAfterTheFirstStart() {
        // Installed four days ago, past the first start, ten phrases answered right.
        AppPreferences.disableFirstApplicationStartUp(context);
        AppPreferences.getLanguagesPreferences(context).edit().putLong("first_run_app_time", now - 4 * DAY).apply();
        // Inserts ten WordProgress rows, word ids 1 to 10, each marked Correct = 1, under the
        // current language id.
        for (int word = 1; word <= 10; word++) {
            DatabaseProvider.getInstance(context).execute("INSERT INTO WordProgress (StageID, AppID, WordID, Correct) VALUES (?, 3, ?, 1)",
                    AppUtils.getLanguageId(context), word);
        }
        // A SHARE alarm set ten days out before the sync; the asserts expect it to keep its own
        // time afterwards.
        scheduler.createAlarm(context, "SHARE", 0, 1, scheduler.getAction("SHARE"), now + 10 * DAY);
        sync();

        // DISCOUNT 1 and COURSE 1, counted from the install, are due within a day: skipped.
        assertEquals("[COURSE 2, DISCOUNT 2, DISCOUNT 3, REMINDERSTREAK 0, REVIEW 1, REVIEW 2, SHARE 1, TRIAL 1]", alarms().keySet().toString());
        assertEquals(now + 10 * DAY, (long) alarms().get("SHARE 1"));
        // Trigger times come out as: TRIAL 1 at noon tomorrow, DISCOUNT 2 at 18:00 in three days,
        // COURSE 2 at 17:00 in six days.
        assertEquals(at(1, 12), (long) alarms().get("TRIAL 1"));
        assertEquals(at(3, 18), (long) alarms().get("DISCOUNT 2"));
        assertEquals(at(6, 17), (long) alarms().get("COURSE 2"));
    }

    @Test
    public void singleSchedules() {
        // Syncs first, as the other tests do, so the config is in place before the single
        // schedules run.
        sync();
        scheduler.scheduleSubscription(context);
        scheduler.scheduleTrialEnd(context);
        // scheduleExpired takes an absolute time, and the asserts expect EXPIRED 1 at exactly that
        // time, five seconds from now.
        scheduler.scheduleExpired(context, now + 5000);
        scheduler.scheduleRateNotification(context);
        // An earlier CHALLENGE alarm five days out; after scheduleChallenge the asserts expect
        // CHALLENGE 0 at 9:00 tomorrow.
        scheduler.createAlarm(context, "CHALLENGE", AppUtils.getCurrentCourse(context), 0, scheduler.getAction("CHALLENGE"), now + 5 * DAY);
        scheduler.scheduleChallenge(context);
        TreeMap<String, Long> alarms = alarms();
        assertEquals(at(3, 18), (long) alarms.get("SUBSCRIPTION 1"));
        assertEquals(at(10, 18), (long) alarms.get("SUBSCRIPTION 2"));
        assertEquals(at(5, 10), (long) alarms.get("TRIAL_END_NOTIFICATION 0"));
        assertEquals(now + 5000, (long) alarms.get("EXPIRED 1"));
        assertEquals(at(3, 19), (long) alarms.get("RATE_NOTIFICATION 0"));
        assertEquals(at(1, 9), (long) alarms.get("CHALLENGE 0"));

        // The daily reminder takes the config's ids in turn, replaces the last one and alternates its expression.
        StringBuilder turns = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            if (i == 3) {
                // Set before the fourth turn only; the expected trace still gives expression 2
                // after the 1 of the third turn.
                scheduler.putIntValue(context, "expression_prefer", 2);
            }
            scheduler.scheduleDailyReminder(context);
            // The subMap from "DAILYREMINDER" to "DAILYREMINDER~" keeps the keys that begin with
            // that type, since '~' sorts after the space and the digits; one key per turn shows
            // that each reminder replaced the one before it.
            turns.append(alarms().subMap("DAILYREMINDER", "DAILYREMINDER~").keySet()).append(scheduler.getIntValue(context, "expression"));
        }
        assertEquals("[DAILYREMINDER 1]1[DAILYREMINDER 2]2[DAILYREMINDER 3]1[DAILYREMINDER 1]2", turns.toString());
    }

    @Test
    public void firedAlarmPostsItsNotificationThatOpensTheDashboard() {
        sync();
        // Only TRIAL alarms are fired; the broadcast each one starts runs when the looper idles on
        // the next line.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            if ("TRIAL".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("type"))) {
                alarmManager().fireAlarm(alarm);
            }
        }
        shadowOf(getMainLooper()).idle();
        // Reads the first posted notification, so any notification posted earlier would change
        // which one is checked.
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Your free trial is waiting", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.norvotix.activities.MainActivity", open.getComponent().getClassName());
        assertEquals(111, open.getIntExtra(NotificationPublisher.NOTIFICATION_ID, 0));
    }

    @Test
    public void onlyANewerConfigIsDownloaded() throws Exception {
        // The local config sits under files/notifications and is named by the app's config file
        // id.
        File local = new File(context.getFilesDir(), "notifications/" + AppUtils.getConfigFileId(context));
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), "{}".getBytes());
        // No remote timestamp can exceed Long.MAX_VALUE, so the sync must keep the "{}" file and
        // set no alarms from it.
        scheduler.setConfigTimestamp(context, Long.MAX_VALUE);
        sync();
        assertEquals("{}", new String(Files.readAllBytes(local.toPath())));
        assertTrue(alarms().isEmpty());

        // With a stored timestamp of 1, the remote config counts as newer: the file is rewritten,
        // the stored timestamp moves past 1 and the config's alarms are set.
        scheduler.setConfigTimestamp(context, 1);
        sync();
        assertTrue(new String(Files.readAllBytes(local.toPath())).contains("DAILYREMINDER"));
        assertTrue(scheduler.getConfigTimestamp(context) > 1);
        assertTrue(alarms().containsKey("TRIAL 1"));
    }
}
