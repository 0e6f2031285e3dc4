package res;

import com.solvarix.healthwatcher.R;

public final class id {
    public static final int reminder_days = R.id.reminder_days;
    public static final int reminder_delete = R.id.reminder_delete;
    public static final int reminder_icon = R.id.reminder_icon;
    public static final int reminder_switch = R.id.reminder_switch;
    public static final int reminder_time = R.id.reminder_time;
    public static final int reminder_title = R.id.reminder_title;
}
