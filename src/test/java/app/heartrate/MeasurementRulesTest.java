/*
 * Pins down the numeric rules of the camera pulse measurement by feeding hand-built inputs to each
 * piece and checking exact outputs. Beat detection is driven through short sample sequences whose
 * times decide spacing and timeouts. Rhythm score and bpm take lists of peak times built by the
 * times and intervals helpers. Colour conversion, centre sampling, chart smoothing and NV21 sums
 * each get inputs whose expected results are worked out beside them. Every PulseTracker test
 * starts from a new tracker, because detection depends on the samples before.
 */
package app.heartrate;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.heartrate.history.MeasurementHistory;
import app.heartrate.history.YuvConverter;
import calc.HeartRateCalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the camera measurement rests on: beat detection and rhythm score
 * (PulseTracker), bpm from peak times (HeartRateCalculator), the finger test's colour conversion
 * (ColorConverter), the frame's centre sample (HeartRateDetector), the chart's smoothing
 * (MeasurementHistory) and the YUV frame sums (YuvConverter).
 */
@RunWith(RobolectricTestRunner.class)
public class MeasurementRulesTest {

    // ---------------------------------------------------------------- PulseTracker.detectBeat

    @Test
    public void aProminentTurnIsABeat() {
        PulseTracker tracker = new PulseTracker();
        assertFalse("the first sample only primes", tracker.detectBeat(400, 1000));
        // While the signal is still climbing (400, 500, 630) nothing is reported; a beat can only
        // be judged once the sample after the top has arrived.
        assertFalse(tracker.detectBeat(500, 1040));
        assertFalse(tracker.detectBeat(630, 1080));
        // 630 between 500 and 540 stands 110 above their mean: a beat.
        assertTrue(tracker.detectBeat(540, 1120));
    }

    /**
     * Same shape as the beat above with a lower top, so this isolates the prominence rule from the
     * turn itself.
     */
    @Test
    public void aShallowTurnIsNoBeat() {
        PulseTracker tracker = new PulseTracker();
        tracker.detectBeat(400, 1000);
        tracker.detectBeat(500, 1040);
        tracker.detectBeat(590, 1080);
        // 590 between 500 and 580: 50 above their mean, under the 100 needed.
        assertFalse(tracker.detectBeat(580, 1120));
    }

    @Test
    public void beatsMustComeBetween285And2000MsApart() {
        PulseTracker tracker = new PulseTracker();
        // The helper's four samples end on the turn, so the turn time alone sets the spacing from
        // the previous beat.
        long t = peak(tracker, 1000, true);          // first beat at t
        // 1250 ms is 250 ms after the beat at 1000, under the 285 ms minimum, so the turn is
        // refused.
        peak(tracker, t + 250, false);                // 250 ms: too soon (over 200, under 285)
        // 800 ms, 75 bpm, lies inside 285..2000, so this turn counts.
        long second = peak(tracker, t + 800, true);   // 800 ms after the first beat
        peak(tracker, second + 2400, false);          // 2400 ms: too long a gap, not yet a timeout
        // Past the 3000 ms timeout the tracker starts over: the next turn is a first beat again.
        long restart = second + 5000;
        // restart is 6800 ms, 5000 ms after the beat at 1800, so the tracker has timed out and has
        // to prime again.
        assertFalse("the sample after a timeout only primes", tracker.detectBeat(400, restart));
        assertFalse(tracker.detectBeat(500, restart + 40));
        assertFalse(tracker.detectBeat(630, restart + 80));
        // The same rise and turn as the first test counts again, showing the timeout dropped the
        // old beat time.
        assertTrue(tracker.detectBeat(540, restart + 120));
    }

    @Test
    public void resetForgetsTheLastBeat() {
        PulseTracker tracker = new PulseTracker();
        long t = peak(tracker, 1000, true);
        // reset has to clear the primed sample as well as the last beat time: the very next sample
        // only primes again.
        tracker.reset();
        // Right after a reset a turn 30 ms on is a first beat: no spacing from the last applies.
        assertFalse(tracker.detectBeat(400, t + 10));
        assertFalse(tracker.detectBeat(500, t + 20));
        assertFalse(tracker.detectBeat(630, t + 25));
        // 30 ms after the beat at 1000 is far under 285 ms, so this beat is counted only because
        // reset dropped the previous one.
        assertTrue(tracker.detectBeat(540, t + 30));
    }

    /**
     * Feeds a rise to a peak and the turn after it, the turn at time `at`; asserts whether the
     * turn counted as a beat and returns its time.
     */
    private static long peak(PulseTracker tracker, long at, boolean beat) {
        // Samples 80, 60 and 40 ms before the turn, the same 400, 500, 630, 540 shape as the first
        // test, whose top stands 110 above its neighbours' mean.
        tracker.detectBeat(400, at - 80);
        tracker.detectBeat(500, at - 60);
        tracker.detectBeat(630, at - 40);
        // The message carries the turn time so a failing step can be told apart from the others.
        assertEquals("turn at " + at, beat, tracker.detectBeat(540, at));
        return at;
    }

    // ---------------------------------------------------------------- PulseTracker.rhythmScore

    @Test
    public void rhythmScoreNeedsThreeTimesAndTwoPlausibleIntervals() {
        // null and a single interval both score 0 rather than throwing.
        assertEquals(0, PulseTracker.rhythmScore(null));
        assertEquals(0, PulseTracker.rhythmScore(times(0, 800)));
        // 100 ms (600 bpm) and 3000 ms (20 bpm) intervals are dropped, leaving one.
        assertEquals(0, PulseTracker.rhythmScore(times(0, 100, 900, 3900)));
    }

    /**
     * The expected scores fit 100 for a spread up to 0.1, falling linearly to 0 at 0.8, with the
     * fraction cut off rather than rounded: (1 - 0.15/0.7) * 100 = 78.57 gives 78. The second list
     * is given shuffled, so the score must not depend on interval order.
     */
    @Test
    public void rhythmScoreIsTheSpreadOfTheIntervals() {
        // 780, 800, 800, 820 ms: IQR / median = 0.0125, a steady rhythm.
        assertEquals(100, PulseTracker.rhythmScore(intervals(780, 800, 800, 820)));
        // 800, 900, 1000, 1150, 1200: IQR 250 over median 1000 = 0.25 -> (1 - 0.15/0.7) * 100.
        assertEquals(78, PulseTracker.rhythmScore(intervals(1200, 800, 1150, 900, 1000)));
        // Alternating 480 and 1120 ms: spread 0.8 of the median or more scores 0.
        assertEquals(0, PulseTracker.rhythmScore(intervals(480, 1120, 480, 1120, 480, 1120)));
    }

    // ---------------------------------------------------------------- HeartRateCalculator

    @Test
    public void bpmIsSixtyThousandOverTheMedianInterval() {
        // 60000 / 800 = 75.
        assertEquals(75, HeartRateCalculator.calculateBpm(intervals(800, 800, 800)));
        // One missed beat (1400 ms) does not move the median.
        assertEquals(75, HeartRateCalculator.calculateBpm(intervals(800, 800, 1400, 800)));
        // An even count takes the mean of the middle two: (600 + 1000) / 2 = 800.
        assertEquals(75, HeartRateCalculator.calculateBpm(intervals(1000, 600)));
        // One peak time gives no interval and an empty list none at all; both yield 0.
        assertEquals(0, HeartRateCalculator.calculateBpm(times(500)));
        assertEquals(0, HeartRateCalculator.calculateBpm(new ArrayList<>()));
    }

    @Test
    public void averageBpmIsSixtyThousandOverTheMeanInterval() {
        // Gaps of 1000 ms average to 60000 / 1000 = 60.
        assertEquals(60, HeartRateCalculator.calculateAverageBpm(times(0, 1000, 2000)));
        // The missed beat counts here: mean 950 ms.
        assertEquals(63, HeartRateCalculator.calculateAverageBpm(intervals(800, 800, 1400, 800)));
        // A single time has no interval, so 0.
        assertEquals(0, HeartRateCalculator.calculateAverageBpm(times(700)));
    }

    // ---------------------------------------------------------------- ColorConverter

    @Test
    public void rgbToHsvGivesHueAndSaturationAsFractionsAndValueOnTheInputScale() {
        // Primary colours land at hue 0, 1/3 and 2/3: hue is a fraction of a full turn, not
        // degrees.
        assertHsv(ColorConverter.rgbToHsv(rgb(1, 0, 0)), 0f, 1f, 1f);
        assertHsv(ColorConverter.rgbToHsv(rgb(0, 1, 0)), 1 / 3f, 1f, 1f);
        assertHsv(ColorConverter.rgbToHsv(rgb(0, 0, 1)), 2 / 3f, 1f, 1f);
        // Red above blue wraps round: (0 - 0.5) / 1 + 6 = 5.5 -> 5.5 / 6.
        assertHsv(ColorConverter.rgbToHsv(rgb(1, 0, 0.5f)), 5.5f / 6, 1f, 1f);
        // Grey and black have no hue and no saturation.
        assertHsv(ColorConverter.rgbToHsv(rgb(0.4f, 0.4f, 0.4f)), 0f, 0f, 0.4f);
        assertHsv(ColorConverter.rgbToHsv(rgb(0, 0, 0)), 0f, 0f, 0f);
        // A fingertip over the flash, in 0..255: saturation 170/200, value 200.
        ColorConverter.HsvColor finger = ColorConverter.rgbToHsv(new ColorConverter.RgbColor(200, 40, 30, 0.5f));
        // Red is max (200) and blue min (30), delta 170, so hue = (40 - 30) / 170 / 6, saturation
        // 170 / 200 = 0.85, and value keeps 200 instead of being scaled to 0..1.
        assertHsv(finger, 10f / 170 / 6, 0.85f, 200f);
        // Alpha passes through unchanged.
        assertEquals(0.5f, finger.alpha, 0f);
    }

    /**
     * Channels on the 0..1 scale with full alpha.
     */
    private static ColorConverter.RgbColor rgb(float r, float g, float b) {
        return new ColorConverter.RgbColor(r, g, b, 1f);
    }

    /**
     * v gets a looser tolerance because it keeps the input scale, up to 200 in these cases, where
     * float rounding is coarser than on 0..1.
     */
    private static void assertHsv(ColorConverter.HsvColor hsv, float h, float s, float v) {
        assertEquals("h", h, hsv.h, 1e-5f);
        assertEquals("s", s, hsv.s, 1e-5f);
        assertEquals("v", v, hsv.v, 1e-4f);
    }

    // ---------------------------------------------------------------- HeartRateDetector

    @Test
    public void centerPixelsAreTheMiddleSquareOfFiveSixthsOfTheShorterSide() {
        // Wider than tall, so the 40-pixel height sets the square's size.
        Bitmap frame = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // White outside the square: any pixel read from beyond it would fail the red check below.
        frame.eraseColor(Color.WHITE);
        // (int) (0.8333333f * 40) = 33, centred on (30, 20): x 14..46, y 4..36.
        for (int x = 14; x <= 46; x++) {
            for (int y = 4; y <= 36; y++) {
                frame.setPixel(x, y, Color.RED);
            }
        }
        int[] pixels = new HeartRateDetector().readCenterPixels(frame);
        // 33 by 33 = 1089 values, one per pixel of the square, with no duplicates or padding.
        assertEquals(33 * 33, pixels.length);
        for (int pixel : pixels) {
            assertEquals(Color.RED, pixel);
        }
    }

    // ---------------------------------------------------------------- MeasurementHistory

    @Test
    public void smoothedMeasurementsAverageFourAndScaleToTheRange() {
        MeasurementHistory history = new MeasurementHistory();
        // Steps of 4 keep each padded window's mean easy to check: the first window is four 0s,
        // the last 4, 8, 12, 16.
        for (double value : new double[]{0, 4, 8, 12, 16}) {
            history.addMeasurement(value);
        }
        // Windows of four, padded with the first value: 0, 1, 3, 6, 10; min 0, max 16.
        assertEquals(Arrays.asList(0.0, 1 / 16.0, 3 / 16.0, 6 / 16.0, 10 / 16.0), values(history.smoothedMeasurements()));
    }

    @Test
    public void oneMeasurementHasNoRange() {
        MeasurementHistory history = new MeasurementHistory();
        // An empty history gives an empty list, not an error.
        assertTrue(history.smoothedMeasurements().isEmpty());
        history.addMeasurement(5);
        // With one value max equals min, yet the result is 0.0 rather than the NaN of a division
        // by zero.
        assertEquals(Arrays.asList(0.0), values(history.smoothedMeasurements()));
    }

    private static List<Double> values(CopyOnWriteArrayList<?> measurements) {
        List<Double> values = new ArrayList<>();
        for (Object measurement : measurements) {
            // Measurement's fields are the package's own; its text is "measurement : <value>".
            values.add(Double.parseDouble(measurement.toString().substring("measurement : ".length())));
        }
        return values;
    }

    // ---------------------------------------------------------------- YuvConverter

    @Test
    public void yuvSumsConvertEachPixelWithItsSharedChroma() {
        // A 4x2 NV21 frame, Y 81 everywhere; the left 2x2 block's chroma is red (V 240, U 90),
        // the right block's is neutral (128, 128).
        byte[] frame = nv21(4, 2, 81, new int[][]{{240, 90}, {128, 128}});
        // Red block: r = 1192*65 + 1634*112 -> 254, g and b clamp to 0. Neutral: 1192*65 -> 75.
        assertEquals(4 * 254 + 4 * 75, YuvConverter.sumRed(frame, 4, 2));
        // Channel 1 matches sumRed: it is the red sum.
        assertEquals(4 * 254 + 4 * 75, YuvConverter.sumChannel(frame, 4, 2, 1));
        // In the red block blue and green clamp to 0, so only the four neutral pixels, 75 each,
        // add to these sums.
        assertEquals("blue", 4 * 75, YuvConverter.sumChannel(frame, 4, 2, 2));
        assertEquals("green", 4 * 75, YuvConverter.sumChannel(frame, 4, 2, 3));
        // A channel number outside 1..3 sums to 0.
        assertEquals(0, YuvConverter.sumChannel(frame, 4, 2, 4));
        // 1316 / 8 = 164.5: averageRed returns an int and gives 164, while averageChannel keeps
        // 164.5.
        assertEquals((4 * 254 + 4 * 75) / 8, YuvConverter.averageRed(frame, 4, 2));
        assertEquals((4 * 254 + 4 * 75) / 8.0, YuvConverter.averageChannel(frame, 4, 2, 1), 0.0);
        // Luma 16 with neutral chroma is black, so every channel is 0.
        assertEquals("black", 0, YuvConverter.sumRed(nv21(2, 2, 16, new int[][]{{128, 128}}), 2, 2));
        // A null frame yields 0 and 0.0 instead of throwing.
        assertEquals(0, YuvConverter.sumRed(null, 2, 2));
        assertEquals(0.0, YuvConverter.averageChannel(null, 2, 2, 1), 0.0);
    }

    /** NV21: width*height luma bytes, then one V,U pair per 2x2 block, row by row. */
    private static byte[] nv21(int width, int height, int luma, int[][] vuPerBlock) {
        // 12 bytes for 4x2: 8 luma bytes, then 4 for the two chroma pairs.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) luma);
        int at = width * height;
        for (int[] vu : vuPerBlock) {
            // Values above 127 become negative bytes (240 is stored as -16), so the expected sums
            // hold only if the converter reads chroma as unsigned.
            frame[at++] = (byte) vu[0];
            frame[at++] = (byte) vu[1];
        }
        return frame;
    }

    // ---------------------------------------------------------------- helpers

    private static List<Long> times(long... ms) {
        List<Long> list = new ArrayList<>();
        for (long t : ms) {
            list.add(t);
        }
        return list;
    }

    /** Peak times starting at 10 s, each interval after the last. */
    private static List<Long> intervals(long... ms) {
        // n gaps give n + 1 times.
        List<Long> list = new ArrayList<>();
        long t = 10_000;
        list.add(t);
        for (long dt : ms) {
            t += dt;
            list.add(t);
        }
        return list;
    }
}
