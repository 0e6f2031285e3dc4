/*
 * Schedules MyWorker through WorkManager each time the process starts, and supplies WorkManager's
 * configuration itself with the defaults.
 */
package base;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.solvarix.healthwatcher.worker.MyWorker;

import java.util.concurrent.TimeUnit;

/**
 * Configures WorkManager on demand (no startup provider is merged) and enqueues MyWorker once
 * as unique daily work, first run a day on, so enabled reminders are scheduled again.
 */
public class BaseApplication extends Application implements Configuration.Provider {

    @Override
    public void onCreate() {
        super.onCreate();
        // KEEP leaves existing work named "reminders" untouched, so a relaunch neither restarts
        // the one-day delay nor adds a second copy; a changed request does not replace one already
        // enqueued.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("reminders",
                ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(MyWorker.class, 1, TimeUnit.DAYS)
                        .setInitialDelay(1, TimeUnit.DAYS).build());
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Called by WorkManager.getInstance when it initializes on demand; the builder's defaults
        // are used unchanged.
        return new Configuration.Builder().build();
    }
}
