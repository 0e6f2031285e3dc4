package res;

import com.solvarix.healthwatcher.R;

public final class layout {
    public static final int item_reminder = R.layout.item_reminder;
}
