/*
 * Shows a notification when a reminder alarm fires. It reads the reminderId extra, looks that id
 * up among the stored reminders and uses the matching category as the title. When no row matches,
 * it keeps a generic title.
 */
package com.solvarix.healthwatcher.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

import com.solvarix.healthwatcher.R;

import app.reminder.Reminder;
import app.reminder.ReminderDatabase;
import app.reminder.ReminderNotifier;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("reminder","notification onReceive");
        // Defaults to -1 when the extra is missing; that matches a stored reminder only if one has
        // that id.
        int reminderId = intent.getIntExtra("reminderId", -1);
        String title = context.getResources().getString(R.string.health_watch_reminder);
        ReminderDatabase db = new ReminderDatabase(context);
        try{
            List<Reminder> list = db.getAllReminders();
            for(int i=0;i<list.size();i++){
                if(list.get(i).getReminderId()==reminderId){
                    // Underscores become spaces, so MEASURE_HEART_RATE becomes MEASURE HEART RATE.
                    title=list.get(i).getCategory().replace("_"," ");
                }
            }
            ReminderNotifier notificationHelper = new ReminderNotifier(context);
            Log.d("reminder","notification "+title);
            notificationHelper.showNotification(title, context.getString(R.string.it_s_time_to_take_your_measurement));

        } catch (Exception e) {
        }
        finally {
            // Any exception from the lookup or the notification is caught and dropped, and the
            // database is closed either way.
            db.close();
        }
    }
}
