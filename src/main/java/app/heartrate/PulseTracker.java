package app.heartrate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PulseTracker {
    /**
     * Static, so this timeout is shared by every tracker.
     */
    private static long beatTimeoutMs = 3000;

    private long lastBeatTime = 0;
    private float lastValue = 0;
    private float previousValue = 0;
    private boolean primed = false;     // first sample taken
    private boolean rising = true;

    /**
     * Expects ascending millisecond timestamps as Long values. Returns 0 to 100, where 0 also
     * means too little usable data.
     */
    public static int rhythmScore(List timestamps) {
        if (timestamps == null || timestamps.size() < 3) return 0; // not enough data

        // 1) Build intervals (ms)
        List intervals = new ArrayList<>();
        for (int i = 1; i < timestamps.size(); i++) {
            long dt = (long) timestamps.get(i) - (long) timestamps.get(i - 1);
            intervals.add(dt);
        }

        // 2) Filter intervals to plausible human HR range to avoid junk
        List ok = new ArrayList<>();
        for (long dt : (List<Long>) intervals) {
            double bpm = 60000.0 / dt;
            // Keeps intervals of about 286–1714 ms. A zero or negative interval gives an infinite
            // or negative bpm and is dropped.
            if (bpm >= 35 && bpm <= 210) ok.add(dt);
        }
        if (ok.size() < 2) return 0;

        // 3) Normalize: consistency metric = IQR / median
        Collections.sort(ok);
        // median and percentile index by position, so the list must be sorted first.
        double median = median(ok);
        double q1 = percentile(ok, 25.0);
        double q3 = percentile(ok, 75.0);
        double iqr = (q3 - q1);

        if (median <= 0) return 0;
        // Intervals 780, 800, 800, 820 give q1 795, q3 805 and median 800, so the ratio is 0.0125
        // and the score 100.
        double ratio = iqr / median; // smaller is better

        // 4) Map ratio→score: ≤0.10 = 100, ≥0.80 = 0, linear in between
        if (ratio <= 0.10) return 100;
        if (ratio >= 0.80) return 0;
        double t = (ratio - 0.10) / (0.80 - 0.10);
        // The score is truncated; a ratio of 0.45 gives t = 0.5 and a score of 50.
        return (int) ((1.0 - t) * 100.0);
    }

    private static double median(List a) {
        int n = a.size();
        if (n == 0) return 0;
        if (n % 2 == 1) return (long) a.get(n / 2);
        long lo = (long) a.get(n / 2 - 1), hi = (long) a.get(n / 2);
        return (lo + hi) / 2.0;
    }

    // Linear interpolation percentile (0..100)
    private static double percentile(List a, double p) {
        if (a.isEmpty()) return 0;
        if (p <= 0) return (long) a.get(0);
        if (p >= 100) return (long) a.get(a.size() - 1);

        // For 4 values and p = 25, idx = 0.75, so the result is a[0] + 0.75·(a[1] − a[0]).
        double idx = (a.size() - 1) * (p / 100.0);
        int lo = (int) Math.floor(idx), hi = (int) Math.ceil(idx);
        if (lo == hi) return (long) a.get(lo);
        double frac = idx - lo;
        return ((long) a.get(lo)) + frac * (((long) a.get(hi)) - ((long) a.get(lo)));
    }

    private void pushValue(float value) {
        previousValue = lastValue;
        lastValue = value;
    }

    /**
     * A peak counts as a beat when it stands at least 100 above its neighbours' mean and comes
     * over 200 ms after the last beat. After the first beat, it must also come 285–2000 ms after
     * it. Rejected peaks leave lastBeatTime unchanged, so past a 2000 ms gap peaks are refused
     * until the 3000 ms timeout resets the tracker.
     */
    public boolean detectBeat(float value, long timestampMs) {
        // housekeeping to avoid stale primes
        if (lastBeatTime != 0 && (timestampMs - lastBeatTime) > beatTimeoutMs) {
            reset();
        }

        // First sample after a reset only primes the history
        if (!primed || rising) {
            previousValue = lastValue;
            lastValue = value;
            primed = true;
            rising = false;
            return false;
        }

        // Peak: the previous step rose and the new value does not rise further
        boolean risingNow = (lastValue - previousValue) > 0f;
        boolean turningRising = risingNow && (value - lastValue) <= 0f;

        if (!turningRising) {
            pushValue(value);
            return false;
        }

        // Neighbours 500 and 540 around a 630 peak give 630 − 520 = 110, which is enough.
        float prominence = lastValue - (previousValue + value) / 2f;
        long dt = timestampMs - lastBeatTime;
        boolean enoughProminence = prominence >= 100;
        boolean refractoryOK = dt > 200;
        // Rising edge turned to falling edge, see if this is a good beat.
        if (turningRising && enoughProminence && refractoryOK) {
            // First Beat Found -> Setup
            if (lastBeatTime == 0) {
                // lastBeatTime 0 marks "no beat yet", so a beat stamped at 0 ms would not be
                // remembered as one.
                lastBeatTime = timestampMs;
                pushValue(value);
                return true;
            }

            // 285 ms between beats is about 210 BPM, 2000 ms is 30 BPM
            boolean timeOK = dt >= 285 && dt <= 2000;

            if (timeOK) {
                lastBeatTime = timestampMs;
                pushValue(value);
                return true;
            }
        }

        // Not good enough, but track slope still.
        pushValue(value);
        return false;
    }

    public void reset() {
        primed = false;
        rising = true;
        lastValue = 0f;
        previousValue = 0f;
        lastBeatTime = 0;
    }
}
