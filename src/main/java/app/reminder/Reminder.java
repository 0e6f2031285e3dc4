/*
 * Holds one reminder: its id, its category name, its time text, its comma-separated day names and
 * an on/off flag, where only the flag can change after construction.
 */
package app.reminder;

public class Reminder {
    private final int reminderId;
    private final String category;
    /**
     * Text in the form "hour : minute", e.g. "07 : 30"; the scheduler splits it on " : ".
     */
    private final String time;
    private final String daysName;
    private boolean enabled;

    public Reminder(int reminderId, String category, String time, String daysName, boolean enabled) {
        this.reminderId = reminderId;
        this.category = category;
        this.time = time;
        this.daysName = daysName;
        this.enabled = enabled;
    }

    public String getCategory() {
        return category;
    }

    public String getDaysName() {
        return daysName;
    }

    public int getReminderId() {
        return reminderId;
    }

    public String getTime() {
        return time;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
