/*
 * Records readings with the time they arrive and tracks the lowest and highest seen so far, which
 * are never reset. smoothedMeasurements builds a new list on each call, pairing each reading's
 * time with a moving average scaled against that overall range.
 */
package app.heartrate.history;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

public class MeasurementHistory {
    private final CopyOnWriteArrayList measurements;
    private double minValue;
    private double maxValue;
    private final int windowSize;

    public MeasurementHistory() {
        this.measurements = new CopyOnWriteArrayList();
        // Starting at the int extremes makes the first reading both the minimum and the maximum.
        this.minValue = 2.147483647E9D;
        this.maxValue = -2.147483648E9D;
        this.windowSize = 4;
    }

    public void addMeasurement(double value) {
        Measurement m = new Measurement(new Date(), value);
        this.measurements.add(m);

        if (value < this.minValue) {
            this.minValue = value;
        }

        if (value > this.maxValue) {
            this.maxValue = value;
        }

    }

    // Moving average over the last windowSize values, scaled to the min/max range.
    public CopyOnWriteArrayList smoothedMeasurements() {
        CopyOnWriteArrayList smoothedMeasurements = new CopyOnWriteArrayList();

        for (int i = 0; i < this.measurements.size(); ++i) {
            double sum = 0;

            for (int j = 0; j < this.windowSize; ++j) {
                // Early readings repeat the first value to fill the window. With 60, 80, 70 the
                // averages are 60, 65 and 67.5, which scale to 0, 0.25 and 0.375.
                int index = Math.max(0, i - j);
                sum += ((Measurement) this.measurements.get(index)).value;
            }

            double average = sum / this.windowSize;
            // With a single value, or all values equal, there is no range and the value is 0.
            double normalizedValue = this.maxValue == this.minValue ? 0 : (average - this.minValue) / (this.maxValue - this.minValue);
            Measurement smoothedMeasurement = new Measurement(((Measurement) this.measurements.get(i)).time, normalizedValue);
            smoothedMeasurements.add(smoothedMeasurement);
        }

        return smoothedMeasurements;
    }
}
