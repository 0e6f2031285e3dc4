/*
 * Uses the shared search with the 0.15 to 0.7 Hz band; the result is in hertz, so 0.25 is 15 per
 * minute.
 */
package signal;

/**
 * The breathing rate, in breaths per second, of sampled frame averages: the strongest frequency
 * of the samples (mean removed) between 0.15 and 0.7 Hz.
 */
public class PeakRateCalc {

    public static double estimateRate(Double[] samples, int count, double framesPerSecond) {
        return SignalRateCalc.strongestFrequency(samples, count, framesPerSecond, 0.15, 0.7);
    }
}
