/*
 * Holds the setup for camera-based pulse detection. The constructor fixes a 20-sample window and a
 * 35–210 BPM range, and builds coefficients for a first-order high-pass (0.75 Hz) and low-pass (4
 * Hz) filter at an assumed 100 Hz sample rate. readCenterPixels copies the central square of a
 * frame's pixels. Sample, peak and history lists are raw, untyped ArrayLists that start empty.
 */
package app.heartrate;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class HeartRateDetector {

    private final int windowSize;
    private final int minBpm;
    private final int maxBpm;
    private List samples = new ArrayList<>();
    private List filtered = new ArrayList<>();
    /**
     * -1 marks that no peak has been recorded yet.
     */
    private int lastPeakIndex = -1;
    private double lastFilteredValue = 0;
    private int frameCount = 0;

    private final List peakValues = new ArrayList<>();
    private final List peakTimes = new ArrayList<>();

    private final List bpmHistory = new ArrayList<>();
    private HighPassFilter highPass;
    private LowPassFilter lowPass;
    private HeartRateDetector.FilterState filterState;

    public HeartRateDetector() {
        windowSize = 20;
        minBpm = 35;
        maxBpm = 210;
        highPass = new HighPassFilter(0.75, 100); // 0.75 Hz cutoff
        lowPass = new LowPassFilter(4, 100);  // 4 Hz cutoff
        filterState = new HeartRateDetector.FilterState(0.01, 0.1);
    }

    public int[] readCenterPixels(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cx = w / 2;  // center x
        int cy = h / 2;

        // Square region in the center, 5/6 of the shorter side
        int regionSize = (int) (0.8333333f * Math.min(w, h));
        int[] pixels = new int[regionSize * regionSize];

        int startX = cx - regionSize / 2;
        int startY = cy - regionSize / 2;

        // Copies row by row with stride regionSize, so pixels[y*regionSize + x] holds the pixel at
        // (startX+x, startY+y).
        bitmap.getPixels(pixels, 0, regionSize, startX, startY, regionSize, regionSize);
        return pixels;
    }

    private class HighPassFilter {
        private double alpha;
        private double lastInput = 0.0, lastOutput = 0.0;

        public HighPassFilter(double cutoffFreq, double sampleRate) {
            double rc = 1.0 / (2 * Math.PI * cutoffFreq);
            double dt = 1.0 / sampleRate;
            // For 0.75 Hz at 100 Hz: rc = 1/(2π·0.75) ≈ 0.212 s and dt = 0.01 s, so alpha ≈ 0.955.
            // An alpha near 1 passes changes and drains slow drift.
            alpha = rc / (rc + dt);
        }
    }

    private class LowPassFilter {
        private double alpha;
        private double lastOutput = 0.0;

        public LowPassFilter(double cutoffFreq, double sampleRate) {
            double rc = 1.0 / (2 * Math.PI * cutoffFreq);
            double dt = 1.0 / sampleRate;
            // For 4 Hz at 100 Hz: rc ≈ 0.0398 s, so alpha = 0.01/0.0498 ≈ 0.20. A smaller alpha
            // smooths more.
            alpha = dt / (rc + dt);
        }
    }

    public static class FilterState {
        private double cutoffFreq, sampleRate;
        private double prevOutput, prevInputSample;

        public FilterState(double cutoffFreq, double sampleRate) {
            this.cutoffFreq = cutoffFreq;
            this.sampleRate = sampleRate;
            this.prevOutput = 0;
            // The previous input starts at 1.0 while the previous output starts at 0.
            this.prevInputSample = 1.0;
        }
    }
}
