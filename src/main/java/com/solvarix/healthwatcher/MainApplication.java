/*
 * Application subclass that, on every process start and after BaseApplication's setup, sets
 * BootReceiver to the enabled state.
 */
package com.solvarix.healthwatcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.solvarix.healthwatcher.reminder.BootReceiver;

import base.BaseApplication;

public class MainApplication extends BaseApplication {

    /**
     * DONT_KILL_APP keeps the running app alive while the component state changes, and the enabled
     * state persists across restarts.
     */
    private void enableBootReceiver(final Context context) {
        final ComponentName receiver = new ComponentName(context, BootReceiver.class);
        final PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        enableBootReceiver(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
