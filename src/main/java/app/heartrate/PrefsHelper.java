/*
 * Reads and writes single values in named private preference files. Each method first checks that
 * the context, file name and key are non-null and not blank. When the check fails, reads log and
 * return a fallback, and writes log and do nothing. Writes use apply, so they are visible in
 * memory at once and reach disk asynchronously.
 */
package app.heartrate;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public abstract class PrefsHelper {
    public static boolean getBooleanOrFalse(Context context, String prefsNames, String prefName) {
        if (context != null && prefsNames != null && prefName != null && !"".equals(prefsNames.trim()) &&
                !"".equals(prefName.trim())) {
            SharedPreferences prefs = context.getSharedPreferences(prefsNames, Context.MODE_PRIVATE);
            // A missing key reads as false.
            return prefs.getBoolean(prefName, false);
        }

        Log.d("1.0", "Failed to get preferences..App context NULL");
        return false;
    }

    /**
     * A missing key reads as true, but a failed check returns false. A null context therefore
     * reads as off, not on.
     */
    public static boolean getBooleanOrTrue(Context context, String prefsNames, String prefName) {
        if (context != null && prefsNames != null && prefName != null && !"".equals(prefsNames.trim()) &&
                !"".equals(prefName.trim())) {
            SharedPreferences prefs = context.getSharedPreferences(prefsNames, Context.MODE_PRIVATE);
            return prefs.getBoolean(prefName, true);
        }

        Log.d("1.0", "Failed to get preferences..App context NULL");
        return false;
    }

    public static int getIntOrZero(Context context, String prefsNames, String prefName) {
        if (context != null && prefsNames != null && prefName != null && !"".equals(prefsNames.trim()) &&
                !"".equals(prefName.trim())) {
            SharedPreferences prefs = context.getSharedPreferences(prefsNames, Context.MODE_PRIVATE);
            // A missing key, or a failed check, gives 0.
            return prefs.getInt(prefName, 0);
        }

        Log.d("1.0", "Failed to get preferences..App context NULL");
        return 0;
    }

    /**
     * defaultInt applies only to a missing key; a failed check returns 0, not defaultInt.
     */
    public static int getIntOrDefault(Context context, String prefsNames, String prefName, int defaultInt) {
        if (context != null && prefsNames != null && prefName != null && !"".equals(prefsNames.trim()) &&
                !"".equals(prefName.trim())) {
            SharedPreferences prefs = context.getSharedPreferences(prefsNames, Context.MODE_PRIVATE);
            return prefs.getInt(prefName, defaultInt);
        }

        Log.d("1.0", "Failed to get preferences..App context NULL");
        return 0;
    }

    public static void putInt(Context context, String prefsNames, String prefName, int prefValue) {
        if (context != null && prefsNames != null && prefName != null && !"".equals(prefsNames.trim()) &&
                !"".equals(prefName.trim())) {
            SharedPreferences prefs = context.getSharedPreferences(prefsNames, Context.MODE_PRIVATE);
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putInt(prefName, prefValue);
            // apply returns at once; a getIntOrZero right after sees the new value from memory.
            prefsEditor.apply();
        } else {
            Log.d("1.0", "Failed to set preferences..App context NULL");
        }
    }

    /**
     * DialogUtils uses this for the flash toggle. A later read of the same file and key sees the
     * value at once, because apply updates memory first.
     */
    public static void putBoolean(Context context, String prefsNames, String prefName, boolean prefValue) {
        if (context != null && prefsNames != null && prefName != null && !"".equals(prefsNames.trim()) &&
                !"".equals(prefName.trim())) {
            SharedPreferences prefs = context.getSharedPreferences(prefsNames, Context.MODE_PRIVATE);
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean(prefName, prefValue);
            prefsEditor.apply();
        } else {
            Log.d("1.0", "Failed to set preferences..App context NULL");
        }
    }

}
