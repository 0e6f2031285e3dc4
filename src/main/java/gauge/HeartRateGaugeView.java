/*
 * Draws a centred circle whose radius is scaled by a repeating animator. Each animation frame
 * stores the scale and invalidates the view, and onDraw reads that scale. One pass of the animator
 * is one beat, so setDurationBasedOnBPM sets the pulse speed. startPulse, startAnimation,
 * stopPulse and resetAnimation only drive the animator.
 */
package gauge;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A red circle that pulses once per beat (60000 / bpm ms) while running. The int given to the
 * two-argument constructor is the stroke width in dp: 0 draws a filled circle, more a ring.
 */
public class HeartRateGaugeView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Out and back within one pass, so the infinite repeats pulse without jumping back to the
     * start value.
     */
    private final ValueAnimator animator = ValueAnimator.ofFloat(0.75f, 1f, 0.75f);
    private float scale = 0.75f;

    public HeartRateGaugeView(Context context) {
        this(context, 0);
    }

    public HeartRateGaugeView(Context context, int strokeDp) {
        super(context);
        paint.setColor(Color.rgb(229, 57, 53));
        if (strokeDp > 0) {
            paint.setStyle(Paint.Style.STROKE);
            // Converted from dp to pixels: 4 dp at density 2 is 8 px.
            paint.setStrokeWidth(strokeDp * getResources().getDisplayMetrics().density);
        }
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            scale = (float) animation.getAnimatedValue();
            invalidate();
        });
        // Pulses once a second until a caller sets the rate.
        setDurationBasedOnBPM(60);
    }

    public void setDurationBasedOnBPM(int bpm) {
        // 75 bpm gives 800 ms; zero or negative rates are clamped to 1, giving 60000 ms, so there
        // is no division by zero.
        animator.setDuration(60000L / Math.max(bpm, 1));
    }

    public boolean isRunning() {
        return animator.isRunning();
    }

    public void startPulse() {
        // Guarded so a repeated call does not restart the pulse mid-beat.
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    public void stopPulse() {
        // Leaves the circle at its last frame's size; resetAnimation also returns it to 0.75.
        animator.cancel();
    }

    public void startAnimation() {
        startPulse();
    }

    public void resetAnimation() {
        animator.cancel();
        scale = 0.75f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke lies outside the path, so subtracting the whole width keeps a ring
        // inside the view: 200 px with an 8 px stroke gives 96 px at peak and 72 at rest.
        float radius = (Math.min(getWidth(), getHeight()) - paint.getStrokeWidth()) / 2f * scale;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
