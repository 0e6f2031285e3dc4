/*
 * Posts reminder notifications that open HeartMainActivity when tapped. The constructor fetches
 * the notification service and, on Android 8 and later, registers the pedometer_king channel that
 * showNotification posts to, so a notifier must be built before anything is shown. Each call
 * builds a content intent that carries the title as an extra, wraps it in a shared PendingIntent
 * and posts the notification under a random id.
 */
package app.reminder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.solvarix.healthwatcher.HeartMainActivity;

import java.util.Random;

import com.solvarix.healthwatcher.R;

public class ReminderNotifier {
    private Context context;
    private NotificationManager mNotificationManager;


    public ReminderNotifier(Context context) {
        this.context = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ensureChannel();
    }

    /**
     * Channels exist only from API 26; on earlier versions the notification's own sound, vibration
     * and priority settings apply.
     */
    private void ensureChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = ChannelFactory.createChannel(
                    "pedometer_king",
                    "sample_pedometer_channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            channel.setDescription("Stay Active reminder channel");
            channel.enableVibration(true);
            // Alternates off and on durations in milliseconds, starting with a 100 ms wait.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Ids fall between 0 and 999, so a new notification usually appears beside earlier ones, but
     * two can draw the same id, and then the later one replaces the earlier.
     */
    private int randomNotificationId() {
        return new Random().nextInt(1000);
    }

    /**
     * Puts the title under IntentKeys.activityKey so the opened activity receives it; a null name
     * leaves the extra out.
     */
    private Intent buildContentIntent(String activityName) {
        Intent resultIntent = new Intent(context, HeartMainActivity.class);

        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); // Set the flags

        if (activityName != null) {
            resultIntent.putExtra(IntentKeys.activityKey, activityName);
        }
        return resultIntent;
    }

    public void showNotification(String title, String msg) {
        Intent resultIntent = buildContentIntent(title);

        // FLAG_UPDATE_CURRENT replaces the stored extras with this intent's extras; FLAG_MUTABLE
        // sets the mutability that Android 12 and later require to be stated.
        int flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;

        // Every notification uses request code 4343, so all of them map to the same PendingIntent
        // slot, whose extras each new notification replaces.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 4343, resultIntent, flags);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notification = new NotificationCompat.Builder(context, "pedometer_king")
                .setSmallIcon(R.drawable.ic_walking)
                .setContentTitle(title)
                .setContentText(msg)
                .setPriority(1) // Change priority to high
                .setCategory(Notification.CATEGORY_REMINDER) // Set category
                .setVibrate(new long[]{2000}) // Vibrate pattern
                .setAutoCancel(true)
                .setSound(alarmSound) // Set sound
                .setContentIntent(contentIntent)
                .setGroup("com.pedometerking.notify_group").build();

        int notificationId = randomNotificationId();
        mNotificationManager.notify(notificationId, notification);
    }

}
