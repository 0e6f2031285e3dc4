/*
 * Tests the two rate estimators on synthetic sample series: SignalRateCalc reads the heart band
 * and PeakRateCalc the breath band. Each series is a small pulse sine over a larger, slower swell
 * around a level of 200, and each estimator must pick out its own component and ignore the other.
 * Only the newest count samples may be read. The screen tests use VitalSignsTest's helpers to fill
 * the profile form, launch a measuring activity and feed it camera frames. A window with no usable
 * rate must show "Measurement Failed", reset its progress and keep measuring instead of opening
 * results.
 */
package signal;

import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvarix.healthwatcher.activity.StartVitalSigns;
import com.solvarix.healthwatcher.activity.VitalSignsProcess;
import com.solvarix.healthwatcher.activity.VitalSignsResults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.solvarix.healthwatcher.R;

import static com.solvarix.healthwatcher.activity.VitalSignsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric also instruments the classes in the activity package for these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.solvarix.healthwatcher.activity")
public class SignalRulesTest {

    /** n samples at fps of a pulse (amplitude 4) over a swell (amplitude 10), as the screens collect them. */
    static Double[] samples(int n, double fps, double pulseHz, double swellHz) {
        Double[] out = new Double[n];
        for (int i = 0; i < n; i++) {
            // t is the time in seconds of sample i, so 900 samples at 30 fps, or 600 at 20 fps,
            // cover 30 seconds.
            double t = i / fps;
            out[i] = 200 + 4 * Math.sin(2 * Math.PI * pulseHz * t) + 10 * Math.sin(2 * Math.PI * swellHz * t);
        }
        return out;
    }

    private static int perMinute(double perSecond) {
        // Converts Hz to a whole count per minute by rounding up. For example, 1.2 Hz gives 72 and
        // 0.25 Hz gives 15.
        return (int) Math.ceil(perSecond * 60); // as the screens round
    }

    // The heart band takes the pulse and the breath band the swell, to whole per-minute counts, both band ends included
    @Test
    public void ratesComeFromTheirOwnBands() {
        Double[] pulseOverSwell = samples(900, 30, 1.2, 0.25);
        assertEquals(72, perMinute(SignalRateCalc.estimateRate(pulseOverSwell, 900, 30)));
        assertEquals(15, perMinute(PeakRateCalc.estimateRate(pulseOverSwell, 900, 30)));
        // A 3.5 Hz pulse with a 0.7 Hz swell gives 210 and 42, the band ends.
        Double[] fast = samples(900, 30, 3.5, 0.7);
        assertEquals(210, perMinute(SignalRateCalc.estimateRate(fast, 900, 30)));
        assertEquals(42, perMinute(PeakRateCalc.estimateRate(fast, 900, 30)));
        // A different frame rate and length (20 fps, 600 samples) with 1.75 Hz and 0.3 Hz gives
        // 105 and 18.
        Double[] other = samples(600, 20, 1.75, 0.3);
        assertEquals(105, perMinute(SignalRateCalc.estimateRate(other, 600, 20)));
        assertEquals(18, perMinute(PeakRateCalc.estimateRate(other, 600, 20)));
    }

    // Rule: only the newest count samples are read, the window the screens count after a restart
    @Test
    public void newestWindowIsRead() {
        Double[] failed = samples(900, 30, 2.0, 0.7), fresh = samples(900, 30, 1.2, 0.25);
        // The first 900 samples carry 2.0 and 0.7 Hz, the last 900 carry 1.2 and 0.25 Hz. Reading
        // 72 and 15 shows that only the last 900 of the 1800 are used.
        Double[] both = new Double[1800];
        System.arraycopy(failed, 0, both, 0, 900);
        System.arraycopy(fresh, 0, both, 900, 900);
        assertEquals(72, perMinute(SignalRateCalc.estimateRate(both, 900, 30)));
        assertEquals(15, perMinute(PeakRateCalc.estimateRate(both, 900, 30)));
    }

    // A window breathing 42 times a minute fails, says so, restarts, and the next good window gives the result
    @Test
    public void failedWindowSaysSoAndRestarts() throws Exception {
        StartVitalSigns form = Robolectric.buildActivity(StartVitalSigns.class).setup().get();
        Intent measure = startWithProfile(form, R.id.btn_vital_signs, "175", "70", "30", "0");
        // launch builds the measuring activity from the intent the form started, and surfaceUp
        // returns the camera that frames then drives.
        VitalSignsProcess process = launch(measure);
        android.hardware.Camera camera = surfaceUp(process, R.id.surface_view);
        // The 0.7 Hz swell here is the 42-a-minute breath rate that makes this window fail.
        frames(camera, process, 910, 1.2, 0.7);
        assertEquals("Measurement Failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(process).getNextStartedActivity());
        assertFalse(process.isFinishing());
        // Progress back at 0, with the activity not finishing, shows that counting restarted on
        // the same screen.
        assertEquals(0, ((ProgressBar) process.findViewById(R.id.progress)).getProgress());

        // A following run with 1.2 and 0.25 Hz must give the same 72 and 15 that the estimators
        // return directly.
        frames(camera, process, 1000, 1.2, 0.25);
        VitalSignsResults results = launch(shadowOf(process).getNextStartedActivity());
        assertEquals("72", ((TextView) results.findViewById(R.id.txt_heart_rate)).getText().toString());
        assertEquals("15", ((TextView) results.findViewById(R.id.txt_breath)).getText().toString());
        assertEquals("as on a clean run", "97", ((TextView) results.findViewById(R.id.txt_oxygen)).getText().toString());
    }

    // Frames with no pulse give no rate, so both screens fail the window instead of showing figures
    @Test
    public void noPulseFailsTheWindow() throws Exception {
        Double[] flat = new Double[900];
        java.util.Arrays.fill(flat, 200.0);
        // With delta 0, a constant series must give exactly 0 from both estimators.
        assertEquals(0, SignalRateCalc.estimateRate(flat, 900, 30), 0);
        assertEquals(0, PeakRateCalc.estimateRate(flat, 900, 30), 0);
        StartVitalSigns form = Robolectric.buildActivity(StartVitalSigns.class).setup().get();
        // Each pair is a start button and the preview surface its measuring screen uses: one for
        // vital signs and one for blood pressure.
        int[][] buttonAndSurface = {{R.id.btn_vital_signs, R.id.surface_view}, {R.id.btn_blood_pressure, R.id.PREVIEW_SURFACE}};
        for (int[] screen : buttonAndSurface) {
            // Resetting means the toast checked below comes from this screen, not from the
            // previous pass of the loop.
            ShadowToast.reset();
            android.app.Activity process = launch(startWithProfile(form, screen[0], "175", "70", "30", "0"));
            // Both frequencies are 0, so the frames carry no pulse and no swell.
            frames(surfaceUp(process, screen[1]), process, 910, 0, 0);
            assertEquals("Measurement Failed", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(process).getNextStartedActivity());
        }
    }
}
