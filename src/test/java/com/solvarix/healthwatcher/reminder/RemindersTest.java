/*
 * Exercises reminders under Robolectric: the add sheet in AddHealthRemindersActivity, the row
 * switch and delete, BootReceiver, AlarmReceiver's notification, and MyWorker. Results are judged
 * by what ReminderDatabase stores and which alarms ShadowAlarmManager holds. Alarms are told apart
 * by their PendingIntent request codes, and every expected code here equals reminder id times 100
 * plus the Calendar day of week; for example, id 1 on Monday and Friday gives 102 and 106.
 * WidgetTest also uses the static helpers app, codes, idle and settleWorker. Each test first waits
 * out the run of the unique work "reminders", which would otherwise set alarms while a test is
 * counting them.
 */
package com.solvarix.healthwatcher.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.shawnlin.numberpicker.NumberPicker;
import com.solvarix.healthwatcher.HeartMainActivity;
import com.solvarix.healthwatcher.worker.MyWorker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.reminder.Reminder;
import app.reminder.ReminderDatabase;
import app.reminder.ReminderScheduler;
import com.solvarix.healthwatcher.R;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ShadowAlarmManager alarms() {
        // This is the shadow of the application's AlarmManager, whose scheduled-alarm list every
        // alarm check here reads.
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** Request codes of the alarms now set. */
    public static List<Integer> codes() {
        List<Integer> codes = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            codes.add(shadowOf(a.operation).getRequestCode());
        }
        // Sorting makes comparisons independent of the order in which alarms were set. An empty
        // list means no alarm is pending.
        Collections.sort(codes);
        return codes;
    }

    static void save(Reminder reminder) {
        // Writes the reminder straight into the database before any activity is built, so the
        // screen loads it as stored data.
        new ReminderDatabase(RuntimeEnvironment.getApplication()).saveReminder(reminder);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * BaseApplication's first MyWorker run (in whichever test first starts WorkManager) sets alarms
     * from WorkManager's own threads; let it finish so it cannot set them in the middle of a test.
     */
    public static void settleWorker() throws Exception {
        WorkManagerImpl wm = WorkManagerImpl.getInstance(app());
        // If the live WorkManager was set up with another test's Application, its work does not
        // belong to this app, so there is nothing to wait for.
        if (wm.getApplicationContext() != app()) return;
        // Each get blocks on a query that runs on WorkManager's own executor. Repeating it gives
        // tasks already queued there, such as enqueuing the work, the chance to complete before
        // the state is read.
        for (int i = 0; i < 4; i++) wm.getWorkInfosForUniqueWork("reminders").get();
        List<WorkInfo> work;
        // Drains the main looper for as long as the first entry is RUNNING. The loop ends once the
        // work list is empty or the work reaches any other state.
        while (!(work = wm.getWorkInfosForUniqueWork("reminders").get()).isEmpty()
                && work.get(0).getState() == WorkInfo.State.RUNNING) idle();
    }

    @Before
    public void setUp() throws Exception {
        settleWorker();
    }

    static View row(AddHealthRemindersActivity activity) {
        RecyclerView list = activity.findViewById(R.id.reminderRecyclerView);
        // Measures with spec 0 (unspecified) and lays out at 1000 by 2000 by hand, because the
        // list may have no attached rows until a layout pass runs. Returns the first row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(0);
    }

    /**
     * Taps until the picker shows value, then once more, so the picker ends one step past value.
     * For example, the hour picker goes up from 23 and wraps to 0, and the minute picker goes down
     * from 0 and wraps to 59.
     */
    static void tapUntil(Dialog sheet, int button, NumberPicker picker, int value) {
        while (picker.getValue() != value) sheet.findViewById(button).performClick();
        sheet.findViewById(button).performClick();
    }

    // Empty state, then the two-step sheet (category, wrapping time, days) stores, lists and schedules a reminder.
    @Test
    public void addReminderThroughTheSheet() {
        // Exact alarms are allowed, so Add opens the sheet rather than the permission dialog
        // tested below.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        AddHealthRemindersActivity activity = Robolectric.buildActivity(AddHealthRemindersActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyStateLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.reminderListLayout).getVisibility());

        activity.findViewById(R.id.addReminderButton).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        // This category is stored as MEASURE_HEART_RATE and shown on the row as "Measure heart
        // rate".
        sheet.findViewById(R.id.heartRateCategoryLayout).performClick();
        NumberPicker hour = sheet.findViewById(R.id.hourPicker);
        NumberPicker minute = sheet.findViewById(R.id.minutePicker);
        tapUntil(sheet, R.id.hourIncreaseButton, hour, 23);
        assertEquals(0, hour.getValue());
        tapUntil(sheet, R.id.minuteDecreaseButton, minute, 0);
        assertEquals(59, minute.getValue());
        // The first confirm swaps the time picker for the day rows. The second confirm, after the
        // days are chosen, saves the reminder.
        sheet.findViewById(R.id.confirmText).performClick();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.repeatDaysLayout).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.timePickerLayout).getVisibility());
        sheet.findViewById(R.id.dayTwoRow).performClick();
        // These two rows end up stored and shown as "Monday,Friday", which is Calendar days 2 and
        // 6 in the alarms.
        sheet.findViewById(R.id.daySevenRow).performClick();
        // Taken just before saving, this bounds each trigger time: no more than a minute before it
        // and at most seven days after, since each alarm targets the next matching weekday.
        long before = System.currentTimeMillis();
        sheet.findViewById(R.id.confirmText).performClick();
        idle();

        assertFalse(sheet.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyStateLayout).getVisibility());
        View row = row(activity);
        assertEquals("Measure heart rate", ((TextView) row.findViewById(R.id.reminder_title)).getText().toString());
        assertEquals("00 : 59", ((TextView) row.findViewById(R.id.reminder_time)).getText().toString());
        assertEquals("Monday,Friday", ((TextView) row.findViewById(R.id.reminder_days)).getText().toString());
        Reminder stored = new ReminderDatabase(activity).getAllReminders().get(0);
        assertEquals("MEASURE_HEART_RATE", stored.getCategory());
        // The first stored reminder gets id 1, which gives request codes 102 and 106.
        assertEquals(1, stored.getReminderId());
        assertEquals(List.of(102, 106), codes());
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(a.getTriggerAtMs());
            // An alarm's code modulo 100 must equal the weekday it fires on, at 0:59. For example,
            // code 106 must fire on Calendar day 6.
            assertEquals(shadowOf(a.operation).getRequestCode() % 100 + " 0:59", at.get(Calendar.DAY_OF_WEEK) + " "
                    + at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
            assertTrue(a.getTriggerAtMs() >= before - 60_000 && a.getTriggerAtMs() <= before + 7 * 86_400_000L);
        }
    }

    // API 31+: without the exact-alarm grant, Add asks for it and opens this app's settings page.
    @Test
    public void addAsksForExactAlarmPermission() {
        // With exact alarms not allowed (checked on API 31 and up), Add must ask for the
        // permission first.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        AddHealthRemindersActivity activity = Robolectric.buildActivity(AddHealthRemindersActivity.class).setup().get();
        activity.findViewById(R.id.addReminderButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission required", shadowOf(dialog).getTitle().toString());
        // The sheet must not open while the permission is missing.
        assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, settings.getAction());
        // The settings intent points at this app's own page through a package: URI.
        assertEquals("package:com.solvarix.healthwatcher", settings.getDataString());
    }

    // The switch cancels and schedules a stored reminder's alarms; delete asks, then removes row, row and alarm.
    @Test
    public void switchAndDeleteAStoredReminder() {
        // Reminder 4 is saved as enabled before the screen opens, so the list layout shows instead
        // of the empty state.
        save(new Reminder(4, "WALKING", "07 : 30", "Tuesday,Thursday", true));
        AddHealthRemindersActivity activity = Robolectric.buildActivity(AddHealthRemindersActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reminderListLayout).getVisibility());
        View row = row(activity);
        assertEquals("Walking", ((TextView) row.findViewById(R.id.reminder_title)).getText().toString());
        row.findViewById(R.id.reminder_switch).performClick();
        assertEquals(List.of(), codes());
        row.findViewById(R.id.reminder_switch).performClick();
        // Switching off clears both alarms. Switching back on sets them again as 403 and 405,
        // which is id 4 with Calendar days 3 (Tuesday) and 5 (Thursday).
        assertEquals(List.of(403, 405), codes());

        row.findViewById(R.id.reminder_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete reminder", shadowOf(dialog).getTitle().toString());
        // Only the positive answer deletes. After it, the alarms, the database and the adapter
        // must all be empty.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of(), codes());
        assertTrue(new ReminderDatabase(activity).getAllReminders().isEmpty());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.reminderRecyclerView)).getAdapter().getItemCount());
    }

    // Cancel on delete keeps a reminder on; deleting from the top never toggles another row.
    @Test
    public void cancelledDeleteAndDeletesFromTheTopLeaveOtherRemindersAlone() {
        // Ids 1 and 3 are on and 2 is off. Deleting the top row twice leaves id 3, which must
        // still be stored as enabled.
        save(new Reminder(1, "WALKING", "07 : 30", "Tuesday", true));
        save(new Reminder(2, "CYCLING", "08 : 30", "Tuesday", false));
        save(new Reminder(3, "WALKING", "09 : 30", "Tuesday", true));
        AddHealthRemindersActivity activity = Robolectric.buildActivity(AddHealthRemindersActivity.class).setup().get();
        answerDelete(activity, AlertDialog.BUTTON_NEGATIVE);
        // After Cancel, the first row is still the same reminder and its switch is still checked.
        assertTrue(((Switch) row(activity).findViewById(R.id.reminder_switch)).isChecked());
        answerDelete(activity, AlertDialog.BUTTON_POSITIVE);
        answerDelete(activity, AlertDialog.BUTTON_POSITIVE);
        List<Reminder> left = new ReminderDatabase(activity).getAllReminders();
        assertEquals(1, left.size());
        assertEquals(3, left.get(0).getReminderId());
        assertTrue(left.get(0).isEnabled());
    }

    /** Taps the first row's delete and answers the dialog; the list then binds its rows again. */
    private static void answerDelete(AddHealthRemindersActivity activity, int answer) {
        row(activity).findViewById(R.id.reminder_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
        // Idling lets any work the dialog's answer queued run before the rows are rebound.
        idle();
        ((RecyclerView) activity.findViewById(R.id.reminderRecyclerView)).getAdapter().notifyDataSetChanged();
    }

    // A reminder switched off stays off, so a reboot does not bring its alarm back.
    @Test
    public void switchedOffReminderStaysOff() {
        save(new Reminder(4, "WALKING", "07 : 30", "Tuesday", true));
        AddHealthRemindersActivity activity = Robolectric.buildActivity(AddHealthRemindersActivity.class).setup().get();
        row(activity).findViewById(R.id.reminder_switch).performClick();
        // The boot broadcast makes BootReceiver schedule from what the database holds, so this
        // shows whether the switched-off state was written there.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // Fails while the switch only changes the in-memory Reminder and never saves it.
        assertEquals(List.of(), codes());
    }

    // A fired alarm shows a notification titled by the reminder's category; an unknown id gets the default title.
    @Test
    public void firedAlarmShowsNotification() {
        Reminder reminder = new Reminder(1, "MEASURE_HEART_RATE", "08 : 15", "Wednesday", true);
        save(reminder);
        // Schedules the single Wednesday alarm and fires it, which delivers its PendingIntent to
        // the receiver. The notification exists only after the idle below.
        new ReminderScheduler(app()).scheduleAlarms(reminder);
        alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
        idle();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        // The title is the category with its underscores turned into spaces.
        assertEquals("MEASURE HEART RATE", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("It is time to take your measurement.", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(HeartMainActivity.class.getName(),
                shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // Id 99 was never saved, so no reminder matches it and the notification falls back to the
        // default title.
        app().sendBroadcast(new Intent(app(), AlarmReceiver.class).putExtra("reminderId", 99));
        idle();
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) titles.add(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The list of titles is the assertion message, so a failure shows every title that was
        // posted.
        assertTrue(titles.toString(), titles.contains("Health Watcher reminder"));
        // Both share one PendingIntent slot, which now carries the newest title.
        assertEquals("Health Watcher reminder", shadowOf(shown.get(0).contentIntent).getSavedIntent().getStringExtra("activity"));
    }

    // MainApplication enables BootReceiver; boot and MyWorker schedule enabled reminders only.
    @Test
    public void bootAndWorkerRescheduleEnabledReminders() throws Exception {
        // The component must be explicitly enabled, not left in its default state.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app().getPackageManager().getComponentEnabledSetting(new ComponentName(app(), BootReceiver.class)));
        Reminder on = new Reminder(1, "WALKING", "06 : 00", "Monday", true);
        save(on);
        save(new Reminder(2, "CYCLING", "18 : 00", "Friday", false));
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // Only the enabled Monday reminder (id 1) is scheduled, giving 102. The disabled Friday
        // reminder adds no alarm.
        assertEquals(List.of(102), codes());

        new ReminderScheduler(app()).cancelReminder(on);
        // Cancelling clears the alarm so that the worker run below can be seen to restore it.
        assertEquals(List.of(), codes());
        List<WorkInfo> work = WorkManager.getInstance(app()).getWorkInfosForUniqueWork("reminders").get();
        assertEquals(1, work.size());
        // The unique work exists, and it is tagged with MyWorker's class name.
        assertTrue(work.get(0).getTags().contains(MyWorker.class.getName()));
        // The parameters are built by hand, with empty input and Runnable::run as the executor, so
        // doWork can be called directly on this thread outside WorkManager.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        assertEquals(ListenableWorker.Result.success(), new MyWorker(app(), params).doWork());
        // The worker restores only the enabled reminder's alarm, giving 102 again.
        assertEquals(List.of(102), codes());
    }
}
