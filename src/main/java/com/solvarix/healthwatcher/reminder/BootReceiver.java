/*
 * Reschedules the alarms of every enabled stored reminder when a broadcast arrives. The intent
 * itself is never inspected, and disabled reminders are skipped.
 */
package com.solvarix.healthwatcher.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import app.reminder.Reminder;
import app.reminder.ReminderDatabase;
import app.reminder.ReminderScheduler;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("acmedev", "onReceive: boot");

        ReminderDatabase db = new ReminderDatabase(context);
        try {
            ArrayList<Reminder> list = db.getAllReminders();

            // A scheduler is created only when there is at least one reminder.
            if (!list.isEmpty()) {
                ReminderScheduler reminderScheduler = new ReminderScheduler(context);
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isEnabled()) {
                        reminderScheduler.scheduleAlarms(list.get(i));
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // Closed even when reading or scheduling throws; such exceptions are caught and
            // ignored.
            db.close();
        }
    }
}
