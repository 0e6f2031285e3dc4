/*
 * Offers two rates from the same peak times. calculateBpm uses the median gap, which a single
 * missed or doubled peak barely moves. calculateAverageBpm uses the mean gap, which depends only
 * on the first and last peak and the count.
 */
package calc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Beats per minute from the times of detected peaks, in milliseconds; fewer than two give 0.
 */
public class HeartRateCalculator {

    /**
     * 60000 / the median interval between successive peaks: the figure a measurement ends with.
     */
    public static int calculateBpm(List<Long> peakTimes) {
        // Peaks at 0, 800, 1700 and 2400 give gaps of 800, 900 and 700; sorted, the median is 800,
        // and 60000 / 800 = 75.
        List<Long> intervals = intervals(peakTimes);
        if (intervals.isEmpty()) {
            return 0;
        }
        Collections.sort(intervals);
        int middle = intervals.size() / 2;
        // With an even count the two middle gaps are averaged: 700, 800, 900 and 1000 give 850,
        // and round(70.6) = 71.
        double median = intervals.size() % 2 == 1 ? intervals.get(middle)
                : (intervals.get(middle - 1) + intervals.get(middle)) / 2.0;
        // Unsorted times can give a zero or negative median, which yields 0 rather than a negative
        // rate.
        return median > 0 ? (int) Math.round(60000 / median) : 0;
    }

    /**
     * 60000 / the mean interval between successive peaks.
     */
    public static int calculateAverageBpm(List<Long> peakTimes) {
        if (peakTimes.size() < 2) {
            return 0;
        }
        // The gaps sum to last minus first, so no loop is needed: 0 to 2400 over three gaps is
        // 800, which is 75.
        double mean = (peakTimes.get(peakTimes.size() - 1) - peakTimes.get(0)) / (double) (peakTimes.size() - 1);
        return mean > 0 ? (int) Math.round(60000 / mean) : 0;
    }

    private static List<Long> intervals(List<Long> peakTimes) {
        List<Long> intervals = new ArrayList<>();
        for (int i = 1; i < peakTimes.size(); i++) {
            intervals.add(peakTimes.get(i) - peakTimes.get(i - 1));
        }
        return intervals;
    }
}
