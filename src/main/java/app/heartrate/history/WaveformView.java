/*
 * Draws one frame of a signal trace onto a TextureView: the background is filled black, then a
 * line joins the samples from left to right. Samples are scaled vertically between their own
 * minimum and maximum, so the trace fills the full height whatever the value range is. Each
 * drawWaveform call locks the canvas, draws a full frame and posts it.
 */
package app.heartrate.history;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.TextureView;

import java.util.concurrent.CopyOnWriteArrayList;

import com.solvarix.healthwatcher.R;

public class WaveformView {

    private final TextureView view;
    private final Paint linePaint = new Paint();
    private final Paint fillPaint = new Paint();

    public WaveformView(TextureView view) {
        this.view = view;

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(view.getContext().getResources().getColor(R.color.waveform_line));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(4.0F);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.BLACK);
    }

    public void drawWaveform(CopyOnWriteArrayList<Measurement> values) {
        // lockCanvas returns null when the surface is not available, and the frame is skipped.
        Canvas canvas = view.lockCanvas();
        if (canvas == null) {
            return;
        }

        // Fills the whole canvas, which erases the previous frame.
        canvas.drawPaint(fillPaint);

        Path path = new Path();

        float width = canvas.getWidth();
        float height = canvas.getHeight();
        int sampleCount = values.size();

        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;

        for (Measurement measurement : values) {
            if (measurement.value < min) {
                min = measurement.value;
            }
            if (measurement.value > max) {
                max = measurement.value;
            }
        }

        // Each sample is scaled between the lowest and highest value onto the canvas height; a
        // flat signal is drawn across the middle.
        if (max == min) {
            min -= 1;
            max += 1;
        }
        // values must contain at least one sample, since index 0 is read. Larger values map to
        // larger y, which is lower on screen: with height 400, min 10 and max 20, a value of 15
        // lands at y 200.
        double y0 = height * (values.get(0).value - min);
        path.moveTo(0, (float) (y0 / (max - min)));

        for (int i = 1; i < sampleCount; i++) {
            double yi = (height * (values.get(i).value - min)) / (double) (max - min);
            // Samples are spaced width / sampleCount apart, so the last one sits one step short of
            // the right edge.
            float xf = ((float) i) * width / ((float) sampleCount);
            path.lineTo(xf, (float) yi);
        }

        canvas.drawPath(path, linePaint);

        // Posts the frame and releases the canvas locked at the start.
        view.unlockCanvasAndPost(canvas);
    }
}
