/*
 * Turns a reminder's days and time into one-shot AlarmManager alarms that broadcast to
 * AlarmReceiver, and cancels those alarms again. Each listed day gets its own alarm, identified by
 * the request code reminderId * 100 + Calendar day. scheduleAlarms and cancelAlarms compute that
 * code the same way, so a cancel reaches the matching alarm. Disabled reminders are never
 * scheduled.
 */
package app.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.solvarix.healthwatcher.reminder.AlarmReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import com.solvarix.healthwatcher.R;

public class ReminderScheduler {
    private Context context;
    private AlarmManager alarmManager;

    public ReminderScheduler(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }


    private void cancelAlarms(Reminder reminder) {
        // Splits the day names on commas without trimming, so each entry must equal a localized
        // day name apart from case.
        ArrayList<String> daysList = new ArrayList<>(Arrays.asList(reminder.getDaysName().split(",")));

        for (String day : daysList) {
            int dayOfWeek = toCalendarDay(day);
            int reminderId = reminder.getReminderId();
            // For example, reminder 7 on Monday (Calendar.MONDAY is 2) gives 702, and a day that
            // matches nothing (-1) gives 699.
            int requestCode = reminderId * 100 + dayOfWeek;

            // A bare intent is enough here because PendingIntent matching ignores extras, so this
            // finds the alarm set with the same request code and receiver.
            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_MUTABLE);
            alarmManager.cancel(pendingIntent);
        }


    }

    /**
     * Maps a localized day name to a Calendar weekday constant, or returns -1 when no name
     * matches.
     */
    private int toCalendarDay(String day) {
        if (day.equalsIgnoreCase(context.getString(R.string.sunday))) return Calendar.SUNDAY;
        if (day.equalsIgnoreCase(context.getString(R.string.monday))) return Calendar.MONDAY;
        if (day.equalsIgnoreCase(context.getString(R.string.tuesday))) return Calendar.TUESDAY;
        if (day.equalsIgnoreCase(context.getString(R.string.wednesday))) return Calendar.WEDNESDAY;
        if (day.equalsIgnoreCase(context.getString(R.string.thursday))) return Calendar.THURSDAY;
        if (day.equalsIgnoreCase(context.getString(R.string.friday))) return Calendar.FRIDAY;
        if (day.equalsIgnoreCase(context.getString(R.string.saturday))) return Calendar.SATURDAY;
        return -1;
    }

    public void scheduleIfEnabled(Reminder reminder) {
        if (reminder.isEnabled()) scheduleAlarms(reminder);
    }

    public void cancelReminder(Reminder reminder) {
        if (reminder != null) cancelAlarms(reminder);
    }

    public void scheduleAlarms(Reminder reminderModel) {
        if (!reminderModel.isEnabled()) return;
        ArrayList<String> daysList = new ArrayList<>(Arrays.asList(reminderModel.getDaysName().split(",")));

        for (String day : daysList) {
            int dayOfWeek = toCalendarDay(day);

            // Starts from now and moves to the given weekday and time within the current week; if
            // that moment has already passed, it moves one week ahead so the alarm lies in the
            // future.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
            // For example, the time text "07 : 30" gives hour 7 and minute 30; text without " : "
            // makes the index [1] read throw.
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(reminderModel.getTime().split(" : ")[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(reminderModel.getTime().split(" : ")[1]));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                calendar.add(Calendar.WEEK_OF_YEAR, 1);
            }

            Intent notificationIntent = new Intent(context, AlarmReceiver.class);
            // Passes the reminder id and weekday to the receiver as extras.
            notificationIntent.putExtra("reminderId", reminderModel.getReminderId());
            notificationIntent.putExtra("dayOfWeek", dayOfWeek);

            int reminderId = reminderModel.getReminderId();
            int requestCode = reminderId * 100 + dayOfWeek;
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, notificationIntent, PendingIntent.FLAG_MUTABLE);

            // From Android 12, exact alarms need permission; without it the alarm is set inexactly
            // and may fire later than the chosen minute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (alarmManager.canScheduleExactAlarms()) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    Log.d("reminder", "setExactAndAllowWhileIdle");
                } else {
                    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                }
            }else{
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        }
    }

}
