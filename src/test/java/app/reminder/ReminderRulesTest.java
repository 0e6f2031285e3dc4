/*
 * These tests check reminder scheduling, storage and the add-reminder sheet. Each alarm uses a
 * request code of id * 100 + weekday, where the weekday number is Calendar.DAY_OF_WEEK. Alarms are
 * read back through Robolectric's shadow AlarmManager and RemindersTest.codes(). Saving through
 * ReminderDatabase is expected to update a row that has the same id. Each test first runs
 * RemindersTest.settleWorker, so the work it does has finished before assertions start.
 */
package app.reminder;

import static com.solvarix.healthwatcher.reminder.RemindersTest.app;
import static com.solvarix.healthwatcher.reminder.RemindersTest.codes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.solvarix.healthwatcher.reminder.AddHealthRemindersActivity;
import com.solvarix.healthwatcher.reminder.RemindersTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.solvarix.healthwatcher.R;

@RunWith(RobolectricTestRunner.class)
public class ReminderRulesTest {

    @Before
    public void setUp() throws Exception {
        RemindersTest.settleWorker();
    }

    /**
     * Returns the millis of local hour:minute on the day `daysAhead` from today, with zero
     * seconds. For example, (1, 23, 59) is 23:59 tomorrow.
     */
    static long at(int daysAhead, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysAhead);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    // Rule (ReminderScheduler): code = id * 100 + weekday; a past time rolls to next week; rescheduling replaces; cancel is per reminder.
    @Test
    public void requestCodesAndWeekRollOver() {
        Context ctx = app();
        // Indexed by DAY_OF_WEEK - 1, because Calendar numbers Sunday as 1 and Saturday as 7.
        int[] dayNames = {R.string.sunday, R.string.monday, R.string.tuesday, R.string.wednesday,
                R.string.thursday, R.string.friday, R.string.saturday};
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Wraps the week: Saturday (7) gives 7 % 7 + 1 = 1, which is Sunday. Monday (2) gives 3.
        int tomorrow = today % 7 + 1;
        // Day names come from the app's resources, so they match what the scheduler parses in the
        // current locale.
        String todayName = ctx.getString(dayNames[today - 1]);
        String tomorrowName = ctx.getString(dayNames[tomorrow - 1]);
        // Exact alarms are allowed here, so the scheduler may set them.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ReminderScheduler scheduler = new ReminderScheduler(ctx);
        // Reminder 7 runs at midnight on today and tomorrow. Today's midnight has already passed
        // when the test runs.
        Reminder seven = new Reminder(7, "WALKING", "00 : 00", todayName + "," + tomorrowName, true);
        scheduler.scheduleAlarms(seven);
        // Scheduling the same reminder twice must replace its alarms, not add copies, so each code
        // appears once.
        scheduler.scheduleAlarms(seven);
        scheduler.scheduleAlarms(new Reminder(8, "CYCLING", "23 : 59", tomorrowName, true));
        // A disabled reminder passed to scheduleIfEnabled leaves no alarm: no 9xx code appears.
        scheduler.scheduleIfEnabled(new Reminder(9, "CYCLING", "12 : 00", tomorrowName, false));

        // For a Wednesday (4) this is [704, 705, 805]. It is sorted into natural order before
        // being compared with codes().
        List<Integer> expected = new ArrayList<>(List.of(700 + today, 700 + tomorrow, 800 + tomorrow));
        expected.sort(null);
        assertEquals(expected, codes());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            int code = shadowOf(a.operation).getRequestCode();
            // Code 700 + today rolls to the same weekday next week (7 days ahead at 00:00). Code
            // 700 + tomorrow is tomorrow at 00:00, and the 800 code is tomorrow at 23:59.
            long want = code == 700 + today ? at(7, 0, 0) : code == 700 + tomorrow ? at(1, 0, 0) : at(1, 23, 59);
            assertEquals("code " + code, want, a.getTriggerAtMs());
            // Each alarm's intent carries the reminder id, which is the code divided by 100. For
            // example, 705 / 100 = 7.
            assertEquals(code / 100, shadowOf(a.operation).getSavedIntent().getIntExtra("reminderId", -1));
        }
        // Cancelling reminder 7 removes both of its weekday alarms and leaves reminder 8's alarm
        // in place.
        scheduler.cancelReminder(seven);
        assertEquals(List.of(800 + tomorrow), codes());
    }

    // Rule (ReminderDatabase): saving an existing reminder_id updates that row; a new id inserts; delete removes by id.
    @Test
    public void saveInsertsOrUpdates() {
        ReminderDatabase db = new ReminderDatabase(app());
        // The second save reuses id 5, so it overwrites the first row instead of adding one. That
        // leaves two rows in total.
        db.saveReminder(new Reminder(5, "WALKING", "08 : 00", "Monday", true));
        db.saveReminder(new Reminder(5, "CYCLING", "09 : 30", "Friday", false));
        db.saveReminder(new Reminder(6, "EYE_EXERCISES", "10 : 00", "Sunday", true));
        List<Reminder> all = db.getAllReminders();
        assertEquals(2, all.size());
        // Row order is not assumed; the row with id 5 is picked out whichever it is.
        Reminder five = all.get(0).getReminderId() == 5 ? all.get(0) : all.get(1);
        assertEquals("CYCLING", five.getCategory());
        assertEquals("09 : 30", five.getTime());
        assertEquals("Friday", five.getDaysName());
        assertFalse(five.isEnabled());
        db.deleteReminder(5);
        // After deleting id 5, only reminder 6 is left.
        assertEquals(6, db.getAllReminders().get(0).getReminderId());
        assertEquals(1, db.getAllReminders().size());
    }

    // No day chosen: confirming the days step with none ticked warns, keeps the sheet and saves nothing.
    @Test
    public void noDayChosenWarns() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        AddHealthRemindersActivity activity = Robolectric.buildActivity(AddHealthRemindersActivity.class).setup().get();
        // Opens the add-reminder sheet as a dialog.
        activity.findViewById(R.id.addReminderButton).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The first confirm leaves the opening step. The second confirms the days step with no day
        // ticked.
        sheet.findViewById(R.id.confirmText).performClick();
        sheet.findViewById(R.id.confirmText).performClick();
        assertEquals("Select at least one day", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isShowing());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.repeatDaysLayout).getVisibility());
        // Nothing was stored and no alarm was set.
        assertTrue(new ReminderDatabase(activity).getAllReminders().isEmpty());
        assertEquals(List.of(), codes());

        // Ticking and then unticking the same row leaves no day chosen, so the next confirm still
        // keeps the sheet open.
        sheet.findViewById(R.id.dayOneRow).performClick();
        sheet.findViewById(R.id.dayOneRow).performClick();
        sheet.findViewById(R.id.confirmText).performClick();
        assertTrue(sheet.isShowing());
        // With daySixRow ticked the confirm saves. The test expects this row to be stored as
        // Saturday, with the default category WALKING.
        sheet.findViewById(R.id.daySixRow).performClick();
        sheet.findViewById(R.id.confirmText).performClick();
        Reminder saved = new ReminderDatabase(activity).getAllReminders().get(0);
        assertEquals(1, saved.getReminderId());
        assertEquals("WALKING", saved.getCategory());
        assertEquals("Saturday", saved.getDaysName());
        // The first reminder gets id 1, and Saturday is weekday 7, so its only alarm code is 1 *
        // 100 + 7 = 107.
        assertEquals(List.of(107), codes());
    }
}
