/*
 * WorkManager worker that registers alarms again for each enabled stored reminder, the same steps
 * as the widget provider's rescheduleAlarms. Unlike that method, it reports the outcome to
 * WorkManager: failure when the context is missing or any step throws, success otherwise.
 */
package com.solvarix.healthwatcher.worker;

import android.content.Context;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;

import app.reminder.Reminder;
import app.reminder.ReminderDatabase;
import app.reminder.ReminderScheduler;

public class MyWorker extends Worker {

    private Context appContext;

    public MyWorker(Context context, WorkerParameters params) {
        super(context, params);

        this.appContext = context;
    }

    @Override
    public ListenableWorker.Result doWork() {
        Log.d("MyWorker", "Work is being done in the background!");

        // The context comes from the constructor; if it is null, the work reports failure without
        // touching the database.
        if (appContext != null) {
            ReminderDatabase reminderDatabase = new ReminderDatabase(appContext);
            try {
                ArrayList<Reminder> reminders = reminderDatabase.getAllReminders();

                if (!reminders.isEmpty()) {
                    ReminderScheduler reminderScheduler = new ReminderScheduler(appContext);
                    for (int i = 0; i < reminders.size(); i++) {
                        if (reminders.get(i).isEnabled()) {
                            reminderScheduler.scheduleAlarms(reminders.get(i));
                        }
                    }
                }
            } catch (Exception e) {

                // The finally block runs before this failure is returned, so the database is
                // closed even on error.
                return ListenableWorker.Result.failure();
            } finally {
                reminderDatabase.close();
            }

            // Reached only when reading and scheduling threw nothing, including the case of no
            // stored reminders.
            Log.d("MyWorker", "Work alarm schedule completed!");
            return ListenableWorker.Result.success();
        } else {
            return ListenableWorker.Result.failure();
        }
    }
}
