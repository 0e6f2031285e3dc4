/*
 * Holds the extra key that notifications use to pass the tapped reminder's title.
 */
package app.reminder;

public abstract class IntentKeys {
    public static String activityKey = "activity";
}
