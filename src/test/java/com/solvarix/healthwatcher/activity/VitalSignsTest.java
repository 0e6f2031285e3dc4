/*
 * Drives the app's screens under Robolectric, from the main screen's Feature tab through the
 * profile form and the camera measuring screens to the result screens, and checks the figures they
 * show. Helpers chain in a fixed order: the form is filled and clicked, the started intent is
 * launched, the preview surface is brought up to get the screen's camera, and synthetic preview
 * frames are fed until the screen finishes. Each finished screen's next started intent then
 * launches the result screen. Robolectric's main looper clock is advanced between frames, so
 * timing follows the simulated 33 ms frame spacing rather than real time.
 */
package com.solvarix.healthwatcher.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.solvarix.healthwatcher.HeartMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import com.solvarix.healthwatcher.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The measuring screens read System.currentTimeMillis, so their package is instrumented to follow Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.solvarix.healthwatcher.activity")
public class VitalSignsTest {

    /** Opens the main screen's Feature tab, taps the button and returns the intent it started. */
    public static Intent tapOnFeatureTab(int buttonId) {
        // The permission is granted before the main screen is built, so it already holds the
        // permission when created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        HeartMainActivity main = Robolectric.buildActivity(HeartMainActivity.class).setup().get();
        main.findViewById(R.id.navFeature).performClick();
        // Runs the work the tab click posted to the main looper, so the tab's buttons are in place
        // before one is looked up and clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(buttonId).performClick();
        // Robolectric returns and consumes the next recorded start, or null if nothing was
        // started.
        return shadowOf(main).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        // The activity class comes from the intent's explicit component, and setup() takes it
        // through create, start, resume and visible; the unchecked cast trusts the caller's T to
        // match that class.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Fills the profile form and taps the button; returns the measurement intent. */
    public static Intent startWithProfile(StartVitalSigns form, int buttonId, String... hwag) {
        // Values are read positionally, so hwag must hold height, weight, age and gender in that
        // order, with at least four entries.
        int[] fields = {R.id.edit_height, R.id.edit_weight, R.id.edit_age, R.id.edit_gender};
        for (int i = 0; i < 4; i++) {
            ((EditText) form.findViewById(fields[i])).setText(hwag[i]);
        }
        form.findViewById(buttonId).performClick();
        return shadowOf(form).getNextStartedActivity();
    }

    /** The preview surface comes up; returns the camera the screen opened. */
    public static Camera surfaceUp(Activity process, int surfaceId) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) process.findViewById(surfaceId)).getFakeSurfaceHolder();
        // Every registered callback is told the surface exists before the size change is emitted,
        // matching the order a real surface reports.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 1080, 1920);
        // The camera is read from a static field named camera on the screen's class, so the field
        // must exist and be static.
        return ReflectionHelpers.getStaticField(process.getClass(), "camera");
    }

    /**
     * Up to n uniform NV21 frames, one each 33 ms, of a red-lit fingertip whose brightness beats at
     * pulseHz (amplitude 4) over a breathHz swell (amplitude 3); stops once the screen finishes.
     */
    public static void frames(Camera camera, Activity process, int n, double pulseHz, double breathHz) {
        frames(camera, process, n, pulseHz, breathHz, 0);
    }

    /** The same, with U beating at uHz (amplitude 16), which green and blue follow and red does not. */
    static void frames(Camera camera, Activity process, int n, double pulseHz, double breathHz, double uHz) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int pixels = size.width * size.height;
        // NV21 holds a full Y plane of width times height bytes followed by interleaved V/U pairs
        // at quarter resolution, so half as many bytes again.
        byte[] frame = new byte[pixels * 3 / 2];
        // Counting starts at 1, so the first frame arrives 33 ms after the screen started, and
        // feeding stops as soon as the screen finishes even if n frames remain.
        for (int i = 1; i <= n && !process.isFinishing(); i++) {
            // The clock is advanced before each frame, so the screen sees 33 ms pass between
            // consecutive frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            double t = i * 0.033;
            // Brightness stays within 113 to 127; for example the first frame, at t = 0.033 s with
            // 1.2 Hz and 0.25 Hz, gives 4 × 0.246 + 3 × 0.052 ≈ 1.14, which rounds to 1, so y =
            // 121.
            long y = 120 + Math.round(4 * Math.sin(2 * Math.PI * pulseHz * t) + 3 * Math.sin(2 * Math.PI * breathHz * t));
            Arrays.fill(frame, 0, pixels, (byte) y);
            // Chroma starts right after the Y plane and steps two bytes at a time, V first and U
            // second as NV21 orders them.
            for (int c = pixels; c < frame.length; c += 2) {
                frame[c] = (byte) 190; // V: red
                // U swings within 112 to 144; with uHz left at 0 it stays at 128, so only
                // brightness carries the beat.
                frame[c + 1] = (byte) (128 + Math.round(16 * Math.sin(2 * Math.PI * uHz * t))); // U
            }
            // The same array is reused for every frame, so each callback receives new contents in
            // the same buffer.
            shadowOf(camera).invokePreviewCallback(frame);
        }
    }

    private static boolean shows(android.view.View view, String text) {
        // A matching TextView decides its branch at once: it counts only if it and all its
        // ancestors are shown.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view.isShown();
        }
        // Other containers are searched depth first, and the first shown match ends the search.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Feature tab -> StartVitalSigns (refuses an empty field) -> 30 s of 72 bpm / 15 breaths frames -> VitalSignsResults, shared as text
    @Test
    public void vitalSignsFromCameraFrames() throws Exception {
        Intent start = tapOnFeatureTab(R.id.btn_vital_signs);
        assertEquals(StartVitalSigns.class.getName(), start.getComponent().getClassName());
        StartVitalSigns form = launch(start);
        // Clicking with every field empty must be refused with a toast naming the height field and
        // start nothing.
        form.findViewById(R.id.btn_vital_signs).performClick();
        assertEquals("Enter Height (cm) as a whole number", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());

        // Pulse at 1.2 Hz is 72 beats per minute and the 0.25 Hz swell is 15 breaths per minute,
        // the figures expected below.
        Intent measure = startWithProfile(form, R.id.btn_vital_signs, "175", "70", "30", "0");
        assertEquals(VitalSignsProcess.class.getName(), measure.getComponent().getClassName());
        // A fresh form instance showing the entered height proves the profile outlives the screen
        // that took it.
        StartVitalSigns again = Robolectric.buildActivity(StartVitalSigns.class).setup().get();
        assertEquals("175", text(again, R.id.edit_height)); // the profile is kept
        VitalSignsProcess process = launch(measure);
        // 1000 frames at 33 ms is 33 s of simulated time, so the screen has to finish on its own
        // before the frames run out.
        frames(surfaceUp(process, R.id.surface_view), process, 1000, 1.2, 0.25);
        assertTrue(process.isFinishing());

        VitalSignsResults results = launch(shadowOf(process).getNextStartedActivity());
        assertEquals("72", text(results, R.id.txt_heart_rate));
        assertEquals("15", text(results, R.id.txt_breath));
        // 175 cm, 70 kg, 30 years, gender 0 at 72 bpm
        assertEquals("123 / 69", text(results, R.id.txt_blood_pressure));
        assertEquals("97", text(results, R.id.txt_oxygen));

        results.findViewById(R.id.btn_share).performClick();
        // The share button starts a chooser, and the ACTION_SEND intent it wraps sits in its
        // EXTRA_INTENT.
        Intent share = shadowOf(results).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the ending is checked, so any heading text before the four figures is allowed.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Heart Rate = 72\nBlood Pressure = 123 / 69"
                + "\nRespiration Rate = 15\nOxygen Saturation = 97"));
    }

    // StartVitalSigns -> BloodPressureProcess, 30 s of frames -> systolic / diastolic on BloodPressureResult
    @Test
    public void bloodPressureFromCameraFrames() throws Exception {
        StartVitalSigns form = Robolectric.buildActivity(StartVitalSigns.class).setup().get();
        Intent measure = startWithProfile(form, R.id.btn_blood_pressure, "160", "55", "45", "1");
        assertEquals(BloodPressureProcess.class.getName(), measure.getComponent().getClassName());
        BloodPressureProcess process = launch(measure);
        frames(surfaceUp(process, R.id.PREVIEW_SURFACE), process, 1000, 1.2, 0.25);
        assertTrue(process.isFinishing());

        // The systolic and diastolic values travel as int extras SP and DP, checked both as passed
        // and as shown.
        Intent shown = shadowOf(process).getNextStartedActivity();
        BloodPressureResult result = launch(shown);
        // 127 / 80 by the formula for this profile (160 cm, 55 kg, 45 y, gender 1) at 72 bpm
        assertEquals(127, shown.getIntExtra("SP", 0));
        assertEquals(80, shown.getIntExtra("DP", 0));
        assertEquals("127 / 80 mmHg", text(result, R.id.txt_blood_pressure));
    }

    // A lifted finger starts the window anew, so the figures are those of a clean run
    @Test
    public void liftedFingerRestartsTheWindow() throws Exception {
        StartVitalSigns form = Robolectric.buildActivity(StartVitalSigns.class).setup().get();
        VitalSignsProcess vitals = launch(startWithProfile(form, R.id.btn_vital_signs, "175", "70", "30", "0"));
        // About 300 frames, roughly 10 s, of good signal are followed by one dark frame before the
        // signal resumes.
        liftAfter(300, surfaceUp(vitals, R.id.surface_view), vitals);
        VitalSignsResults results = launch(shadowOf(vitals).getNextStartedActivity());
        assertEquals("72", text(results, R.id.txt_heart_rate));
        assertEquals("15", text(results, R.id.txt_breath));
        assertEquals("123 / 69", text(results, R.id.txt_blood_pressure));
        assertEquals("97", text(results, R.id.txt_oxygen));

        // The same form is reused; its fields are overwritten with the second profile before the
        // click.
        BloodPressureProcess pressure = launch(startWithProfile(form, R.id.btn_blood_pressure, "160", "55", "45", "1"));
        liftAfter(300, surfaceUp(pressure, R.id.PREVIEW_SURFACE), pressure);
        Intent shown = shadowOf(pressure).getNextStartedActivity();
        assertEquals(127, shown.getIntExtra("SP", 0));
        assertEquals(80, shown.getIntExtra("DP", 0));
    }

    // After a pause the kept surface feeds the new camera; a channel out of range is left out
    // (green at 204 bpm, or 24 breaths); frames after the result start nothing more.
    @Test
    public void resumedScreensAverageOnlyChannelsInRangeAndStartOneResult() throws Exception {
        StartVitalSigns form = Robolectric.buildActivity(StartVitalSigns.class).setup().get();
        Intent measure = startWithProfile(form, R.id.btn_vital_signs, "175", "70", "30", "0");
        // U at 0.4 Hz is 24 per minute, a breathing rate the expected figures leave out.
        VitalSignsResults results = launch(resumedThenMeasured(Robolectric.buildActivity(VitalSignsProcess.class, measure),
                R.id.surface_view, 0.4));
        assertEquals("72", text(results, R.id.txt_heart_rate));
        assertEquals("15", text(results, R.id.txt_breath));

        measure = startWithProfile(form, R.id.btn_blood_pressure, "160", "55", "45", "1");
        // U at 3.4 Hz is 204 beats per minute, a heart rate the expected figures leave out.
        Intent shown = resumedThenMeasured(Robolectric.buildActivity(BloodPressureProcess.class, measure),
                R.id.PREVIEW_SURFACE, 3.4);
        assertEquals(127, shown.getIntExtra("SP", 0));
        assertEquals(80, shown.getIntExtra("DP", 0));
    }

    /** Surface up, pause and resume, 72 bpm / 15 breath frames with U at uHz, then one dark frame; returns the one start. */
    private static Intent resumedThenMeasured(ActivityController<? extends Activity> controller, int surfaceId, double uHz) {
        Activity process = controller.setup().get();
        surfaceUp(process, surfaceId);
        // The screen is paused and resumed after the surface is up but before any frame, and no
        // surface callback is replayed afterwards.
        controller.pause().resume();
        // The camera is read again after the resume, because the static field then refers to the
        // camera the resumed screen holds.
        Camera camera = ReflectionHelpers.getStaticField(process.getClass(), "camera");
        frames(camera, process, 1000, 1.2, 0.25, uHz);
        assertTrue(process.isFinishing());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // This dark frame arrives after the screen has finished, to check that late frames start
        // nothing.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        Intent shown = shadowOf(process).getNextStartedActivity();
        // A second started intent here would mean the late frame or a duplicate result opened
        // another screen.
        assertNull(shadowOf(process).getNextStartedActivity());
        return shown;
    }

    /** n frames of 72 bpm / 15 breaths, one dark frame of a lifted finger, then the same frames until the screen finishes. */
    private static void liftAfter(int n, Camera camera, Activity process) {
        frames(camera, process, n, 1.2, 0.25);
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        // Feeding continues, up to 1000 frames, until the screen finishes, which the next line
        // requires.
        frames(camera, process, 1000, 1.2, 0.25);
        assertTrue(process.isFinishing());
    }

    // Feature tab -> AboutApp; back returns home (HeartMainActivity) with the user name
    @Test
    public void aboutScreenAndBackHome() throws Exception {
        Intent about = tapOnFeatureTab(R.id.btn_about);
        assertEquals(AboutApp.class.getName(), about.getComponent().getClassName());
        // putExtra returns the same intent, so the user name rides along into the launched screen.
        AboutApp screen = launch(about.putExtra("Usr", "Ann"));
        assertTrue(shows(screen.getWindow().getDecorView(), "Health Watcher"));
        // Both the press and the release of the back key are dispatched, as a real key tap sends
        // them.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Going back must start the main screen explicitly and hand the user name back, not merely
        // finish.
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HeartMainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Ann", home.getStringExtra("Usr"));
        assertTrue(screen.isFinishing());
    }
}
