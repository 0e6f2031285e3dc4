package com.solvarix.healthwatcher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.solvarix.healthwatcher.R;

/**
 * Animated sine wave, filled from the curve down to the bottom edge. The phase advances about
 * every 16 ms.
 */
public class WaveView extends View {

    private Handler handler;

    float currentX;
    float currentY;

    private int centerY;
    private Paint frontPaint;
    private Paint backPaint; // not used

    private Context context = null;

    private int viewWidth = 0;

    // wave cycle (not amplitude)
    int period = 180;

    // wave amplitude
    int amplitude = 80;

    // phase shift speed
    private float speed = 0.5f;

    // phase shift
    private float phase = 0;
    Path wavePath = new Path();

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }

    private void init(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.WaveView, 0, 0);

            // The attribute is scaled by 20 and capped. Values above 10 give 200, and the default
            // of 8 gives 160.
            int amplitude = typedArray.getInt(R.styleable.WaveView_amplitude, 8);
            if (amplitude > 10)
                this.amplitude = 20 * 10;
            else
                this.amplitude = amplitude * 20;

            // The speed attribute is read as an int and divided by 8 to give the phase step per
            // frame. Values above 10 become 2/8 = 0.25, and the default of 1 gives 0.125.
            float speed = typedArray.getInt(R.styleable.WaveView_speed, 1);
            if (speed > 10f)
                this.speed = 2.0f / 8.0f;
            else
                this.speed = speed / 8.0f;
        }

        this.context = context;
        frontPaint = new Paint();
        frontPaint.setAntiAlias(true);
        frontPaint.setStrokeWidth(2f);
        frontPaint.setColor(Color.parseColor("#3698E6"));

        backPaint = new Paint();
        backPaint.setAntiAlias(true);
        backPaint.setStrokeWidth(2f);
        backPaint.setColor(Color.parseColor("#2196F3"));

        // The Handler is bound to the thread that builds the view. Each tick posts the next one,
        // so the loop keeps running until the view is detached.
        handler = new Handler();
        handler.postDelayed(new FrameTicker(), 16);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The view is gone with its screen, so the tick loop ends.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.parseColor("#00000000"));

        centerY = getHeight() / 2;

        viewWidth = canvas.getWidth();
        // The path is cleared only in FrameTicker, so each draw relies on a reset having happened
        // since the previous frame.
        wavePath.moveTo(0, getHeight());
        wavePath.lineTo(0, centerY);

        // Samples every 10 px, running one step past the width so the curve reaches the right
        // edge. For width 1080 it samples x = 0, 10, …, 1080.
        for (int i = 0; i < this.viewWidth + 10; i += 10) {
            currentX = i;
            // y-axis according to the formula, the amplitude is multiplied by (-1 ~ 1)
            currentY = centerY + amplitude * (float) Math.sin((i + 10) * Math.PI / period + phase);
            wavePath.lineTo(currentX, currentY);
        }

        wavePath.lineTo(getWidth(), getHeight());
        // draw front wave
        canvas.drawPath(wavePath, frontPaint);
    }

    /**
     * Uses the same ×20 scaling as the XML attribute, but without the cap at 10.
     */
    public void setAmplitude(int amplitude) {
        this.amplitude = amplitude * 20;
        invalidate();
    }

    /**
     * Divides by 8 like the attribute, but without the cap at 10.
     */
    public void setSpeed(float speed) {
        this.speed = speed / 8;
        invalidate();
    }

    private class FrameTicker implements Runnable {
        @Override
        public void run() {
            // The path is reset before the phase advances, so the next onDraw builds the path from
            // scratch.
            wavePath.reset();
            // increase offset to move
            phase += speed;

            invalidate();

            handler.postDelayed(new FrameTicker(), 16);
        }
    }
}
