/*
 * estimateRate and PeakRateCalc differ only in the band they pass to strongestFrequency. That
 * method removes the mean from the newest samples, evaluates the transform at each candidate
 * frequency, and keeps the frequency with the most power.
 */
package signal;

/**
 * The heart rate, in beats per second, of sampled frame averages: the strongest frequency of
 * the samples (mean removed) between 0.75 and 3.5 Hz, found by a discrete Fourier transform.
 */
public class SignalRateCalc {

    public static double estimateRate(Double[] samples, int count, double framesPerSecond) {
        return strongestFrequency(samples, count, framesPerSecond, 0.75, 3.5);
    }

    /**
     * The frequency in Hz, stepped by 0.005 Hz from low to high, whose DFT power is largest, or 0
     * when no frequency in the band has any power (samples with no variation). Only the newest
     * count samples are read.
     */
    static double strongestFrequency(Double[] samples, int count, double framesPerSecond, double low, double high) {
        // Only the last n entries are read, so a buffer longer than count uses its tail; a count
        // of 0 runs no loop and returns 0.
        int n = Math.min(count, samples.length);
        int first = samples.length - n;
        double mean = 0;
        for (int i = 0; i < n; i++) {
            mean += samples[first + i];
        }
        // Removing the mean stops the constant brightness level from leaking power into every
        // frequency tested.
        mean /= n;
        double best = 0;
        double bestPower = 0;
        // Stepped in whole thousandths of a hertz, so each step is the exact decimal (0.25, not
        // 0.25000000000000006, which the callers' ceil would turn into 16 per minute) and both
        // ends are included.
        for (long milli = Math.round(low * 1000); milli <= Math.round(high * 1000); milli += 5) {
            double f = milli / 1000.0;
            // Phase step per sample: at 30 frames per second, 1.2 Hz (72 per minute) advances
            // about 0.251 radians per frame.
            double w = 2 * Math.PI * f / framesPerSecond;
            double re = 0;
            double im = 0;
            for (int i = 0; i < n; i++) {
                double v = samples[first + i] - mean;
                re += v * Math.cos(w * i);
                im -= v * Math.sin(w * i);
            }
            double power = re * re + im * im;
            // The comparison is strict, so on a tie the lower frequency is kept, and a band with
            // no power at all leaves 0.
            if (power > bestPower) {
                bestPower = power;
                best = f;
            }
        }
        return best;
    }
}
