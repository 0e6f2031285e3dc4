package res;

import com.solvarix.healthwatcher.R;

public final class drawable {
    public static final int ic_cycling = R.drawable.ic_cycling;
    public static final int ic_eye_exercises = R.drawable.ic_eye_exercises;
    public static final int ic_heart_rate = R.drawable.ic_heart_rate;
    public static final int ic_walking = R.drawable.ic_walking;
}
