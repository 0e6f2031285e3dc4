/*
 * Formats epoch milliseconds as a yyyy-MM-dd day in the device's default time zone.
 */
package app.heartrate;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class DateUtils {

    public static String formatDate(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }
}
