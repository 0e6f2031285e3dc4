/*
 * Stores four text fields per user in the private preferences file "profile", under keys made of
 * the user name, an underscore and the field name. A field never saved reads as an empty string,
 * and save writes all four together.
 */
package profile;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each user's height (cm), weight (kg), age (years) and gender (0 or 1), kept as text. The
 * context is touched only inside the calls, so the store may be made before it is ready.
 */
public class ProfileStore {
    private final Context context;

    public ProfileStore(Context context) {
        this.context = context;
    }

    public String getHeight(String user) {
        return get(user, "height");
    }

    public String getWeight(String user) {
        return get(user, "weight");
    }

    public String getAge(String user) {
        return get(user, "age");
    }

    public String getGender(String user) {
        return get(user, "gender");
    }

    public void save(String user, String height, String weight, String age, String gender) {
        // One editor for all four values, so they land together; apply updates the in-memory
        // values at once and writes to disk in the background.
        prefs().edit()
                .putString(user + "_height", height)
                .putString(user + "_weight", weight)
                .putString(user + "_age", age)
                .putString(user + "_gender", gender)
                .apply();
    }

    private String get(String user, String field) {
        // A null user becomes the prefix "null" by string concatenation, so all null-user calls
        // share one profile.
        return prefs().getString(user + "_" + field, "");
    }

    private SharedPreferences prefs() {
        // Looked up on each call, so no preferences object is held between calls.
        return context.getSharedPreferences("profile", Context.MODE_PRIVATE);
    }
}
