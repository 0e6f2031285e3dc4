/*
 * Reads and writes integers in a private shared-preferences file named bpm72, opened through the
 * activity given at construction.
 */
package app.reminder;

import android.app.Activity;
import android.content.SharedPreferences;

public class PreferenceStore {
    private Activity activity;

    public PreferenceStore(Activity activity) {
        this.activity = activity;
    }


    private SharedPreferences sharedPreferences() {
        return activity.getSharedPreferences("bpm72", Activity.MODE_PRIVATE);
    }

    public int readInt(String key) {
        // A key that was never saved reads as 0.
        return sharedPreferences().getInt(key, 0);
    }

    public boolean saveInt(String key, int data) {
        // commit writes synchronously and returns whether the write succeeded.
        return sharedPreferences().edit().putInt(key, data).commit();
    }

}
