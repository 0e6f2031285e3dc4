/*
 * Estimates heart rate, respiration, oxygen saturation and blood pressure from camera preview
 * frames taken with the torch on. YuvConverter reduces each frame to three averages, which are
 * appended to sample lists. Once at least 30 seconds have passed since measureStartTime,
 * SignalRateCalc and PeakRateCalc turn the series into rates. The spread of two series gives the
 * oxygen value, and the heart rate plus the stored height, weight, age and gender give the
 * pressures. The camera is opened in onResume, attached and started by the surface callbacks, and
 * released in onPause. A complete set of values goes to VitalSignsResults; an out-of-range result
 * shows a toast and starts a new window.
 */
package com.solvarix.healthwatcher.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import com.solvarix.healthwatcher.R;


import signal.PeakRateCalc;
import signal.SignalRateCalc;

import profile.ProfileStore;

import app.heartrate.history.YuvConverter;

public class VitalSignsProcess extends Activity {
    /**
     * Lets only one frame be processed at a time; frames arriving while it is set are dropped.
     * Every path that takes it must clear it again.
     */
    private static final AtomicBoolean processing = new AtomicBoolean(false);
    /**
     * These statics are shared by all instances of the activity. The camera is opened in onResume
     * and released and nulled in onPause.
     */
    private static SurfaceHolder surfaceHolder = null;
    private static Camera camera = null;
    private static PowerManager.WakeLock wakeLock = null;
    private static long measureStartTime = 0;
    private static int systolic = 0;
    private static int diastolic = 0;

    public String userId;
    public int oxygenSaturation;
    public int respirationRate = 0;
    public int heartRate = 0;
    public int progress = 0;
    public int frameCount = 0;
    public double heartRateRaw = 0;
    public double respirationRaw = 0;
    public double weight;
    public double height;
    public int sampleCount = 0;
    public double age;
    public double gender;
    /**
     * Pressure offset factor: 4.5 by default, or 5.0 when the profile's gender is 1.
     */
    public double multiplier = 4.5;
    double redSum = 0;
    double amplitudeSum = 0;
    /**
     * Raw lists of Double, one entry per processed frame: the channel-3 average, the red amplitude
     * and the channel-2 average. restartWindow clears all three.
     */
    public ArrayList channel3Samples = new ArrayList();
    public ArrayList amplitudeSamples = new ArrayList();
    public ArrayList redSamples = new ArrayList();
    double amplitudeVariance = 0;
    double redVariance = 0;
    private Toast toast;
    private double framesPerSecond;
    private SurfaceView surfaceView = null;
    private boolean hasSurface = false;
    private ProgressBar progressBar;
    /**
     * Created with this during construction, before onCreate, and read only in onCreate.
     */
    ProfileStore profileStore = new ProfileStore(this);
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(byte[] imageData, Camera c) {
            // Missing data or a missing size throws before the processing flag is taken, so the
            // flag stays clear.
            if (imageData == null) throw new NullPointerException();
            Camera.Size size = c.getParameters().getPreviewSize();
            if (size == null) throw new NullPointerException();
            if (!processing.compareAndSet(false, true)) return;
            int imageWidth = size.width;
            int imageHeight = size.height;

            // Each reduction gets its own clone of the frame buffer.
            double channel3Avg = YuvConverter.averageChannel((byte[]) imageData.clone(), imageHeight, imageWidth, 3);
            double amplitude = YuvConverter.averageRed((byte[]) imageData.clone(), imageHeight, imageWidth);
            // The sums feed the window means; sampleCount counts the frames since the last reset.
            amplitudeSum += amplitude;
            double redAvg = YuvConverter.averageChannel((byte[]) imageData.clone(), imageHeight, imageWidth, 2);
            redSum += redAvg;
            channel3Samples.add(channel3Avg);
            amplitudeSamples.add(amplitude);
            redSamples.add(redAvg);
            sampleCount++;

            // if amplitude is not in red color range:
            if (amplitude < 200) {
                // then reset progress:
                frameCount = 0;
                progress = 0;
                sampleCount = 0;
                // This frame's samples were already appended above, so restartWindow drops them
                // along with the rest.
                restartWindow();
                progressBar.setProgress(progress);
                processing.set(false);
            }

            // Seconds since measureStartTime, which onResume, a lift and a failed attempt reset.
            double elapsedTime = (System.currentTimeMillis() - measureStartTime) / (double) 1000;
            if (elapsedTime >= 30) {
                // The lists hold Double objects, so toArray into Double[] works and the casts only
                // restate that type.
                Double[] channel3Samples2 = (Double[]) channel3Samples.toArray(new Double[channel3Samples.size()]);
                Double[] amplitudeSamples2 = (Double[]) amplitudeSamples.toArray(new Double[amplitudeSamples.size()]);
                Double[] redSamples2 = (Double[]) redSamples.toArray(new Double[redSamples.size()]);
                // Frame rate measured over the window; for example, 900 frames in 30.0 s gives 30.
                // It is passed to every rate estimate.
                framesPerSecond = sampleCount / elapsedTime;
                // Each estimate is multiplied by 60 and rounded up to a whole number; for example,
                // 1.21 becomes 72.6 and then 73.
                double ch3SignalBeatRate = (int) Math.ceil(SignalRateCalc.estimateRate(channel3Samples2, sampleCount, framesPerSecond) * 60);
                double amplitudeSignalBeatRate = (int) Math.ceil(SignalRateCalc.estimateRate(amplitudeSamples2, sampleCount, framesPerSecond) * 60);
                double ch3PeakBeatRate = (int) Math.ceil(PeakRateCalc.estimateRate(channel3Samples2, sampleCount, framesPerSecond) * 60);
                double amplitudePeakBeatRate = (int) Math.ceil(PeakRateCalc.estimateRate(amplitudeSamples2, sampleCount, framesPerSecond) * 60);
                double amplitudeAverage = amplitudeSum / sampleCount;
                double redAverage = redSum / sampleCount;

                // Adds squared deviations from the window means into the variance fields. The
                // divisor below is sampleCount - 1.
                for (int i = 0; i < sampleCount - 1; i++) {
                    redVariance = redVariance + (redSamples2[i] - redAverage) * (redSamples2[i] - redAverage);
                    amplitudeVariance = amplitudeVariance + (amplitudeSamples2[i] - amplitudeAverage) * (amplitudeSamples2[i] - amplitudeAverage);
                }

                double SDAmplitude = Math.sqrt(amplitudeVariance / (sampleCount - 1));
                double SDRed = Math.sqrt(redVariance / (sampleCount - 1));
                // AC and DC are each a standard deviation divided by its mean. For example, AC
                // 0.02 and DC 0.04 give a ratio of 0.5, so SpO2 is 100 - 2.5 = 97.5, stored as 97.
                double AC = SDAmplitude / amplitudeAverage;
                double DC = SDRed / redAverage;
                double SpO2 = 100 - AC / DC * 5d;
                oxygenSaturation = (int) SpO2;
                // Channel 3 is used when its signal rate lies in 40–300 and its peak rate in
                // 10–20, bounds exclusive. If the amplitude series also passes (with peak rate up
                // to 24), the two are averaged: 72 and 74 give 73, and 15 and 17 give 16.
                // Otherwise the amplitude series alone must lie in 45–200 and 10–20. If neither
                // passes, the raw values keep what they held before, which is 0 at first.
                if (ch3SignalBeatRate > 40 && ch3SignalBeatRate < 300 && ch3PeakBeatRate > 10 && ch3PeakBeatRate < 20) {
                    if (amplitudeSignalBeatRate > 40 && amplitudeSignalBeatRate < 300 && amplitudePeakBeatRate > 10 && amplitudePeakBeatRate < 24) {
                        heartRateRaw = (ch3SignalBeatRate + amplitudeSignalBeatRate) / 2;
                        respirationRaw = (ch3PeakBeatRate + amplitudePeakBeatRate) / 2;
                    } else {
                        heartRateRaw = ch3SignalBeatRate;
                        respirationRaw = ch3PeakBeatRate;
                    }
                } else if (amplitudeSignalBeatRate > 45 && amplitudeSignalBeatRate < 200 && amplitudePeakBeatRate > 10 && amplitudePeakBeatRate < 20) {
                    heartRateRaw = amplitudeSignalBeatRate;
                    respirationRaw = amplitudePeakBeatRate;
                }
                double Pc;
                double P;
                // A heart rate outside 25–300 or a respiration rate outside 5–40 fails the
                // attempt. Progress, window and count are reset and this frame ends here.
                if (heartRateRaw < 25 || heartRateRaw > 300 || respirationRaw < 5 || respirationRaw > 40) {
                    frameCount = 0;
                    progress = 0;
                    progressBar.setProgress(progress);
                    toast = Toast.makeText(getApplicationContext(), "Measurement Failed", Toast.LENGTH_SHORT);
                    toast.show();
                    restartWindow();
                    sampleCount = 0;

                    processing.set(false);
                    return;

                } else {
                    heartRate = (int) heartRateRaw;
                    respirationRate = (int) respirationRaw;
                    // Body surface area from weight and height; for example, 70 and 175 give about
                    // 1.85.
                    double bodySurfaceArea = Math.pow(weight, 0.425) * 0.007184 * Math.pow(height, 0.725);
                    // Pc rises with surface area and falls with heart rate and age. With heart
                    // rate 72, age 30, weight 70 and area 1.85, the numerator is about 68.4 and
                    // the denominator 1.719, so Pc is about 39.8.
                    Pc = ((364.5 - heartRate * 1.23 - 35.0) * 0.25 + -6.6 - heartRate * 0.62 + bodySurfaceArea * 40.4 - 0.51 * age)
                            / (weight * 0.013 - age * 0.007 - heartRate * 0.004 + 1.307);
                    // P is 83.25 with the default multiplier and 92.5 with 5.0. In the example
                    // above, systolic is (int)(39.8 + 83.25) = 123 and diastolic is (int)(83.25 -
                    // 13.27) = 69.
                    P = multiplier * 18.5;
                    systolic = (int) (1.0 * Pc + P);
                    diastolic = (int) (P - Pc / 3.0);
                }
            }
            // everything is OK! results can be displayed
            if (heartRate != 0 && systolic != 0 && diastolic != 0 && oxygenSaturation != 0 && respirationRate != 0 && !isFinishing()) {
                // A result is only handed on when all five values are non-zero, and only once:
                // frames that still arrive after finish() start nothing. The extra keys must match
                // those read in VitalSignsResults.
                Intent intent = new Intent(VitalSignsProcess.this, VitalSignsResults.class);
                intent.putExtra("O2R", oxygenSaturation);
                intent.putExtra("breath", respirationRate);
                intent.putExtra("bpm", heartRate);
                intent.putExtra("SP", systolic);
                intent.putExtra("DP", diastolic);
                intent.putExtra("Usr", userId);
                startActivity(intent);
                finish();
            }

            if (amplitude != 0) {
                // Integer division moves the bar one step per 34 frames; for example, 340 frames
                // give 10. frameCount is incremented after the division.
                progress = frameCount++ / 34;
                progressBar.setProgress(progress);
            }
            processing.set(false);

        }
    };
    /**
     * Starts a fresh window: the clock, the sums, the variances and the sample series.
     */
    private void restartWindow() {
        measureStartTime = System.currentTimeMillis();
        redSum = 0;
        amplitudeSum = 0;
        redVariance = 0;
        amplitudeVariance = 0;
        channel3Samples.clear();
        amplitudeSamples.clear();
        redSamples.clear();
    }

    /**
     * Attaches the preview once the surface exists and configures it once its size is known.
     * onResume calls the same two methods directly.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            hasSurface = true;
            try {
                // Uses the static surfaceHolder set in onCreate, not the holder argument. A
                // failure is swallowed, and if setPreviewDisplay throws, no preview callback is
                // set.
                camera.setPreviewDisplay(surfaceHolder);
                camera.setPreviewCallback(previewCallback);
            } catch (Throwable e) {
                // preview setup failures are ignored
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Turns on the torch and picks a preview size before starting the preview. With no
            // fitting size, the camera keeps its current preview size.
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            Camera.Size size = findPreviewSize(width, height, parameters);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }

            camera.setParameters(parameters);
            camera.startPreview();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // stopping in onPause
            hasSurface = false;
        }
    };

    /**
     * Picks the supported size with the smallest area that fits within width by height. For
     * example, for 1080 by 1920 among 1920x1080, 640x480 and 320x240, it returns 320x240. Returns
     * null if none fits.
     */
    private static Camera.Size findPreviewSize(int width, int height, Camera.Parameters parameters) {
        Camera.Size pickedSize = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width <= width && size.height <= height) {
                if (pickedSize == null || size.width * size.height < pickedSize.width * pickedSize.height)
                    pickedSize = size;
            }
        }
        return pickedSize;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back goes to StartVitalSigns with the same user id and closes this screen.
        Intent i = new Intent(this, StartVitalSigns.class);
        i.putExtra("Usr", userId);
        startActivity(i);
        finish();
    }

    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vital_signs_process);
        // Keeps the screen on for the whole measurement.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Without extras, userId stays null and the profile lookups below receive null.
            userId = b.getString("Usr");
        }
        // Profile values arrive as strings. Integer.parseInt throws NumberFormatException on null
        // or non-numeric text, which aborts onCreate.
        height = Integer.parseInt(profileStore.getHeight(userId));
        weight = Integer.parseInt(profileStore.getWeight(userId));
        age = Integer.parseInt(profileStore.getAge(userId));
        gender = Integer.parseInt(profileStore.getGender(userId));
        if (gender == 1) {
            multiplier = 5.0;
        }
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        // Push-buffer surface type used for camera preview on old platforms; newer platforms
        // ignore this call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setProgress(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The preview callback is cleared before stopping and releasing, so no frame reaches the
        // handler after release. The field is nulled here and reopened in onResume.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Camera.open with no id opens the first back-facing camera. The preview is rotated 90
        // degrees, and the 30-second clock restarts below.
        camera = Camera.open();
        camera.setDisplayOrientation(90);
        measureStartTime = System.currentTimeMillis();
        // A surface that outlived the pause gets no new callbacks, so the new camera is attached here.
        if (hasSurface) {
            surfaceCallback.surfaceCreated(surfaceHolder);
            surfaceCallback.surfaceChanged(surfaceHolder, 0, surfaceView.getWidth(), surfaceView.getHeight());
        }
    }
}
