/*
 * Wraps the "hrm_prf" preferences file, which holds the install time ("inst"), last rate-prompt
 * time ("rut"), rated flag ("rdn") and first-launch flag ("iftl"). DialogUtils reads these to
 * decide when to show the rate prompt.
 */
package app.heartrate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Heart Rate app Preference Manager
 */

public class HeartRateSettings {
    private int counter = 0;
    private SharedPreferences prefs;
    /**
     * Created once and shared by setFirstTimeLaunch and saveInstallTime; the rate setters open
     * fresh editors instead.
     */
    private SharedPreferences.Editor editor;

    public HeartRateSettings(Context context) {
        prefs = context.getSharedPreferences("hrm_prf", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public long getInstallTime() {
        long installTime = prefs.getLong("inst", 0);
        // A stored 0 means unset. The first call saves the current time and returns a separate
        // clock reading, which can differ from the saved value by a few ms.
        if (installTime == 0) {
            saveInstallTime();
            installTime = System.currentTimeMillis(); // use current time as fallback
        }
        return installTime;
    }

    public long getLastRateUsTime() {
        return prefs.getLong("rut", 0);
    }

    public boolean isFirstTimeLaunch() {
        return prefs.getBoolean("iftl", true);
    }

    public boolean hasRated() {
        return prefs.getBoolean("rdn", false);
    }

    public void setFirstTimeLaunch(boolean firstTime) {
        // commit writes synchronously on the calling thread, unlike the apply calls elsewhere, so
        // the flag is on disk when this returns.
        editor.putBoolean("iftl", firstTime).commit();
    }

    public void saveInstallTime() {
        editor.putLong("inst", System.currentTimeMillis()).apply();
    }

    public void saveRateUsTime() {
        prefs.edit().putLong("rut", System.currentTimeMillis()).apply();
    }

    public void setRated(boolean rated) {
        prefs.edit().putBoolean("rdn", rated).apply();
    }
}
