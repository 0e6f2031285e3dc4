package res;

import com.solvarix.healthwatcher.R;

public final class string {
    public static final int cycling = R.string.cycling;
    public static final int eye_exercises = R.string.eye_exercises;
    public static final int friday = R.string.friday;
    public static final int measure_heart_rate = R.string.measure_heart_rate;
    public static final int monday = R.string.monday;
    public static final int saturday = R.string.saturday;
    public static final int sunday = R.string.sunday;
    public static final int thursday = R.string.thursday;
    public static final int tuesday = R.string.tuesday;
    public static final int walking = R.string.walking;
    public static final int wednesday = R.string.wednesday;
}
