/*
 * Measures pulse from the back camera. Each preview frame samples the centre pixels and averages
 * their colour, then checks in HSV whether a fingertip covers the lens. While it does, the red sum
 * passes through a five-sample moving average and exponential smoothing into a beat detector, and
 * beat timestamps build up until a target count is reached. onResume resets state, starts a
 * background handler thread and opens the camera, and onPause closes both. Once the final rate
 * falls strictly between 35 and 210 BPM, the camera and sound are torn down and the result screen
 * opens with the BPM, mode, target and rhythm score.
 */
package com.solvarix.healthwatcher.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import analytics.AnalyticsTracker;

import com.solvarix.healthwatcher.view.WaveView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import ads.AdHelper;

import app.heartrate.ColorConverter;
import app.heartrate.DialogUtils;
import app.heartrate.HeartRateDetector;
import app.heartrate.PrefsHelper;
import app.heartrate.PulseTracker;
import calc.HeartRateCalculator;
import app.heartrate.history.Measurement;
import app.heartrate.history.MeasurementHistory;
import app.heartrate.history.SettingsFragment;
import app.heartrate.history.WaveformView;
import com.solvarix.healthwatcher.R;
import gauge.HeartRateGaugeView;

public class HeartRateMeasureActivity extends Activity {

    /**
     * Number of beats to collect before computing the final rate. It is static, so it keeps its
     * value across instances in the process until onCreate overwrites it. The progress bar's
     * maximum is this value times 100.
     */
    public static int measureTarget = 18;
    /**
     * Beat target used when the rhythm score is low, set to 1.5 times measureTarget with
     * truncation: 18 gives 27 and 25 gives 37.
     */
    public static int extendedMeasureTarget = 18;
    /**
     * 0, 1 or 2, selecting the quick, custom or high label in onCreate. Only mode 1 replaces
     * measureTarget from settings. When extras exist but lack the key, the mode becomes 1.
     */
    private static int accuracyMode = 0;

    /**
     * Pattern "0" prints the progress percentage with no fraction digits, using the default
     * locale's symbols.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("0", new DecimalFormatSymbols(Locale.getDefault()));

    /**
     * Weight of the running average kept in averageIntensity: each new frame contributes 1/30.
     * This is separate from the local windowSize of 100 used by drawChart.
     */
    private int windowSize = 30;
    private static boolean soundEnabled = true;
    private int previousAverage;
    /**
     * Counts resets caused by lifting the finger after more than one beat.
     */
    private int liftResetCount = 0;
    private int peakCount = 0;
    private int olderAverage;
    private int fingerFrameCount = 0;
    /**
     * Running average of the per-frame red channel sum, in integer arithmetic.
     */
    private int averageIntensity;
    private ProgressBar progressBar;
    private Animation blinkAnimation;
    private TextView bpmText = null;
    private Vibrator vibrator;
    /**
     * Latest BPM. updateHeartRateDisplay sets it to the interim average, computeHeartRate sets it
     * to the final value, and resetMeasurement sets it to 0.
     */
    public static int heartRate;
    /**
     * Millisecond timestamps of detected beats, one per counted peak, so the list never grows past
     * measureTarget.
     */
    private List peakTimestamps;
    private HeartRateGaugeView gaugeView;
    private WaveView waveView;
    private WaveformView chartDrawer;
    private WaveformView secondChartDrawer;
    private TextureView secondCameraPreview, cameraPreview;
    protected CameraDevice cameraDevice;
    protected CaptureRequest.Builder captureRequestBuilder;
    private Size previewSize;
    protected CameraCaptureSession captureSession;
    /**
     * Handler for repeating capture requests. It is null while the background thread is stopped.
     */
    private Handler backgroundHandler;
    private HandlerThread backgroundThread;
    private MediaPlayer mediaPlayer = null;
    private CameraManager cameraManager = null;
    private HeartRateDetector colorSampler = new HeartRateDetector();
    private boolean flashEnabled;
    private TextView statusText = null;
    /**
     * Records whether the previous frame had a finger, so the lift handling runs once per lift
     * rather than on every empty frame.
     */
    private AtomicBoolean fingerDetected = new AtomicBoolean(false);
    /**
     * A single thread, so chart draws run one at a time in submission order, off the UI thread.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private PulseTracker peakDetector = new PulseTracker();

    /**
     * Holds at most five raw samples for movingAverage. windowSum always equals the sum of the
     * queue's contents.
     */
    private Queue sampleWindow = new LinkedList<>();
    private int windowSum = 0;
    /**
     * With 0.5, each smoothed value is half the new input and half the previous output.
     */
    private float smoothingFactor = 0.5f;
    private float smoothedSignal = 0;
    private boolean firstSample = true;

    /**
     * Sets up the UI, reads the mode and beat target from the intent or settings, and prepares a
     * paused looping beep. Measurement itself only starts once the camera opens from onResume or
     * the surface listener.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_heart_rate_measure);

        AnalyticsTracker.getInstance().setActive(true);

        // Keeps the display awake for the whole measurement, which can run for many seconds
        // without any touch.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        cameraManager = (CameraManager) this.getSystemService(Context.CAMERA_SERVICE);

        // Rebuilt here so the format picks up the locale current at launch rather than at class
        // load.
        decimalFormat = new DecimalFormat("0", new DecimalFormatSymbols(Locale.getDefault()));

        // Request code 1 matches the check in onRequestPermissionsResult and in openCamera.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            accuracyMode = extras.getInt("accurate", 1);
            measureTarget = extras.getInt("accurate_time", measureTarget);
            // Only computed when extras exist; otherwise the static values from earlier are kept.
            extendedMeasureTarget = (int) (measureTarget * 1.5);
        }
        if (accuracyMode == 2) {
            ((TextView) findViewById(R.id.accuracy_mode_text)).setText(getString(R.string.accuracy_high));
        } else if (accuracyMode == 0) {
            ((TextView) findViewById(R.id.accuracy_mode_text)).setText(getString(R.string.accuracy_quick));
        } else if (accuracyMode == 1) {
            ((TextView) findViewById(R.id.accuracy_mode_text)).setText(getString(R.string.accuracy_custom));
            // Mode 1 replaces measureTarget from settings, and the extended target follows it.
            measureTarget = SettingsFragment.MEASURE_TIME_OPTIONS[PrefsHelper.getIntOrZero(this, "heart", "msrt")];
            extendedMeasureTarget = (int) (measureTarget * 1.5);
        }

        // onResume reads this again, so a change made in settings applies on return.
        soundEnabled = PrefsHelper.getBooleanOrTrue(this, "heart", "sound");

        // Leaves a prepared, looping player paused, so resumeSound can start it instantly during
        // measurement.
        playBeep(this, "beep3.mp3");

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        bpmText = (TextView) findViewById(R.id.bpm_text);
        bpmText.setText(DialogUtils.numberFormat.format(0));
        peakTimestamps = new ArrayList();

        // Scaling by 100 lets animateProgress move the bar smoothly between whole beats: a target
        // of 18 gives a maximum of 1800, and 5 beats show as 500.
        setProgressMax(progressBar, measureTarget);
        progressBar.setProgress(0);

        addPulseView((ViewGroup) findViewById(R.id.pulse_container));

        cameraPreview = (TextureView) findViewById(R.id.camera_preview);
        secondCameraPreview = (TextureView) findViewById(R.id.second_camera_preview);
        // Once the preview surface exists, the listener opens the camera, and every frame update
        // drives the measurement.
        cameraPreview.setSurfaceTextureListener(surfaceListener);

        statusText = (TextView) findViewById(R.id.status_text);
        waveView = (WaveView) findViewById(R.id.wave_view);
        // Speed 0 and amplitude 1 form the idle look, also restored whenever no finger is
        // detected.
        waveView.setSpeed(0);
        waveView.setAmplitude(1);

        fingerDetected = new AtomicBoolean(false);

        // Fades from 0.1 to full opacity over one second, forever, until a detected finger clears
        // it.
        blinkAnimation = new AlphaAnimation(0.1f, 1.0f);
        blinkAnimation.setDuration(1000);
        blinkAnimation.setStartOffset(10);
        blinkAnimation.setRepeatMode(Animation.RESTART);
        blinkAnimation.setRepeatCount(Animation.INFINITE);

        statusText.startAnimation(blinkAnimation);

        ((TextView) findViewById(R.id.cancel_button)).setText(R.string.cancel);

        findViewById(R.id.cancel_button).setOnClickListener(this::onCancelClick);
        findViewById(R.id.back_button).setOnClickListener(this::onBackClick);

        // Same preference key the flash button toggles; updatePreview reads this field when the
        // session is configured.
        this.flashEnabled = PrefsHelper.getBooleanOrTrue(this, "hrm_prf", "fln");

        this.initFlashButton((ImageView) findViewById(R.id.flash_button), this);

        AdHelper.preloadInterstitialResultAd(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // shutdownNow drops queued chart draws and interrupts a running one.
        executor.shutdownNow();
        // stopSound releases only a playing player; a paused one is released here.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    // Average of the last five samples.
    public float movingAverage(int newValue) {
        // Before five samples the divisor is the current count, so the first call with 10 returns
        // 10.
        sampleWindow.add(newValue);
        windowSum += newValue;

        // Values 10, 20, 30, 40, 50 then 60: the sum reaches 210, 10 is removed, leaving 200 over
        // 5, which gives 40.
        if (sampleWindow.size() > 5) {
            int oldest = (int) sampleWindow.poll();

            windowSum -= oldest;
        }

        return (float) windowSum / sampleWindow.size();
    }

    // Exponential smoothing; the first sample seeds the value.
    public float smoothSignal(float newValue) {
        if (firstSample) {
            smoothedSignal = newValue;

            firstSample = false;
        } else {
            // With factor 0.5, a previous value of 40 and an input of 60 give 0.5*60 + 0.5*40 =
            // 50.
            smoothedSignal = smoothingFactor * newValue + (1 - smoothingFactor) * smoothedSignal;
        }

        return smoothedSignal;
    }

    /**
     * Clears every per-measurement value: beats, gauge, chart drawers, detector, counters, signal
     * buffer, moving-average queue and smoothing seed. measureTarget and the progress maximum are
     * left alone, so a target already extended stays extended, and liftResetCount also survives.
     */
    private void resetMeasurement() {
        Log.d("HeartRateProcess", "resetHeartVariables");

        peakTimestamps = new ArrayList<>();

        addPulseView((ViewGroup) findViewById(R.id.pulse_container));

        chartDrawer = new WaveformView((TextureView) findViewById(R.id.chart_view));
        secondChartDrawer = new WaveformView((TextureView) findViewById(R.id.second_chart_view));
        peakDetector.reset();
        heartRate = 0;
        averageIntensity = 0;
        previousAverage = 0;
        olderAverage = 0;
        fingerFrameCount = 0;
        peakCount = 0;
        signalBuffer = new MeasurementHistory();
        // Animates from the current progress back to 0; the direct setProgress below sets the
        // value at once as well.
        animateProgress(progressBar, peakCount);
        bpmText.setText(DialogUtils.numberFormat.format(0));
        progressBar.setProgress(0);
        progressBar.invalidate();
        sampleWindow = new LinkedList<>();
        windowSum = 0;
        smoothedSignal = 0;
        firstSample = true;
    }

    /**
     * Reads whether the camera chosen by openCamera reports a flash unit, treating a missing value
     * as no flash. It relies on cameraId having been set already.
     */
    private boolean hasFlash() {
        CameraCharacteristics chars = null;

        try {
            chars = cameraManager.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        Boolean available = chars.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);

        return available != null && available.booleanValue();
    }

    private MeasurementHistory signalBuffer;

    /**
     * Animates the bar's "progress" property from its current value to value*100. The final step
     * takes 500 ms and others take 1500 ms. With auto-cancel, a new animator on the same bar
     * cancels the running one, and the cancel listener then jumps the bar to that animation's end.
     * This keeps the per-frame calls from leaving the bar behind.
     */
    private void animateProgress(final ProgressBar bar, final int value) {
        ObjectAnimator animation = ObjectAnimator.ofInt(bar, "progress", new int[]{bar.getProgress(), value * 100});

        if (value == measureTarget) {
            animation.setDuration(500);
        } else {
            animation.setDuration(1500);
        }
        animation.setAutoCancel(true);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                bar.setProgress(value * 100);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
    }

    private void setProgressMax(ProgressBar bar, int max) {
        bar.setMax(max * 100);
    }

    /**
     * Launches the result screen only when a positive rate exists, passing the same "accurate" and
     * "accurate_time" keys that onCreate reads, then finishes this activity.
     */
    private void openResultScreen(float confidence) {
        if (heartRate > 0) {
            Bundle bundle = new Bundle();

            bundle.putInt("bpm", heartRate);
            bundle.putInt("accurate", accuracyMode);
            bundle.putInt("accurate_time", measureTarget);
            bundle.putFloat("confidence", confidence);

            Intent intent = new Intent(this, HeartRateResultActivity.class);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    private void closeCamera() {
        if (cameraDevice != null) {
            // Clearing the field makes a late onConfigured or updatePreview return without
            // touching the closed device.
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    /**
     * Opens the asset, prepares it synchronously at 30% volume with looping on, then starts and
     * immediately pauses it. Any exception is printed and not rethrown. The field is replaced on
     * every call.
     */
    public void playBeep(Context context, String filename) {
        try {
            mediaPlayer = new MediaPlayer();

            AssetFileDescriptor afd = context.getAssets().openFd(filename);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.setVolume(0.3f, 0.3f);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
            mediaPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the container's content with a new 40 dp gauge pulsing at a 70 BPM pace. gaugeView
     * then points at this new gauge.
     */
    public void addPulseView(ViewGroup parent) {
        parent.removeAllViews();

        HeartRateGaugeView ring = new HeartRateGaugeView(getApplicationContext());

        ring.setLayoutParams(new LinearLayout.LayoutParams(DialogUtils.dpToPx(40), DialogUtils.dpToPx(40)));
        ring.setDurationBasedOnBPM(70);

        gaugeView = ring;

        parent.addView(ring);
    }

    private void pauseSound() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Set by openCamera to the first back-facing camera in the list; it is never cleared
     * afterwards.
     */
    private String cameraId;

    /**
     * Checks permission again, picks the first back-facing camera, takes the first SurfaceTexture
     * output size as previewSize and opens the device. With a null handler the state callbacks
     * arrive on the calling thread's looper, which here is the main thread.
     */
    private void openCamera() {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                return;
            }

            // An empty camera list leaves cameraId unset and opens nothing.
            if (cameraManager.getCameraIdList().length == 0) {
                return;
            }

            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);

                if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id;

                    break;
                }
            }

            // A device without a back-facing camera cannot measure.
            if (cameraId == null) {
                return;
            }

            previewSize = cameraManager.getCameraCharacteristics(cameraId).get(
                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(SurfaceTexture.class)[0];

            cameraManager.openCamera(cameraId, cameraStateCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        Log.e("HeartRateProcess", "openCamera X");
    }

    /**
     * Runs at maximum priority. onResume starts it before opening the camera, so backgroundHandler
     * exists by the time updatePreview issues the repeating request.
     */
    protected void startBackgroundThread() {
        backgroundThread = new HandlerThread("Camera Background");

        backgroundThread.setPriority(Thread.MAX_PRIORITY);

        backgroundThread.start();

        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * quitSafely lets queued messages finish and join waits for the thread. The fields are cleared
     * only after join returns normally, so a second call finds null and does nothing.
     */
    protected void stopBackgroundThread() {
        if (backgroundThread != null) {
            backgroundThread.quitSafely();

            try {
                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onOpened stores the device and builds the capture session. onError closes the device and
     * clears the field.
     */
    private final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();

            cameraDevice = null;
        }

        @Override
        public void onOpened(CameraDevice camera) {
            Log.e("HeartRateProcess", "onOpened");

            cameraDevice = camera;

            createCaptureSession();
        }
    };

    /**
     * Shows an interim rate, averaged from the beat timestamps, once at least four beats exist.
     * heartRate is stored even when out of range, but the gauge and text change only for values
     * from 36 to 209.
     */
    private void updateHeartRateDisplay(int count) {
        if (count < 4) return;

            int avgBpm = HeartRateCalculator.calculateAverageBpm(peakTimestamps);

            heartRate = avgBpm;

            if (heartRate < 210 && heartRate > 35) {
                gaugeView.setDurationBasedOnBPM(heartRate);

                if (bpmText != null) {
                    bpmText.setText(DialogUtils.numberFormat.format(heartRate));
                }
            }
    }

    /**
     * Flips the stored flash preference and the button icon, then applies the new state. Unlike
     * updatePreview, this path does not consult hasFlash.
     */
    private void toggleFlash(Activity activity, ImageView imageView, View view) {
        boolean wasEnabled = PrefsHelper.getBooleanOrTrue(activity, "hrm_prf", "fln");

        if (wasEnabled) {
            PrefsHelper.putBoolean(activity, "hrm_prf", "fln", false);
            imageView.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_flash_off, null));
        } else {
            PrefsHelper.putBoolean(activity, "hrm_prf", "fln", true);
            imageView.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_flash_on, null));
        }

        // The new flag is the opposite of the one just read. It is applied to the live session at
        // once if one exists, and to the next one after a resume.
        flashEnabled = !wasEnabled;
        applyFlashMode(!wasEnabled);
    }

    /**
     * Writes FLASH_MODE into the builder and reissues the repeating request, so the change takes
     * effect on the running session. Before any builder exists nothing happens, and updatePreview
     * applies flashEnabled later. IllegalStateException is caught for a session that has already
     * closed.
     */
    private void applyFlashMode(boolean enable) {
        try {
            if (captureRequestBuilder != null) {
                if (enable) {
                    captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);
                } else {
                    captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
                }

                if (captureSession != null) {
                    captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, backgroundHandler);
                }
            }
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The initial icon comes from the stored preference, and a click toggles it.
     */
    private void initFlashButton(ImageView imageView, Activity activity) {
        if (PrefsHelper.getBooleanOrTrue(activity, "hrm_prf", "fln")) {
            imageView.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_flash_on, null));
        } else {
            imageView.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_flash_off, null));
        }

        imageView.setOnClickListener((view) -> {
            toggleFlash(activity, imageView, view);
        });
    }

    final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        // Draws the last 100 samples of the signal.
        private void drawChart() {
            // Runs on the executor thread.
            CopyOnWriteArrayList measurements = signalBuffer.smoothedMeasurements();

            if (measurements.isEmpty()) {
                Log.e("HeartRateProcess", "ChartDrawer: Skipping draw() because list is empty");
                return;
            }

            int windowSize = 100;
            int end = measurements.size();
            // With 250 measurements the window covers indices 150 to 250; with 40 it covers 0 to
            // 40.
            int start = Math.max(end - windowSize, 0);

            // Copying the sublist gives the drawer a fixed snapshot that later additions cannot
            // change.
            CopyOnWriteArrayList<Measurement> activeWindow = new CopyOnWriteArrayList<>(measurements.subList(start, end));

            if (!activeWindow.isEmpty()) {
                chartDrawer.drawWaveform(activeWindow);
            }
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // onResume registers this listener when the surface is not ready yet, so the camera
            // opens here instead.
            openCamera();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Returning true lets the view release the SurfaceTexture.
            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        // Called for each new preview frame. The frame is classified as finger or no finger, and
        // with a finger its red sum moves through the warm-up and measuring phases.
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            // getBitmap copies the preview's current contents into a new bitmap.
            Bitmap currentFrame = cameraPreview.getBitmap();

            int[] pixels = colorSampler.readCenterPixels(currentFrame);

            int totalPixels = pixels.length;
            int red = 0;
            int green = 0;
            int blue = 0;

            // Each int is packed ARGB: bits 16–23 are red, 8–15 green, 0–7 blue. red stays a sum,
            // not a mean, and later steps use that sum: 100 pixels of red 200 give 20000.
            for (int i = 0; i < totalPixels; i++) {
                int color = pixels[i];

                red = red + ((color >> 16) & 0xFF);
                green = green + ((color >> 8) & 0xFF);
                blue = blue + (color & 0xFF);
            }

            double avgRed = (red * 1.0 / totalPixels);
            double avgGreen = (green * 1.0 / totalPixels);
            double avgBlue = (blue * 1.0 / totalPixels);

            // Alpha is fixed at 1; only hue, saturation and value feed the finger test below.
            ColorConverter.RgbColor rgbColor = new ColorConverter.RgbColor((float) avgRed, (float) avgGreen, (float) avgBlue, 1.0f);

            ColorConverter.HsvColor hsv = ColorConverter.rgbToHsv(rgbColor);

            // A finger over the lens gives a saturated, bright, mostly red frame.
            final boolean fingerOnCamera = hsv.s > 0.5 && hsv.v > 0.5 && avgRed > avgGreen && avgRed > avgBlue;

            if (fingerOnCamera) {
                // Finger present: the status text turns green and stops blinking.
                statusText.setTextColor(Color.GREEN);
                statusText.clearAnimation();
                fingerDetected.set(true);

                // The gauge stays stopped during the discarded frames.
                if (fingerFrameCount < 20) {
                    if (gaugeView.isRunning()) {
                        gaugeView.stopPulse();
                    }
                }

                // fingerFrameCount counts frames with a finger on the lens. Frames 0–19 are
                // discarded. Frame 20 seeds averageIntensity. Frames 21–59 only fill signalBuffer.
                // From frame 60 on, peaks are detected and counted. resetMeasurement sets it back
                // to 0, so lifting the finger restarts all of these phases.
                if (fingerFrameCount == 20) {
                    averageIntensity = red;
                } else if (fingerFrameCount > 20 && fingerFrameCount < 60) {
                    // Integer weighted average: a previous 6000 and red 6300 give (6000*29 +
                    // 6300)/30 = 6010, and any fraction is dropped.
                    averageIntensity = ((averageIntensity * (windowSize - 1)) + red) / windowSize;

                    // Warm-up fills the moving-average and smoothing state and the chart history
                    // before any beat detection.
                    float smoothedAverage = smoothSignal(movingAverage(red));

                    signalBuffer.addMeasurement(smoothedAverage);

                    waveView.setAmplitude(2);
                    statusText.setText(R.string.warming_up);

                    // Starts the gauge on the first warm-up frame where it is not running; the
                    // amplitude of 2 set above is replaced by 1 on that frame.
                    if (!gaugeView.isRunning()) {
                        gaugeView.startPulse();
                        waveView.setSpeed(0.5f);
                        waveView.setAmplitude(1);
                    }
                } else if (fingerFrameCount >= 60) {
                    averageIntensity = ((averageIntensity * (windowSize - 1)) + red) / windowSize;

                    float smoothedAverage = smoothSignal(movingAverage(red));

                    // Peak timestamps use a separate currentTimeMillis call from the one passed to
                    // the detector.
                    boolean isPeak = peakDetector.detectBeat(smoothedAverage, System.currentTimeMillis());

                    Log.d("HeartRateProcess", "isPeak: " + isPeak);
                    signalBuffer.addMeasurement(smoothedAverage);

                    if (isPeak) {
                        // Once the target is reached, further peaks are ignored, which caps both
                        // the count and the timestamp list.
                        if (peakCount < measureTarget) {
                            peakTimestamps.add(System.currentTimeMillis());

                            peakCount++;
                        }
                    }

                    // Sound starts only in the measuring phase, and only when enabled.
                    resumeSound();
                    // One chart draw is queued per measuring frame.
                    executor.execute(this::drawChart);
                    waveView.setSpeed(3.0f);
                    waveView.setAmplitude(5);
                    animateProgress(progressBar, peakCount);

                    // 9 of 18 beats give 50.0, shown as "50".
                    String perc = decimalFormat.format(peakCount * 1.0f / measureTarget * 100f);

                    // After an extension the two targets are equal, so the extended text shows. A
                    // target of 1 truncates to an extended target of 1 and shows it from the
                    // start.
                    if (measureTarget == extendedMeasureTarget) {
                        statusText.setText(getString(R.string.extended_measuring));
                    } else {
                        statusText.setText(getString(R.string.measuring_progress, perc));
                    }

                    float score = PulseTracker.rhythmScore(peakTimestamps);

                    // When the target is first reached with a score below 40, the target rises and
                    // the bar is rescaled. At 18 beats with score 30 the target becomes 27, so 9
                    // more beats are needed. Reaching 27 with a low score again assigns the same
                    // value and shows the toast again.
                    if (score < 40 && peakCount == measureTarget) {
                        measureTarget = extendedMeasureTarget;
                        setProgressMax(progressBar, measureTarget);

                        Toast.makeText(HeartRateMeasureActivity.this, getResources().getString(R.string.measurement_extended), Toast.LENGTH_SHORT).show();
                    }

                    // Outside 36–209, computeHeartRate does nothing. peakCount stays at the cap,
                    // so the check repeats each frame with the same timestamps until the finger
                    // lifts.
                    if (peakCount == measureTarget) {
                        computeHeartRate();
                    } else {
                        updateHeartRateDisplay(peakCount);
                    }
                }

                // Incremented after processing, so the first finger frame is number 0.
                fingerFrameCount++;
                // Shifts the last two averageIntensity values back by one frame.
                olderAverage = previousAverage;
                previousAverage = averageIntensity;
            } else {
                // No finger: red text, idle wave and paused sound.
                statusText.setText(getText(R.string.place_finger));
                statusText.setTextColor(Color.RED);

                if (fingerDetected.get()) {
                    fingerDetected.set(false);
                    statusText.startAnimation(blinkAnimation);

                    // Only a lift after at least two beats resets. An earlier lift keeps
                    // fingerFrameCount, so a returning finger continues in the phase it had
                    // reached.
                    if (peakCount > 1) {
                        // liftResetCount is not cleared by resetMeasurement. The options sheet
                        // therefore appears from the second reset on, for the lifetime of this
                        // activity.
                        if (liftResetCount >= 1) {
                            DialogUtils.showOptionsSheet(HeartRateMeasureActivity.this);
                        }

                        resetMeasurement();

                        liftResetCount++;
                    }
                }

                waveView.setSpeed(0);
                waveView.setAmplitude(1);

                pauseSound();
            }
        }
    };

    /**
     * Computes the final rate with calculateBpm, unlike the running average used for interim
     * display. Only a value strictly between 35 and 210 finishes: camera, background thread and
     * sound are stopped first, then the device vibrates, the UI freezes, and the rhythm score goes
     * to the result screen as confidence.
     */
    private void computeHeartRate() {
        heartRate = HeartRateCalculator.calculateBpm(peakTimestamps);
        float score = PulseTracker.rhythmScore(peakTimestamps);

        if (heartRate > 35 && heartRate < 210) {
            closeCamera();
            stopBackgroundThread();
            stopSound();
            vibrateDevice();
            waveView.setSpeed(0);
            waveView.setAmplitude(2);

            if (bpmText != null) {
                bpmText.setText(String.valueOf(heartRate));
            }

            statusText.setText(getString(R.string.measurement_done));
            statusText.clearAnimation();

            if (gaugeView.isRunning()) {
                gaugeView.stopPulse();
            }

            openResultScreen(score);
        }
    }

    private void vibrateDevice() {
        // A single 200 ms vibration marks the end of the measurement.
        vibrator.vibrate(200);
    }

    /**
     * Starts the paused player when enabled. After stopSound has released it the field is null and
     * nothing plays, since only onCreate calls playBeep.
     */
    public void resumeSound() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying() && soundEnabled) {
                mediaPlayer.start();
            }
        }
    }

    /**
     * Releases the player only while it is playing; onDestroy releases a paused one.
     */
    public void stopSound() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Called from onOpened. Waits for the preview surfaces by sleeping on the calling thread,
     * sizes their buffers to previewSize and targets the second preview too when it is ready. The
     * session is then created with its callback on the calling thread's looper.
     */
    protected void createCaptureSession() {
        try {
            // Waits up to one second once, then continues whether or not the surface appeared.
            if (cameraPreview.isAvailable() == false) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            SurfaceTexture previewTexture = cameraPreview.getSurfaceTexture();

            if (previewTexture == null) {
                try {
                    Thread.sleep(1200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Both surfaces share the preview size chosen in openCamera.
            previewTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface previewSurface = new Surface(previewTexture);
            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            captureRequestBuilder.addTarget(previewSurface);
            List<Surface> surfaces = Collections.singletonList(previewSurface);

            if (secondCameraPreview.isAvailable() == false) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The second preview is optional; without it the session uses only the main surface.
            if (secondCameraPreview.isAvailable()) {
                SurfaceTexture texture = secondCameraPreview.getSurfaceTexture();

                if (texture != null) {
                    texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
                    Surface surface = new Surface(texture);
                    captureRequestBuilder.addTarget(surface);
                    surfaces = Arrays.asList(previewSurface, surface);
                }
            }

            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    FirebaseCrashlytics.getInstance().log("Camera configuration failed.");
                    Toast.makeText(HeartRateMeasureActivity.this, "Camera Access Denied.", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The camera may have closed, for example in onPause, while the session was
                    // configuring.
                    if (cameraDevice == null) {
                        return;
                    }

                    captureSession = session;
                    updatePreview();
                }
            }, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets auto control, flash, macro focus, auto exposure with antibanding off, stabilization and
     * auto white balance. It then issues the repeating request on the background thread's handler.
     */
    protected void updatePreview() {
        if (cameraDevice == null) {
            Log.e("HeartRateProcess", "updatePreview error, return");

            return;
        }

        captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);

        // Torch mode keeps the flash lit through the whole preview. It is requested only when the
        // stored preference is on and the camera reports a flash unit.
        if (flashEnabled && hasFlash()) {
            captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);
        } else {
            captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
        }

        // Macro focus suits a fingertip pressed against the lens.
        captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_MACRO);
        captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        captureRequestBuilder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, CameraMetadata.CONTROL_AE_ANTIBANDING_MODE_OFF);
        captureRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON);
        captureRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);

        try {
            captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the camera before stopping the thread it posts requests to; onResume reopens both.
     */
    @Override
    protected void onPause() {
        Log.e("HeartRateProcess", "onPause");

        closeCamera();

        pauseSound();

        stopBackgroundThread();

        super.onPause();
    }

    /**
     * A denial shows a message and an app-settings prompt, then finishes. A grant needs no action
     * here, because openCamera runs again from onResume or the surface listener.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, R.string.camera_permission_denied, Toast.LENGTH_LONG).show();

                DialogUtils.showAppSettingsPrompt(this);

                finish();
            }
        }
    }

    /**
     * Rereads the sound setting and resets all measurement state, so returning from the background
     * always starts a fresh measurement.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.e("HeartRateProcess", "onResume");

        soundEnabled = PrefsHelper.getBooleanOrTrue(this, "heart", "sound");

        resetMeasurement();
        startBackgroundThread();

        // The listener set again here opens the camera once the surface becomes available.
        if (cameraPreview.isAvailable()) {
            openCamera();
        } else {
            cameraPreview.setSurfaceTextureListener(surfaceListener);
        }
    }

    private void onCancelClick(View view) {
        finish();
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * stopSound releases the player only if it is playing; a paused player survives until
     * onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();

        stopSound();
    }
}
