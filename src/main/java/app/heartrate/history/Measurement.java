/*
 * Pairs a timestamp with a reading in final fields; toString prints only the reading.
 */
package app.heartrate.history;

import java.util.Date;

public class Measurement {
    final Date time;
    final double value;

    public Measurement(Date time, double value) {
        this.time = time;
        this.value = value;
    }

    public String toString() {
        return "measurement : " + value;
    }
}
