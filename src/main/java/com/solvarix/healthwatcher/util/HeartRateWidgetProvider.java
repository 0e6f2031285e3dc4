/*
 * On every widget update, redraws each placed widget through WidgetUpdater and then registers
 * alarms again for each enabled stored reminder. buildRemoteViews reads the measurement records,
 * puts the first record's bpm into the widget layout, labels and colors it by range through
 * bindRateView, and makes a tap on the widget open SplashActivity. WidgetUpdater calls
 * buildRemoteViews once for each widget id.
 */
package com.solvarix.healthwatcher.util;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.solvarix.healthwatcher.activity.SplashActivity;

import java.util.ArrayList;
import java.util.List;

import database.DatabaseHelper;
import app.heartrate.DialogUtils;
import model.MeasurementRecord;
import app.reminder.Reminder;
import app.reminder.ReminderDatabase;
import app.reminder.ReminderScheduler;
import com.solvarix.healthwatcher.R;

public class HeartRateWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        WidgetUpdater.updateAllWidgets(context);
        rescheduleAlarms(context);
    }

    /**
     * Any exception while reading or scheduling reminders is swallowed, so the widget update still
     * completes without alarms.
     */
    private static void rescheduleAlarms(Context context) {
        ReminderDatabase reminderDatabase = new ReminderDatabase(context);
        try {
            ArrayList<Reminder> reminders = reminderDatabase.getAllReminders();
            if (!reminders.isEmpty()) {
                ReminderScheduler reminderScheduler = new ReminderScheduler(context);
                int i = 0;
                while (i < reminders.size())
                {
                    if ((reminders.get(i)).isEnabled()) {
                        reminderScheduler.scheduleAlarms(reminders.get(i));
                    }
                    i++;
                }
            }
            // The finally block still runs after this return, so the reminder database is closed
            // on every path.
            return;
        }
        catch (Exception e)
        {

        }
        finally {
            reminderDatabase.close();
        }

    }

    private static void bindRateView(RemoteViews remoteView, int heartRate, Context context) {

        // Color by heart rate range: low, normal, high
        int colorCode;
        // 60 and 100 both fall in the normal range; 59 gets the low color and 101 the high one.
        if (heartRate < 60) {
            colorCode = Color.parseColor("#FFB74D");
        } else if (heartRate <= 100) {
            colorCode = Color.parseColor("#A9DFBF");
        } else {
            colorCode = Color.parseColor("#FF7043");
        }

        remoteView.setTextViewText(R.id.statusAgeText, DialogUtils.getBpmLabel(heartRate, context));
        // The label text and its color go to the same text view, so both always reflect the same
        // bpm.
        remoteView.setTextColor(R.id.statusAgeText, colorCode);

    }

    /**
     * Takes the first record from getAllRecords() as the one to show. Returns null when there
     * are no measurements, and the caller then leaves the widget unchanged.
     */
    static RemoteViews buildRemoteViews(Context context) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        List<MeasurementRecord> measurements = databaseHelper.getAllRecords();

        if (!measurements.isEmpty()) {
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.layout_widget);
            remoteView.setTextViewText(R.id.widgetResult, String.valueOf(measurements.get(0).getBpm()));
            bindRateView(remoteView, measurements.get(0).getBpm(), context);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every widget,
            // and recent Android versions require an explicit mutability flag such as
            // FLAG_MUTABLE.
            PendingIntent openActivityIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, SplashActivity.class), PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setOnClickPendingIntent(R.id.widgetWrapper, openActivityIntent);

            return remoteView;
        }

        return null;
    }
}
