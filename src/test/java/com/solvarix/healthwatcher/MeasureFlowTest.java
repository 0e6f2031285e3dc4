/*
 * Runs the heart-rate menu, the camera measurement and the result screen under Robolectric, from a
 * tap on the menu to a saved record that the menu card and the home-screen widget show. Two
 * shadows replace the platform: ShadowPreviewTexture answers getBitmap() with whatever bitmap its
 * static frame field holds, and ShadowLooperCameraDevice appends session starts and closes to a
 * static events list. Tests build finger frames from a synthetic pulse and push them one at a time
 * through frame(), which moves the paused main looper FRAME_MS each time. They read the measuring
 * screen's peak count and the gauge's animator by reflection. Because both shadows keep static
 * state, setUp resets it before every test.
 */
package com.solvarix.healthwatcher;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.rtugeek.android.colorseekbar.ColorSeekBar;
import com.solvarix.healthwatcher.activity.HeartRateMeasureActivity;
import com.solvarix.healthwatcher.activity.HeartRateResultActivity;
import com.solvarix.healthwatcher.util.HeartRateWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.heartrate.history.HeartRateMenuFragment;
import database.DatabaseHelper;
import gauge.HeartRateGaugeView;
import model.MeasurementRecord;

import static com.solvarix.healthwatcher.LaunchAndMainTest.advance;
import static com.solvarix.healthwatcher.LaunchAndMainTest.currentFragment;
import static com.solvarix.healthwatcher.LaunchAndMainTest.resetAppState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 3 (heart-rate menu), 4 (camera measurement) and 5 (result), and the chain menu,
 * measurement, result, Done, card. The camera is Robolectric's camera2 shadow (one back camera
 * with a flash); frames reach the screen as on a device: the preview TextureView tells its
 * listener, and the screen reads getBitmap(), which ShadowPreviewTexture answers with the test's
 * bitmap. The clock moves 40 ms a frame; the app's packages are instrumented so that their
 * System.currentTimeMillis() follows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.heartrate", "com.solvarix.healthwatcher", "database"},
        shadows = {MeasureFlowTest.ShadowPreviewTexture.class, MeasureFlowTest.ShadowLooperCameraDevice.class})
public class MeasureFlowTest {

    // One camera frame every 40 ms, about 25 frames a second; pulse() divides each beat length by
    // this, so an 800 ms beat becomes 20 frames.
    private static final int FRAME_MS = 40;
    private static final int BASE_RED = 180;
    // Each beat's red channel climbs from BASE_RED by up to PULSE_RED, so finger frames run from
    // 180 to 220 and stay within 0..255.
    private static final int PULSE_RED = 40;

    // Set in setUp. Used for permissions, shared preferences, the database, the camera service and
    // building intents.
    private Application app;

    /** The preview surface: available at once; getBitmap() is the frame the camera last sent. */
    @Implements(TextureView.class)
    public static class ShadowPreviewTexture extends ShadowTextureView {
        /**
         * Static, so every TextureView shadow returns the same bitmap. frame() sets it before
         * notifying the listener, and setUp clears it so no bitmap carries over between tests.
         */
        static Bitmap frame;
        /**
         * Created on first request and then reused, so every call on one view returns the same
         * SurfaceTexture.
         */
        private SurfaceTexture texture;

        /**
         * Always reports the preview as ready, so the screen can start the camera at once instead
         * of waiting for an availability callback.
         */
        @Implementation
        protected boolean isAvailable() {
            return true;
        }

        @Implementation
        protected SurfaceTexture getSurfaceTexture() {
            if (texture == null) {
                texture = new SurfaceTexture(0);
            }
            return texture;
        }

        /**
         * Returns the shared bitmap whatever the view's size, and null before the first frame() of
         * a test.
         */
        @Implementation
        protected Bitmap getBitmap() {
            return frame;
        }
    }

    /**
     * Robolectric's camera device refuses the null handler the screen passes to
     * createCaptureSession, which the platform reads as the calling thread's looper: this passes
     * that looper. It also notes the session's start and the device's close.
     */
    @Implements(CameraDeviceImpl.class)
    public static class ShadowLooperCameraDevice extends ShadowCameraDeviceImpl {
        /**
         * Static and ordered. The measurement test asserts its exact contents: one session start
         * first, then a close once the result opens.
         */
        static final List<String> events = new ArrayList<>();

        /**
         * The event is recorded before delegating, so it is listed even if the session cannot be
         * created.
         */
        @Implementation
        @Override
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback,
                Handler handler) throws CameraAccessException {
            events.add("preview session");
            // Only a null handler is replaced, with one on the calling thread's looper; a handler
            // the screen does pass is forwarded unchanged.
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }

        @Implementation
        @Override
        protected void close() {
            // Logged before delegating, so the close is listed even if super.close() throws.
            events.add("closed");
            super.close();
        }
    }

    @Before
    public void setUp() {
        // The clock moves only when the test says so, not with animations.
        ShadowChoreographer.setPaused(true);
        resetAppState();
        // The shadows' static fields outlive each test instance, so the previous test's frame and
        // events are cleared here.
        ShadowPreviewTexture.frame = null;
        ShadowLooperCameraDevice.events.clear();
        // The screen's beep: every data source is a 1 s sound. (An asset's descriptor is keyed only
        // with --add-opens java.base/java.io=ALL-UNNAMED; without it the beep fails, is logged,
        // and the measurement goes on silently.)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        app = RuntimeEnvironment.getApplication();
        // Needs app, so it comes after the application is fetched; every measurement test relies
        // on this back camera with a flash.
        addBackCameraWithFlash();
    }

    // ---------------------------------------------------------------- Heart-rate menu

    @Test
    public void menuWithoutRecordsHidesTheCardAndPulsesTheGauge() {
        // startMain also asserts that the heart-rate menu fragment is the one shown.
        HeartMainActivity home = startMain();
        View menu = currentFragment(home).getView();
        // With no saved records, the last-result card is hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.last_result).getVisibility());
        HeartRateGaugeView gauge = gaugeOf(menu);
        assertTrue("the gauge pulses", gauge.isRunning());
        // With no record, the gauge beats at 40 bpm: 60000 / 40 = 1500 ms per beat.
        assertEquals(60000L / 40, pulseDuration(gauge));
    }

    @Test
    public void menuCardShowsTheNewestSavedRecord() {
        DatabaseHelper db = new DatabaseHelper(app);
        db.insert(record(58, "Resting", "Calm", "Medium"));
        // Time moves three hours between the inserts, so the two records get different times and
        // the 112 bpm one is the newer.
        advance(Duration.ofHours(3));
        db.insert(record(112, "After exercise", "Tired", "High"));
        // The test takes the first entry of getAllRecords() as the newest; the card must then show
        // 112 and that record's time.
        MeasurementRecord newest = db.getAllRecords().get(0);

        HeartMainActivity home = startMain();
        View menu = currentFragment(home).getView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.last_result).getVisibility());
        assertEquals("112", text(menu, R.id.bpm_text));
        assertEquals(newest.getDateTime(), text(menu, R.id.time_text));
        assertEquals("High", text(menu, R.id.bpm_label));
        // The card prefixes the note with "Note: ". record() stores its fourth argument through
        // setConfidence, and the card shows it as the note.
        assertEquals("Note: High", text(menu, R.id.note_text));
        // Index 0 of the relative compound drawables is the start-side drawable, here the level
        // dot next to the label.
        Drawable levelDot = ((TextView) menu.findViewById(R.id.bpm_label)).getCompoundDrawablesRelative()[0];
        assertTrue(levelDot instanceof LayerDrawable);
        assertEquals(R.drawable.bpm_high, shadowOf(levelDot).getCreatedFromResId());
        // The trend "After exercise" gives the second label icon and the level "Tired" gives the
        // seventh, each drawn at the label's end.
        assertEquals(R.drawable.second_label_icon, endIconRes(menu, R.id.trend_label));
        assertEquals(R.drawable.seventh_label_icon, endIconRes(menu, R.id.level_label));
        assertEquals(View.GONE, menu.findViewById(R.id.delete_button).getVisibility());
        // 60000 / 112 = 535 ms after integer division, so the gauge follows the card's bpm rather
        // than the 40 bpm default.
        assertEquals("the gauge pulses at the last bpm", 60000L / 112, pulseDuration(gaugeOf(menu)));
    }

    @Test
    public void measureButtonsStartTheirMeasurementOrAskForTheCameraFirst() {
        HeartMainActivity home = startMain();
        View menu = currentFragment(home).getView();
        // Each row holds the view to tap, the permission request code expected, the mode extra,
        // the peaks sent when permission is already granted, and the peaks sent after a grant.
        Object[][] buttons = {
                // view, request code, mode, peaks when allowed, peaks HeartMainActivity sends after
                // the grant (it sends 15 / 20 / 65 there, the menu 18 / 24 / 60)
                {menu.findViewById(R.id.quick_measure), 101, 0, 18, 15},
                {gaugeOf(menu), 102, 0, 24, 20},
                {menu.findViewById(R.id.accurate_measure), 103, 2, 60, 65},
        };
        for (Object[] b : buttons) {
            // Denied again at the start of each round, because the previous round ended with the
            // camera granted.
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
            // Clears any intent still queued, so the check below sees only what this tap started.
            shadowOf(home).clearNextStartedActivities();
            ((View) b[0]).performClick();
            settle();
            ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
            assertEquals((int) b[1], request.requestCode);
            assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
            // When nothing was started, asked is null and className returns null. The assertion
            // only requires that no measuring screen was opened.
            Intent asked = shadowOf(home).getNextStartedActivity();
            assertFalse(HeartRateMeasureActivity.class.getName().equals(className(asked)));

            // The user allows it: the system answers the main screen, which starts the measurement.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            // Stands in for the system's answer: grant result 0 is PERMISSION_GRANTED, and it
            // reaches the main activity rather than the fragment.
            home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
            // After a grant the main activity sends its own peak counts, e.g. 15 for quick measure
            // where the menu sends 18.
            assertMeasure(shadowOf(home).getNextStartedActivity(), (int) b[2], (int) b[4]);
            // Allowed already: the tap starts it at once.
            assertMeasure(startedBy(home, (View) b[0]), (int) b[2], (int) b[3]);
        }

        // The manual button opens the result screen directly, with manual set to true.
        Intent manual = startedBy(home, menu.findViewById(R.id.manual_result));
        assertEquals(HeartRateResultActivity.class.getName(), className(manual));
        assertTrue(manual.getBooleanExtra("manual", false));

        // Refused: the main screen offers the app settings.
        home.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        settle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The positive button must open the app's details page in system settings.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app through a package: URI.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    // The -1 defaults make a missing extra fail. The screen must also be left out of the recents
    // list.
    private static void assertMeasure(Intent intent, int mode, int peaks) {
        assertEquals(HeartRateMeasureActivity.class.getName(), className(intent));
        assertEquals(mode, intent.getIntExtra("accurate", -1));
        assertEquals(peaks, intent.getIntExtra("accurate_time", -1));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0);
    }

    @Test
    public void flashToggleFlipsTheSettingTheMeasurementReads() {
        // Uses a controller, not startMain, so the test can pause and resume the activity.
        ActivityController<HeartMainActivity> controller = Robolectric.buildActivity(HeartMainActivity.class).setup();
        settle();
        HeartMainActivity home = controller.get();
        ImageView toggle = currentFragment(home).getView().findViewById(R.id.flash_toggle);
        // With no stored setting, the toggle starts with the flash-on icon.
        assertEquals(R.drawable.ic_flash_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        toggle.performClick();
        // The getBoolean default is true, so this passes only if the tap stored false under the
        // key fln.
        assertFalse(app.getSharedPreferences("hrm_prf", Context.MODE_PRIVATE).getBoolean("fln", true));
        assertEquals(R.drawable.toggle_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        // Right after a tap the toggle shows toggle_off. After pause and resume it shows
        // ic_flash_off, so resuming redraws it from the stored setting.
        controller.pause().resume();
        assertEquals(R.drawable.ic_flash_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        // Started after the setting was turned off, so the measuring screen's flash button must
        // start in the off state.
        HeartRateMeasureActivity measure = startMeasure(quickMeasureIntent());
        ImageView flash = measure.findViewById(R.id.flash_button);
        assertEquals(R.drawable.ic_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());

        toggle.performClick();
        // The default here is false, so only a stored true passes; the menu toggle keeps working
        // while the measuring screen is open.
        assertTrue(app.getSharedPreferences("hrm_prf", Context.MODE_PRIVATE).getBoolean("fln", false));
        assertEquals(R.drawable.toggle_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        // The measuring screen's own flash button flips the same setting.
        flash.performClick();
        // The measuring screen writes the same key, so a setting turned on from the menu is off
        // again after this tap.
        assertFalse(app.getSharedPreferences("hrm_prf", Context.MODE_PRIVATE).getBoolean("fln", true));
        assertEquals(R.drawable.ic_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    // ---------------------------------------------------------------- Camera measurement

    @Test
    public void fingerFramesWarmUpCountPeaksAndOpenTheResult() {
        HeartRateMeasureActivity measure = startMeasure(quickMeasureIntent());
        // Only the preview session exists so far; the device is not closed until the measurement
        // ends.
        assertEquals(List.of("preview session"), ShadowLooperCameraDevice.events);
        assertEquals("Quick measurement", text(measure, R.id.accuracy_mode_text));
        ProgressBar progress = measure.findViewById(R.id.progress_bar);
        // The bar counts 100 units per peak: 18 quick-mode peaks give a maximum of 1800.
        assertEquals(1800, progress.getMax());
        assertEquals("0", text(measure, R.id.bpm_text));

        // The lens sees the room: no finger.
        for (int i = 0; i < 5; i++) {
            // A grey frame is not read as a finger, so the status asks for one in red.
            frame(measure, roomFrame());
        }
        TextView status = measure.findViewById(R.id.status_text);
        assertEquals("Cover the camera and flash with your fingertip", status.getText().toString());
        assertEquals(Color.RED, status.getCurrentTextColor());

        // Finger on the lens: 20 frames are dropped, then it warms up.
        List<Integer> pulse = pulse(800, 40);
        int fed = 0;
        // After 30 finger frames, 20 were dropped and 10 went to warm-up, so the status turns
        // green.
        for (; fed < 30; fed++) {
            frame(measure, fingerFrame(pulse.get(fed)));
        }
        assertEquals(Color.GREEN, status.getCurrentTextColor());
        assertEquals("Hold still, warming up…", status.getText().toString());

        // Past 60 finger frames peaks are counted; after some beats progress and a bpm show.
        for (; fed < 60 + 20 * 6; fed++) {
            frame(measure, fingerFrame(pulse.get(fed)));
        }
        int peaks = peakCount(measure);
        assertTrue("peaks counted: " + peaks, peaks >= 5 && peaks <= 7);
        assertTrue(status.getText().toString().matches("Measuring… \\d+%"));
        // The percentage is peaks out of 18, rounded: 6 peaks give round(33.3) = 33%.
        assertEquals("Measuring… " + Math.round(peaks * 100f / 18) + "%", status.getText().toString());
        // Time passes before the bar is read, so its value is checked only after the screen has
        // had two seconds to update it.
        pass(Duration.ofSeconds(2));
        assertEquals(peaks * 100, progress.getProgress());
        // The running figure is the mean over the peaks so far: about 75.
        int shown = Integer.parseInt(text(measure, R.id.bpm_text));
        // Every beat lasts 800 ms, so each interval gives 60000 / 800 = 75 bpm; the range allows
        // for intervals that are one frame off.
        assertTrue("bpm while measuring: " + shown, shown >= 73 && shown <= 77);
        assertFalse(measure.isFinishing());

        // Carries on from the frame where the loop above stopped, so the pulse stays continuous.
        Intent result = feedUntilFinished(measure, pulse, fed);
        assertEquals(HeartRateResultActivity.class.getName(), className(result));
        assertEquals(75, result.getIntExtra("bpm", -1));
        assertEquals(0, result.getIntExtra("accurate", -1));
        assertEquals(18, result.getIntExtra("accurate_time", -1));
        // A perfectly steady rhythm gives 100 confidence; the alternating rhythm below gives 0.
        assertEquals(100f, result.getFloatExtra("confidence", -1f), 0f);
        assertEquals("75", text(measure, R.id.bpm_text));
        assertEquals("Done", text(measure, R.id.status_text));
        // The camera device is closed by the time the result screen is started.
        assertEquals(List.of("preview session", "closed"), ShadowLooperCameraDevice.events);
    }

    @Test
    public void weakRhythmExtendsTheTargetByHalf() {
        HeartRateMeasureActivity measure = startMeasure(quickMeasureIntent());
        // Beats alternate between 480 and 1120 ms: the rhythm score stays under 40.
        List<Integer> pulse = pulse(new int[]{480, 1120}, 40);
        int fed = 0;
        // Feeds exactly until the eighteenth peak, the quick-mode target, to show that the target
        // does not end the measurement.
        while (peakCount(measure) < 18) {
            frame(measure, fingerFrame(pulse.get(fed++)));
        }
        assertFalse("18 peaks of a weak rhythm do not end it", measure.isFinishing());
        assertEquals("Signal is weak: the measurement takes a little longer", ShadowToast.getTextOfLatestToast());
        // One more frame after the extension, so the status text has been updated at least once.
        frame(measure, fingerFrame(pulse.get(fed++)));
        assertEquals("Weak signal, measuring longer…", text(measure, R.id.status_text));

        Intent result = feedUntilFinished(measure, pulse, fed);
        // The target grew by half: 18 × 1.5 = 27 peaks.
        assertEquals(27, peakCount(measure));
        assertEquals(HeartRateResultActivity.class.getName(), className(result));
        // Sorted intervals are half 480 and half 1120, so the middle two average (480 + 1120) / 2
        // = 800 ms, which is 75 bpm.
        assertEquals("the median beat of 800 ms", 75, result.getIntExtra("bpm", -1));
        assertEquals(27, result.getIntExtra("accurate_time", -1));
        assertEquals(0f, result.getFloatExtra("confidence", -1f), 0f);
    }

    // History's measure button (mode 1, 20 sent) with 25 s in Settings: a weak rhythm raises 25 to 37 and then ends.
    @Test
    public void customTargetFromSettingsExtendsByHalf() {
        // The settings are written before the screen is built, because the screen reads them when
        // it starts.
        app.getSharedPreferences("heart", 0).edit().putInt("msrt", 0).putBoolean("sound", false).apply();
        HeartRateMeasureActivity measure = startMeasure(new Intent(app, HeartRateMeasureActivity.class)
                .putExtra("accurate", 1).putExtra("accurate_time", 20));
        // 50 alternating beats give enough frames for the extended target. 25 × 1.5 = 37.5, and
        // the test expects 37.
        Intent result = feedUntilFinished(measure, pulse(new int[]{480, 1120}, 50), 0);
        assertEquals(37, result.getIntExtra("accurate_time", -1));
    }

    @Test
    public void liftingTheFingerResetsTheMeasurement() {
        HeartRateMeasureActivity measure = startMeasure(quickMeasureIntent());
        ProgressBar progress = measure.findViewById(R.id.progress_bar);
        List<Integer> pulse = pulse(800, 40);
        int fed = 0;
        // Stops at five peaks, so the reset is checked with real progress already made.
        while (peakCount(measure) < 5) {
            frame(measure, fingerFrame(pulse.get(fed++)));
        }
        pass(Duration.ofSeconds(2));
        assertTrue(progress.getProgress() > 0);

        // A single room frame is enough to reset; the two seconds afterwards let any progress
        // update settle.
        frame(measure, roomFrame());
        pass(Duration.ofSeconds(2));
        assertEquals(0, peakCount(measure));
        assertEquals(0, progress.getProgress());
        assertEquals("0", text(measure, R.id.bpm_text));
        assertEquals("Cover the camera and flash with your fingertip", text(measure, R.id.status_text));
        // The first lift resets the measurement without showing any dialog.
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        // The finger comes back: warm-up starts again from the beginning.
        for (int i = 0; i < 30; i++) {
            frame(measure, fingerFrame(pulse.get(i)));
        }
        assertEquals("Hold still, warming up…", text(measure, R.id.status_text));
        assertEquals(0, peakCount(measure));

        // A second lift after peaks also brings up the tips sheet.
        fed = 30;
        while (peakCount(measure) < 3) {
            frame(measure, fingerFrame(pulse.get(fed++)));
        }
        frame(measure, roomFrame());
        assertEquals(0, peakCount(measure));
        // The latest dialog must be a bottom sheet; the test comment above calls it the tips
        // sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        assertTrue(sheet.isShowing());
    }

    @Test
    public void cancelAndBackCloseTheMeasurement() {
        // Each exit finishes its screen, so each path is tested on a newly started measurement.
        HeartRateMeasureActivity measure = startMeasure(quickMeasureIntent());
        measure.findViewById(R.id.cancel_button).performClick();
        assertTrue(measure.isFinishing());

        measure = startMeasure(quickMeasureIntent());
        measure.findViewById(R.id.back_button).performClick();
        assertTrue(measure.isFinishing());

        measure = startMeasure(quickMeasureIntent());
        measure.onBackPressed();
        assertTrue(measure.isFinishing());
    }

    // A closed screen's wave stops ticking.
    @Test
    public void closedScreenStopsTheWave() {
        // Granted by hand because this test builds the activity itself, so that it can keep the
        // controller.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<HeartRateMeasureActivity> controller = Robolectric.buildActivity(HeartRateMeasureActivity.class, quickMeasureIntent()).setup();
        settle();
        View wave = controller.get().findViewById(R.id.wave_view);
        controller.pause().stop().destroy();
        // The flag is cleared after destroy, so any invalidation during the next 100 ms could only
        // come from a wave that is still ticking.
        shadowOf(wave).clearWasInvalidated();
        pass(Duration.ofMillis(100));
        assertFalse(shadowOf(wave).wasInvalidated());
    }

    // ---------------------------------------------------------------- Result

    @Test
    public void resultShowsTheMeasurementAndDoneSavesItForTheMenuCard() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // A widget is registered first, so the Done tap has one to update.
        int widgetId = widgets.createWidget(HeartRateWidgetProvider.class, R.layout.layout_widget);
        ActivityController<HeartMainActivity> main = Robolectric.buildActivity(HeartMainActivity.class).setup();
        settle();

        // The user measures: quick measure from the menu, a finger on the lens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The measurement is started with the exact intent the menu's quick-measure button
        // produced.
        Intent measureIntent = startedBy(main.get(), currentFragment(main.get()).getView().findViewById(R.id.quick_measure));
        HeartRateMeasureActivity measure = startMeasure(measureIntent);
        // The steady 800 ms pulse yields 75 bpm with confidence 100, as in the measurement test.
        Intent resultIntent = feedUntilFinished(measure, pulse(800, 40), 0);

        HeartRateResultActivity result = Robolectric.buildActivity(HeartRateResultActivity.class, resultIntent).setup().get();
        settle();
        assertEquals("75", text(result, R.id.BPM_TEXT));
        assertEquals("Normal", text(result, R.id.BPM_LABEL));
        // Confidence 100 maps to High here; later tests map 30 to Low and 55 to Medium.
        assertEquals("Accuracy: High", text(result, R.id.SUMMARY_TEXT));
        HeartRateGaugeView gauge = gaugeOf(result.getWindow().getDecorView());
        assertTrue(gauge.isRunning());
        assertEquals(60000L / 75, pulseDuration(gauge));

        // Two groups of four options (icon + text), one highlighted in each.
        int[][] groups = {
                {R.id.CHOICE_ID_0, R.id.CHOICE_ID_2, R.id.PRIMARY_ID_0, R.id.CHOICE_ID_6},
                {R.id.DETAIL_ID_0, R.id.SECONDARY_ID_0, R.id.DETAIL_ID_4, R.id.DETAIL_ID_6},
        };
        assertHighlighted(result, groups[0], R.id.PRIMARY_ID_0);
        assertHighlighted(result, groups[1], R.id.SECONDARY_ID_0);

        // The user picks "Resting" by its text and "Stressed" by its icon.
        result.findViewById(R.id.CHOICE_ID_1).performClick();
        result.findViewById(R.id.DETAIL_ID_6).performClick();
        assertHighlighted(result, groups[0], R.id.CHOICE_ID_0);
        assertHighlighted(result, groups[1], R.id.DETAIL_ID_6);

        result.findViewById(R.id.DONE_BUTTON).performClick();
        List<MeasurementRecord> saved = new DatabaseHelper(app).getAllRecords();
        assertEquals(1, saved.size());
        assertEquals(75, saved.get(0).getBpm());
        assertEquals("Resting", saved.get(0).getTrend());
        assertEquals("Stressed", saved.get(0).getLevel());
        // The saved note is the accuracy level, High for this measurement.
        assertEquals("High", saved.get(0).getNote());
        // Done also pushes the new bpm to the widget created above.
        assertEquals("the widget shows the new bpm", "75",
                ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.widgetResult)).getText().toString());

        // The overlay plays, then the main screen's heart-rate tab comes back.
        assertEquals(View.VISIBLE, result.findViewById(R.id.OVERLAY).getVisibility());
        assertTrue(((LottieAnimationView) result.findViewById(R.id.ANIMATION_VIEW)).isAnimating());
        result.findViewById(R.id.DONE_BUTTON).performClick();
        // A second tap while the overlay plays saves nothing and does not finish the screen.
        assertEquals("a second tap saves nothing more", 1, new DatabaseHelper(app).getAllRecords().size());
        assertFalse(result.isFinishing());
        // The overlay's 3000 ms must pass before the screen finishes with RESULT_OK and starts the
        // main screen.
        pass(Duration.ofMillis(3000));
        assertTrue(result.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        assertEquals(View.GONE, result.findViewById(R.id.OVERLAY).getVisibility());
        Intent back = shadowOf(result).getNextStartedActivity();
        assertEquals(HeartMainActivity.class.getName(), className(back));
        // The frag extra names the tab to show, here the heart-rate tab.
        assertEquals(R.id.navHeartRate, back.getIntExtra("frag", -1));

        // HeartMainActivity is singleTask: the running one gets the intent. Its card shows the
        // new record with its note and both option icons.
        LaunchAndMainTest.tap(main.get().findViewById(R.id.bottomNavigation), R.id.navSettings);
        settle();
        // Delivers the intent to the existing activity, as a singleTask launch would.
        main.newIntent(back);
        settle();
        assertTrue(currentFragment(main.get()) instanceof HeartRateMenuFragment);
        View menu = currentFragment(main.get()).getView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.last_result).getVisibility());
        assertEquals("75", text(menu, R.id.bpm_text));
        assertEquals("Normal", text(menu, R.id.bpm_label));
        assertEquals("Note: High", text(menu, R.id.note_text));
        // Trend Resting gives the first label icon and level Stressed gives the eighth.
        assertEquals(R.drawable.first_label_icon, endIconRes(menu, R.id.trend_label));
        assertEquals(R.drawable.eighth_label_icon, endIconRes(menu, R.id.level_label));
        assertEquals(60000L / 75, pulseDuration(gaugeOf(menu)));
    }

    @Test
    public void manualEntryTakesTheBpmFromTheSeekBar() {
        HeartMainActivity home = startMain();
        Intent manualIntent = startedBy(home, currentFragment(home).getView().findViewById(R.id.manual_result));
        HeartRateResultActivity result = Robolectric.buildActivity(HeartRateResultActivity.class, manualIntent).setup().get();
        settle();
        assertEquals("Enter your heart rate", text(result, R.id.RESULT_TITLE));
        assertEquals(View.GONE, result.findViewById(R.id.REMEASURE_BUTTON).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.SUMMARY_TEXT).getVisibility());

        // The user drags the bar's thumb to about two thirds.
        ColorSeekBar bar = result.findViewById(R.id.BPM_SEEK_BAR);
        assertTrue(bar.isEnabled());
        // The touch positions are fractions of the width, so a zero-width bar would receive no
        // real drag.
        assertTrue("the bar is laid out", bar.getWidth() > 0);
        // Press at 60%, drag to 66% and lift there. The bar's value decides the bpm, which is
        // expected between 100 and 200.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.6f);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.66f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.66f);
        int bpm = bar.getColorBarValue();
        assertTrue("bpm from the bar: " + bpm, bpm > 100 && bpm < 200);
        assertEquals(String.valueOf(bpm), text(result, R.id.BPM_TEXT));
        assertEquals("High", text(result, R.id.BPM_LABEL));
        // The gauge follows the picked bpm: at 150 bpm the beat is 60000 / 150 = 400 ms.
        assertEquals(60000L / bpm, pulseDuration(gaugeOf(result.getWindow().getDecorView())));

        result.findViewById(R.id.DONE_BUTTON).performClick();
        MeasurementRecord saved = new DatabaseHelper(app).getAllRecords().get(0);
        assertEquals(bpm, saved.getBpm());
        // A manual entry is saved with note Manual. Its trend and level are the result screen's
        // defaults for manual entry, After waking and Happy.
        assertEquals("Manual", saved.getNote());
        assertEquals("After waking", saved.getTrend());
        assertEquals("Happy", saved.getLevel());
    }

    @Test
    public void exitAsksFirstAndRemeasureStartsTheSameMeasurement() {
        HeartRateResultActivity result = Robolectric.buildActivity(HeartRateResultActivity.class,
                resultIntent(64, 2, 60, 30f)).setup().get();
        assertEquals("Accuracy: Low", text(result, R.id.SUMMARY_TEXT));
        // A 0 in the array stands for the system back press; the other two entries are buttons.
        for (int exit : new int[]{R.id.EXIT_BUTTON, 0, R.id.CLOSE_BUTTON}) {
            if (exit == 0) {
                result.onBackPressed();
            } else {
                result.findViewById(exit).performClick();
            }
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(ask.isShowing());
            assertEquals("Leave without saving this result?", shadowOf(ask).getMessage().toString());
            // The negative button dismisses the question and keeps the screen open, each time.
            ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            settle();
            assertFalse(ask.isShowing());
            assertFalse(result.isFinishing());
        }
        result.findViewById(R.id.REMEASURE_BUTTON).performClick();
        assertTrue(result.isFinishing());
        // Re-measure restarts with the mode and peak count this result came from, 2 and 60.
        assertMeasure(shadowOf(result).getNextStartedActivity(), 2, 60);

        result = Robolectric.buildActivity(HeartRateResultActivity.class, resultIntent(82, 0, 18, 55f)).setup().get();
        assertEquals("Accuracy: Medium", text(result, R.id.SUMMARY_TEXT));
        result.findViewById(R.id.CLOSE_BUTTON).performClick();
        // The positive button leaves without saving, so the database stays empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(result.isFinishing());
        assertTrue("nothing was saved", new DatabaseHelper(app).getAllRecords().isEmpty());
    }

    // ---------------------------------------------------------------- helpers: camera and frames

    private void addBackCameraWithFlash() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // One preview size, 640x480, for the implementation-defined format SurfaceTexture uses.
        StreamConfiguration[] configurations = {new StreamConfiguration(0x22, 640, 480, false)};
        StreamConfigurationDuration[] none = {};
        StreamConfiguration[] noConfigurations = {};
        // Only the first array holds a size; every other configuration and duration slot is empty,
        // so the map offers only 640x480.
        StreamConfigurationMap map = new StreamConfigurationMap(configurations, none, none,
                noConfigurations, none, none, noConfigurations, none, none, noConfigurations, none, none,
                noConfigurations, none, none, null, null, false, true);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map);
        CameraManager cameras = app.getSystemService(CameraManager.class);
        ShadowCameraManager shadowCameras = Shadow.extract(cameras);
        // Registered under id "0", the only camera the screens can find.
        shadowCameras.addCamera("0", characteristics);
    }

    // Grants the camera first so the screen does not ask for it, then settles so the preview
    // session is requested before the test feeds frames.
    private HeartRateMeasureActivity startMeasure(Intent intent) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        HeartRateMeasureActivity measure = Robolectric.buildActivity(HeartRateMeasureActivity.class, intent).setup().get();
        settle();
        return measure;
    }

    // Matches what the menu's quick-measure button sends when permission is already granted: mode
    // 0 and 18 peaks.
    private Intent quickMeasureIntent() {
        Intent intent = new Intent(app, HeartRateMeasureActivity.class);
        intent.putExtra("accurate", 0);
        intent.putExtra("accurate_time", 18);
        return intent;
    }

    // Builds the extras the measuring screen sends, so result-screen tests can skip a real
    // measurement.
    private Intent resultIntent(int bpm, int accurate, int accurateTime, float confidence) {
        Intent intent = new Intent(app, HeartRateResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("bpm", bpm);
        bundle.putInt("accurate", accurate);
        bundle.putInt("accurate_time", accurateTime);
        bundle.putFloat("confidence", confidence);
        return intent.putExtras(bundle);
    }

    /** The camera sends one frame: the preview's listener is told, then 40 ms pass. */
    private static void frame(Activity measure, Bitmap bitmap) {
        // Set before the listener is told, because the screen reads getBitmap() while handling the
        // update.
        ShadowPreviewTexture.frame = bitmap;
        TextureView preview = measure.findViewById(R.id.camera_preview);
        preview.getSurfaceTextureListener().onSurfaceTextureUpdated(preview.getSurfaceTexture());
        pass(Duration.ofMillis(FRAME_MS));
    }

    /**
     * Lets a frame's worth of time pass: with the choreographer paused, layout and the messages
     * queued behind its sync barrier (dialog buttons, fragment commits) run only then.
     */
    private static void settle() {
        pass(Duration.ofMillis(50));
    }

    /** Lets a short time pass, running each task and animation frame when it falls due. */
    private static void pass(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Frames of the pulse from index start on until the screen closes; returns what it started. */
    private static Intent feedUntilFinished(Activity measure, List<Integer> pulse, int start) {
        // Stops at the end of the list or once the screen finishes; the assertion below then fails
        // if the frames ran out first.
        for (int i = start; i < pulse.size() && !measure.isFinishing(); i++) {
            frame(measure, fingerFrame(pulse.get(i)));
        }
        assertTrue("the measurement ended", measure.isFinishing());
        // The measuring screen starts the result screen when it finishes, and this returns that
        // intent.
        return shadowOf(measure).getNextStartedActivity();
    }

    /** A fingertip over the lit flash: bright and red-dominant. */
    private static Bitmap fingerFrame(int red) {
        // Green 40 and blue 30 keep red clearly dominant at every level from 180 to 220.
        return frameOf(Color.rgb(red, 40, 30));
    }

    /** The lens open to a grey room. */
    private static Bitmap roomFrame() {
        // The three channels are almost equal, so red does not dominate.
        return frameOf(Color.rgb(120, 118, 115));
    }

    private static Bitmap frameOf(int color) {
        // A uniform 48x48 bitmap: every pixel has the same colour, so any averaging the screen
        // does returns that colour.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static List<Integer> pulse(int beatMs, int beats) {
        return pulse(new int[]{beatMs}, beats);
    }

    /**
     * The red level of each frame for beats of the given lengths in turn: through a fingertip the
     * light rises slowly over a beat and falls sharply at its systole, so each beat's brightest
     * frame is its last.
     */
    private static List<Integer> pulse(int[] beatMs, int beats) {
        List<Integer> reds = new ArrayList<>();
        for (int beat = 0; beat < beats; beat++) {
            // Integer division: 800 ms gives 20 frames, 480 gives 12, 1120 gives 28. Beats must
            // give at least two frames, or frames - 1 would be zero.
            int frames = beatMs[beat % beatMs.length] / FRAME_MS;
            for (int k = 0; k < frames; k++) {
                // A linear ramp in integers: for 20 frames, k = 0 gives 180, k = 10 gives 180 +
                // 400 / 19 = 201, and k = 19 gives 220.
                reds.add(BASE_RED + PULSE_RED * k / (frames - 1));
            }
        }
        return reds;
    }

    private static int peakCount(HeartRateMeasureActivity measure) {
        // Reads the screen's peakCount field by reflection and unboxes it to int.
        return (int) field(measure, "peakCount");
    }

    // ---------------------------------------------------------------- helpers: screens

    private HeartMainActivity startMain() {
        HeartMainActivity home = Robolectric.buildActivity(HeartMainActivity.class).setup().get();
        settle();
        assertTrue(currentFragment(home) instanceof HeartRateMenuFragment);
        return home;
    }

    // Clears earlier intents and settles after the click, so the result is the screen this click
    // started; a click that starts nothing fails the test.
    private static Intent startedBy(Activity activity, View button) {
        shadowOf(activity).clearNextStartedActivities();
        button.performClick();
        settle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("a screen is started", started);
        return started;
    }

    private static MeasurementRecord record(int bpm, String trend, String level, String note) {
        // The setters differ from the names: trend goes to the primary value, level to the
        // secondary value, and note to confidence, which the menu card shows as the note.
        MeasurementRecord record = new MeasurementRecord();
        record.setBpm(bpm);
        record.setPrimaryValue(trend);
        record.setSecondaryValue(level);
        record.setConfidence(note);
        return record;
    }

    /** The one gauge in the menu's gauge container or the result's pulse container. */
    private static HeartRateGaugeView gaugeOf(View root) {
        // The menu has gauge_container, and the result screen has PULSE_CONTAINER instead, so the
        // lookup falls back to it.
        ViewGroup container = root.findViewById(R.id.gauge_container);
        if (container == null) {
            container = root.findViewById(R.id.PULSE_CONTAINER);
        }
        // Exactly one child, so the gauge read below is the only one in the container.
        assertEquals(1, container.getChildCount());
        return (HeartRateGaugeView) container.getChildAt(0);
    }

    /** The gauge's beat length in ms, which the view sets from the bpm it shows. */
    private static long pulseDuration(HeartRateGaugeView gauge) {
        // The duration set on the gauge's private animator is the beat length for the bpm shown.
        return ((android.animation.ValueAnimator) field(gauge, "animator")).getDuration();
    }

    private static int endIconRes(View root, int id) {
        // Index 2 of the relative compound drawables is the end-side drawable, the option icon the
        // card draws after the label.
        Drawable icon = ((TextView) root.findViewById(id)).getCompoundDrawablesRelative()[2];
        assertNotNull("icon on " + id, icon);
        return shadowOf(icon).getCreatedFromResId();
    }

    private static void assertHighlighted(Activity activity, int[] icons, int selected) {
        for (int icon : icons) {
            Drawable background = activity.findViewById(icon).getBackground();
            int expected = icon == selected ? R.drawable.selected_background : R.drawable.unselected_background;
            // The failure message names the icon's resource entry, so it is clear which option is
            // wrong.
            assertEquals("background of " + activity.getResources().getResourceEntryName(icon),
                    expected, shadowOf(background).getCreatedFromResId());
        }
    }

    private static void touch(View view, int action, float x) {
        // One timestamp serves as both down time and event time, with the touch at the view's
        // vertical centre and no meta state.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String text(Object screen, int id) {
        View view = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static String className(Intent intent) {
        // Returns null for a null intent or one without a component, so the callers' assertions
        // fail on a mismatch instead of throwing.
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    private static Object field(Object target, String name) {
        try {
            // getDeclaredField searches only the object's own runtime class, not its superclasses,
            // so the field must be declared there.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an AssertionError, so a renamed or missing field fails
            // the test instead of needing a throws clause.
            throw new AssertionError(e);
        }
    }
}
