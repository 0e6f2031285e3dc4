// Stand-in for MPAndroidChart's chart base: keeps data, axes, legend, description, marker, listener and settings; draws the data scaled to the left axis, or with no data the no-data text.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends ChartData<?>> extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint noDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private T data;
    private MarkerView marker;
    private OnChartValueSelectedListener listener;
    private String noDataText = "No chart data available.";
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;
    private boolean highlightPerTap = true;
    private boolean highlightPerDrag = true;
    private boolean drawGridBackground;
    private float extraBottomOffset;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float lowestVisibleX;
    private float phaseX = 1f;
    private float xMin, xMax, yMin, yMax;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        noDataPaint.setColor(Color.GRAY);
        noDataPaint.setTextAlign(Paint.Align.CENTER);
        noDataPaint.setTextSize(12f * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Only the data or the no-data text is drawn. The axes, grid, legend, description, limit
     * lines, marker and value labels are kept but never drawn, unlike in MPAndroidChart.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            if (!TextUtils.isEmpty(noDataText)) {
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, noDataPaint);
            }
            return;
        }
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (Object set : data.getDataSets()) {
            for (Entry e : ((DataSet<?>) set).getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) {
            return;
        }
        if (axisLeft.isAxisMinCustom()) {
            yMin = axisLeft.getAxisMinimum();
        }
        if (axisLeft.isAxisMaxCustom()) {
            yMax = axisLeft.getAxisMaximum();
        }
        // At most visibleXRangeMaximum of x shows, from the lowest visible x on.
        float pad = xPadding();
        float shown = Math.min(xMax - xMin + 2 * pad, visibleXRangeMaximum);
        xMin = Math.max(xMin - pad, Math.min(lowestVisibleX - pad, xMax + pad - shown));
        xMax = xMin + shown;
        drawData(canvas);
    }

    /** How far the x range reaches past the first and last entries. */
    protected abstract float xPadding();

    /** Draws the data sets, placed by toPixelX and toPixelY. */
    protected abstract void drawData(Canvas canvas);

    protected float toPixelX(float x) {
        return xMax == xMin ? getWidth() / 2f : (x - xMin) / (xMax - xMin) * getWidth();
    }

    protected float toPixelY(float y) {
        return yMax == yMin ? getHeight() / 2f : (yMax - y) / (yMax - yMin) * getHeight();
    }

    public void setData(T data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public T getData() {
        return data;
    }

    public void notifyDataSetChanged() {
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public MarkerView getMarker() {
        return marker;
    }

    /**
     * The listener is only stored and is never called, because touches are not handled here. The
     * touch, drag, scale, zoom and highlight flags below are likewise only kept.
     */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public OnChartValueSelectedListener getOnChartValueSelectedListener() {
        return listener;
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public String getNoDataText() {
        return noDataText;
    }

    public void setNoDataTextColor(int color) {
        noDataPaint.setColor(color);
        invalidate();
    }

    public int getNoDataTextColor() {
        return noDataPaint.getColor();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoom;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return doubleTapToZoom;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTap;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDrag = enabled;
    }

    public boolean isHighlightPerDragEnabled() {
        return highlightPerDrag;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public boolean isDrawGridBackgroundEnabled() {
        return drawGridBackground;
    }

    /**
     * The offset is only stored and does not move the drawing area here.
     */
    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
    }

    public float getExtraBottomOffset() {
        return extraBottomOffset;
    }

    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
    }

    public float getVisibleXRangeMaximum() {
        return visibleXRangeMaximum;
    }

    // Moves the left side of the view to xValue over duration ms.
    public void moveViewToAnimated(float xValue, float yValue, YAxis.AxisDependency axis, long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(lowestVisibleX, xValue);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> {
            lowestVisibleX = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public float getLowestVisibleX() {
        return lowestVisibleX;
    }

    /**
     * phaseX is set here, but drawData never reads it. So, unlike in MPAndroidChart, the data is
     * not revealed from left to right.
     */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseX = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public float getPhaseX() {
        return phaseX;
    }
}
