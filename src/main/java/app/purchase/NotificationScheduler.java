/*
 * Fetches a notification config file from Firebase Storage, keeps a local copy current and
 * schedules local notification alarms through AlarmManager. syncRemoteConfig asks for the config
 * file's metadata. On success, or through FallbackListener for a fixed fallback file on failure,
 * downloadConfig compares the server update time with the stored timestamp, downloads only when
 * needed and then calls scheduleAll. The schedule methods compute times with getAlarmTime and all
 * pass through createAlarm, while cancelAlarm rebuilds the same broadcast intent to remove one.
 * The shared state is saved alarm times and preference values inherited from NotificationBase.
 */
package app.purchase;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.billing.TimeTracker;
import app.core.DefaultLanguageProvider;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.notifications.AlarmReceiver;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class NotificationScheduler extends NotificationBase {


    /**
     * Returns without any request when context is null. The work completes later on the task
     * listeners, so no alarm has been scheduled yet when this method returns.
     */
    public void syncRemoteConfig(Context context) {

        if (context == null) return;

        prepare(context);

        // Example: a config file id of 7 gives pushnotifications/android/7.json.
        String fileName = "pushnotifications/android/" + AppUtils.getConfigFileId(context) + ".json";

        FirebaseStorage storage = FirebaseStorage.getInstance("gs://resources.example");
        StorageReference rootRef = storage.getReference();
        StorageReference fileRef = rootRef.child(fileName);
        fileRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
            @Override
            public void onSuccess(StorageMetadata storageMetaData) {
                handleDownload(NotificationScheduler.this, context, fileRef, storageMetaData);
            }
        })
        // This listener sits on the same getMetadata() task, so only one of the success path and
        // the failure path runs for a single request.
        .addOnFailureListener(new FallbackListener(this, rootRef, "pushnotifications/android/16.json", context));
    }


    /**
     * Chooses between the cached file and a fresh download. Every branch ends in scheduleAll, so
     * alarms are still scheduled when the download fails.
     */
    public final void downloadConfig(Context context, StorageReference fileRef, StorageMetadata storageMetaData) {

        if (context != null) {

            long storedTimestamp = getConfigTimestamp(context);
            long serverTimestamp = storageMetaData.getUpdatedTimeMillis();
            String directory = context.getFilesDir().getAbsolutePath() + "/notifications/";
            // The local copy is named by the bare config file id, without the .json suffix of the
            // remote name, inside files/notifications/.
            File localFile = new File(directory, String.valueOf(AppUtils.getConfigFileId(context)));



            // Example: a stored timestamp of 1000 against a server time of 1000, with the file
            // present, skips the download. A stored 900 against 1000, or a missing file, downloads
            // again.
            if (storedTimestamp >= serverTimestamp && localFile.exists()) {
                scheduleAll(context);
            } else {

                // The directory must exist before getFile can write the local file into it.
                AppUtils.createDirectory(directory);

                fileRef.getFile(localFile)
                        .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                // The timestamp is saved only after a successful download, so a
                                // failed download is attempted again on the next sync.
                                setConfigTimestamp(context, serverTimestamp);
                                scheduleAll(context);
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {

                                if (e.getMessage() != null) {
                                    new StringBuilder().append(e.getMessage()).append("");
                                }

                                scheduleAll(context);
                            }
                        });
            }
        }
    }

    /**
     * Reschedules each standing notification kind in a fixed order and removes any pending
     * complete-daily alarm for the current course.
     */
    public final void scheduleAll(Context context) {

        if (context != null) {

            // The first-start flag picks the last getAlarmTime argument: 1 on first start and 2
            // otherwise. The value 2 is also what scheduleAlarm passes when rescheduling.
            boolean isFirstStart = AppPreferences.isFirstApplicationStartUp(context);

            //share
            createAlarm(context, "SHARE", 0, 1, getAction("SHARE"), getAlarmTime(context, "SHARE", 0, 1, isFirstStart ? 1 : 2));

            //trial
            createAlarm(context, "TRIAL", 0, 1, getAction("TRIAL"), getAlarmTime(context, "TRIAL", 0, 1, isFirstStart ? 1 : 2));

            //review, if it's possible
            scheduleReview(context);

            //discount notifications with ids 1 to 25
            scheduleDiscount(context);

            //course
            scheduleCourse(context);

            //cancel remaining complete-daily notification
            cancelAlarm(context, "COMPLETEDAILY", AppUtils.getCurrentCourse(context), 0);

            //reminder streak
            scheduleReminderStreak(context);

        }

    }

    /**
     * Sets the two course alarms for the course returned by getCourseForAlarm. Each alarm is set
     * only when its time lies more than one day ahead.
     */
    public final void scheduleCourse(Context context) {

        // Now is device time or server time, depending on useLocalTime.
        long localTime = AppUtils.useLocalTime(context) ? Calendar.getInstance().getTimeInMillis() : AppUtils.getServerTime();
        int period = AppUtils.getCourseForAlarm(context);

        long time1 = getAlarmTime(context, "COURSE", period, 1, 1);

        long time2 = getAlarmTime(context, "COURSE", period, 2, 1);

        long interval1 = time1 - localTime;

        // INTERVAL_DAY is 86,400,000 ms and the test is strict. A time 36 hours ahead gives
        // 129,600,000 and is scheduled, while one exactly 24 hours ahead is skipped.
        if (interval1 > AlarmManager.INTERVAL_DAY) {
            createAlarm(context, "COURSE", period, 1, getAction("COURSE"), time1);
        }

        if (time2 - localTime > AlarmManager.INTERVAL_DAY) {
            createAlarm(context, "COURSE", period, 2, getAction("COURSE"), time2);
        }

    }


    public final void scheduleDiscount(Context context) {

        long localTime = AppUtils.useLocalTime(context) ? Calendar.getInstance().getTimeInMillis() : AppUtils.getServerTime();
        long interval;

        // Covers ids 1 to 25 inclusive. It uses the same more-than-a-day rule as scheduleCourse,
        // so past or near times are dropped without notice.
        for (int i = 1; i < 26; i++) {
            long time = getAlarmTime(context, "DISCOUNT", 0, i, 1);
            interval = time - localTime;
            if (interval > AlarmManager.INTERVAL_DAY) {
                createAlarm(context, "DISCOUNT", 0, i, getAction("DISCOUNT"), time);
            }
        }
    }

    /**
     * Sets one exact alarm that fires a broadcast to AlarmReceiver, with type, course and id as
     * extras. Times of zero or below, and alarms that alarmExists reports, are skipped. Any
     * exception is swallowed, so a failure partway through leaves the later steps, such as saving
     * the time, undone.
     */
    public void createAlarm(Context context, String type, int course, int id, String action, long timeInMillis) {

        if (context != null && timeInMillis > 0) {

            try {

                if (!alarmExists(context, type, course, id)) {

                    // Extras do not count toward PendingIntent identity, so alarms are told apart
                    // only by the action and by this request code built from type and id. Course
                    // is not part of it.
                    int requestCode = getRequestCode(type, id);

                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent(context, AlarmReceiver.class);
                    intent.setAction(action);
                    intent.putExtra("type", type);
                    intent.putExtra("course", course);
                    intent.putExtra("id", id);
                    // FLAG_CANCEL_CURRENT drops any matching earlier intent, and FLAG_IMMUTABLE
                    // stops the extras from being altered after creation.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    boolean notificationsEnabled = AppUtils.areNotificationsEnabled(context);

                    // When notifications are disabled or no AlarmManager is available, nothing is
                    // set and no time is saved.
                    if (alarmManager != null && notificationsEnabled) {

                        // RTC_WAKEUP with setExactAndAllowWhileIdle fires at the wall-clock time
                        // even while the device is idle, and wakes it.
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);

                        new StringBuilder().append("new alarm created on ").append(AppUtils.formatDate(timeInMillis, "HH:mm:ss, dd.MM.yyyy")).append(" ").append(describeAlarm(type, id));

                        saveAlarmTime(context, type, course, id, timeInMillis);

                        if (type.equalsIgnoreCase("DAILYREMINDER")) {

                            int nextExpression;
                            int expressionPrefer = getIntValue(context, "expression_prefer");
                            int expression = getIntValue(context, "expression");

                            // With no preferred expression the value alternates: 0 or 2 becomes 1,
                            // and 1 or any other value becomes 2. A nonzero preference is used as
                            // is.
                            if (expressionPrefer == 0) {
                                nextExpression = expression == 0 ? 1 : (expression == 2 ? 1 : 2);
                            } else {
                                nextExpression = expressionPrefer;
                            }


                            putIntValue(context, "expression", nextExpression);
                            // The reminder id is stored under the id key and expression, and also
                            // as the last reminder id, which scheduleDailyReminder cancels on its
                            // next run.
                            putIntValue(context, "current_id_" + getIdKey(context) + "_" + nextExpression, id);
                            setLastReminderId(context, id);
                        }
                    }
                } else {
                    new StringBuilder().append("alarm ").append(describeAlarm(type, id)).append(" action: ").append(action).append(" exist on ")
                            .append(AppUtils.formatDate(getSavedAlarmTime(context, type, course, id), "HH:mm:ss, dd.MM.yyyy"));
                }

            } catch (Exception e) {
                //scheduling errors are ignored
            }
        }
    }

    public void scheduleSubscription(Context context) {

        if (context != null) {

            // Each of the two subscription alarms is gated by its own needsSubscriptionAlarm
            // check.
            if (needsSubscriptionAlarm(context, 1)) {
                createAlarm(context, "SUBSCRIPTION", 0, 1, getAction("SUBSCRIPTION"), getAlarmTime(context, "SUBSCRIPTION", 0, 1, 1));
            }

            if (needsSubscriptionAlarm(context, 2)) {
                createAlarm(context, "SUBSCRIPTION", 0, 2, getAction("SUBSCRIPTION"), getAlarmTime(context, "SUBSCRIPTION", 0, 2, 1));
            }
        }
    }

    public void scheduleReminderStreak(Context context) {

        if (context != null) {
            int course = AppUtils.getCurrentCourse(context);
            createAlarm(context, "REMINDERSTREAK", course, 0, getAction("REMINDERSTREAK"), getAlarmTime(context, "REMINDERSTREAK", course, 0, 1));
        }
    }

    //cancel the streak reminder and schedule it again
    public void resetReminderStreak(Context context) {
        // Cancelling also saves 0 as the alarm time. createAlarm skips any alarm that alarmExists
        // reports, so the cancel must come before the reschedule.
        cancelAlarm(context, "REMINDERSTREAK", AppUtils.getCurrentCourse(context), 0);
        scheduleReminderStreak(context);
    }

    public void scheduleTrialEnd(Context context) {

        if (context != null) {
            createAlarm(context, "TRIAL_END_NOTIFICATION", 0, 0, getAction("TRIAL_END_NOTIFICATION"), getAlarmTime(context, "TRIAL_END_NOTIFICATION", 0, 0, 1));
        }
    }

    public void scheduleExpired(Context context, long timestamp) {
        if (context != null) {
            // The caller supplies the absolute fire time. A value of zero or below is ignored by
            // createAlarm.
            createAlarm(context, "EXPIRED", 0, 1, getAction("EXPIRED"), timestamp);
        }
    }

    public void scheduleReview(Context context) {

        if (context != null) {

            // Alarm 1 needs a nonzero first entry for progress 2 or 3. Alarm 2 needs a second
            // entry of at least 10 in either one.
            int[] progress2 = getProgress(context, 2);
            int[] progress3 = getProgress(context, 3);

            if (progress2[0] != 0 || progress3[0] != 0) {
                createAlarm(context, "REVIEW", 0, 1, getAction("REVIEW"), getAlarmTime(context, "REVIEW", 0, 1, 1));
            }


            if (progress2[1] >= 10 || progress3[1] >= 10) {
                createAlarm(context, "REVIEW", 0, 2, getAction("REVIEW"), getAlarmTime(context, "REVIEW", 0, 2, 1));
            }
        }
    }

    public void scheduleRateNotification(Context context) {

        if (context != null) {
            createAlarm(context, "RATE_NOTIFICATION", 0, 0, getAction("RATE_NOTIFICATION"), getAlarmTime(context, "RATE_NOTIFICATION", 0, 0, 1));
        }
    }


    //schedule challenge notification for the current course
    public void scheduleChallenge(Context context) {

        if (context != null && AppUtils.isChallengeEnabled(context)) {

            int course = AppUtils.getCurrentCourse(context);

            // The existing challenge alarm for the course is cancelled first so that the new time
            // replaces it.
            cancelAlarm(context, "CHALLENGE", course, 0);
            createAlarm(context, "CHALLENGE", course, 0, getAction("CHALLENGE"), getAlarmTime(context, "CHALLENGE", course, 0, 1));
        }
    }


    //schedule daily reminder notification
    public void scheduleDailyReminder(Context context) {

        if (context != null) {

            // The next id is read before the old alarm is cancelled. The cancel uses the last
            // stored id, and createAlarm records the new id as the last one only when the alarm is
            // actually set.
            int id = getNextReminderId(context);

            cancelAlarm(context, "DAILYREMINDER", 0, getLastReminderId(context));
            createAlarm(context, "DAILYREMINDER", 0, id, getAction("DAILYREMINDER"), getAlarmTime(context, "DAILYREMINDER", 0, id, 1));
        }
    }


    //schedule daily study notification
    public void scheduleCompleteDaily(Context context) {

        if (context != null) {

            // Reschedules only when some learning time is recorded for today but it is below the
            // daily goal. Zero time, or a goal already met, leaves the alarm as it is.
            if (isAvailableToday(context)) {

                int course = AppUtils.getCurrentCourse(context);

                DefaultLanguageProvider languageSpecific = new DefaultLanguageProvider();
                // The goal comes from the current course's setting stored under go.
                int todayGoal = languageSpecific.getDailyGoal(context, AppPreferences.getSettingValue(context, AppUtils.getCurrentCourse(context), "go"));

                long localTime = AppUtils.useLocalTime(context) ? Calendar.getInstance().getTimeInMillis() : AppUtils.getServerTime();
                TimeTracker timeTracker = new TimeTracker();
                // Both bounds are the same instant. Only the second value of the first entry, a
                // time in milliseconds, is used.
                ArrayList<long[]> learnAndFirstTime = timeTracker.getLearnTimes(context, localTime, localTime);

                if (!learnAndFirstTime.isEmpty() && learnAndFirstTime.get(0)[1] > 0) {

                    // Example: 1,500,000 ms gives 25 minutes. With a goal of 30 the alarm is
                    // rebuilt; with a goal of 20 it is not.
                    int todayTime = (int) (learnAndFirstTime.get(0)[1] / 1000 / 60);
                    if (todayTime < todayGoal) {

                        cancelAlarm(context, "COMPLETEDAILY", AppUtils.getCurrentCourse(context), 0);
                        resetCompleteDaily(context);
                        createAlarm(context, "COMPLETEDAILY", course, 0, getAction("COMPLETEDAILY"), getAlarmTime(context, "COMPLETEDAILY", course, 0, 1));
                    }
                }
            } else {
                new StringBuilder().append("alarm ").append(describeAlarm("COMPLETEDAILY", 0)).append(" action: ").append(getAction("COMPLETEDAILY")).append(" not available today");
            }
        }
    }

    /**
     * Rebuilds the same action, extras and request code that createAlarm uses, so the
     * PendingIntent matches and AlarmManager.cancel removes the alarm. It then saves 0 as the
     * alarm's time.
     */
    public void cancelAlarm(Context context, String type, int course, int id) {

        if (context != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                Intent intent = new Intent(context, AlarmReceiver.class);
                intent.setAction(getAction(type));
                intent.putExtra("type", type);
                intent.putExtra("course", course);
                intent.putExtra("id", id);
                // With FLAG_CANCEL_CURRENT this call cancels any matching pending intent and
                // returns a new one rather than null.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, getRequestCode(type, id), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                if (pendingIntent != null) {
                    alarmManager.cancel(pendingIntent);
                    saveAlarmTime(context, type, course, id, 0);
                }
            }
        }
    }

    //schedule a notification again; discounts are rescheduled all together
    public void scheduleAlarm(Context context, String type, int course, int id, String tag) {

        if (type.equalsIgnoreCase("DISCOUNT")) {
            scheduleDiscount(context);
        } else {
            // For types other than DISCOUNT, tag becomes the intent action and getAlarmTime gets 2
            // as its last argument.
            createAlarm(context, type, course, id, tag, getAlarmTime(context, type, course, id, 2));
        }
    }


    public static void scheduleDefaults(NotificationScheduler notificationScheduler, Context context) {
        notificationScheduler.scheduleAll(context);
    }

    /**
     * Static entry point that forwards to the instance. Both metadata success listeners call it.
     */
    public static void handleDownload(NotificationScheduler notificationScheduler, Context context, StorageReference fileRef, StorageMetadata storageMetaData) {
        notificationScheduler.downloadConfig(context, fileRef, storageMetaData);
    }
}
