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
     * The frequency in Hz, stepped by 0.005 Hz from low to high, whose DFT power is largest.
     */
    static double strongestFrequency(Double[] samples, int count, double framesPerSecond, double low, double high) {
        int n = Math.min(count, samples.length);
        double mean = 0;
        for (int i = 0; i < n; i++) {
            mean += samples[i];
        }
        mean /= n;
        double best = 0;
        double bestPower = -1;
        for (double f = low; f <= high; f += 0.005) {
            double w = 2 * Math.PI * f / framesPerSecond;
            double re = 0;
            double im = 0;
            for (int i = 0; i < n; i++) {
                double v = samples[i] - mean;
                re += v * Math.cos(w * i);
                im -= v * Math.sin(w * i);
            }
            double power = re * re + im * im;
            if (power > bestPower) {
                bestPower = power;
                best = f;
            }
        }
        return best;
    }
}
