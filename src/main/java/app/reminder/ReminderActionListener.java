/*
 * Callback through which the reminder list reports a row's toggle or delete action.
 */
package app.reminder;

public interface ReminderActionListener {
    void onAction(int index, String action);
}
