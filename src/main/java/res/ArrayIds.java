package res;

import com.solvarix.healthwatcher.R;

public final class ArrayIds {
    public static final int dot_active_colors = R.array.dot_active_colors;
    public static final int dot_inactive_colors = R.array.dot_inactive_colors;
}
