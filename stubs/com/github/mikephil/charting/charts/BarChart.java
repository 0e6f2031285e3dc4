// Stand-in for MPAndroidChart's BarChart: each entry a bar of the bar width, in its data set's colour for that entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarChart extends Chart<BarData> {
    private final Paint barPaint = new Paint();
    private boolean highlightFullBar;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float xPadding() {
        return 0.5f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = getData().getBarWidth() / 2f;
        for (IBarDataSet set : getData().getDataSets()) {
            List<BarEntry> values = ((BarDataSet) set).getValues();
            List<Integer> colors = ((BarDataSet) set).getColors();
            for (int i = 0; i < values.size(); i++) {
                BarEntry e = values.get(i);
                barPaint.setColor(colors.get(i % colors.size()));
                // Each bar runs from its y value down to the view's bottom edge. MPAndroidChart
                // instead draws each bar from zero to its y value.
                canvas.drawRect(toPixelX(e.getX() - half), toPixelY(e.getY()), toPixelX(e.getX() + half), getHeight(), barPaint);
            }
        }
    }

    /**
     * This flag is only stored here. In MPAndroidChart it makes a tap on a stacked bar highlight
     * the whole bar.
     */
    public void setHighlightFullBarEnabled(boolean enabled) {
        highlightFullBar = enabled;
    }

    public boolean isHighlightFullBarEnabled() {
        return highlightFullBar;
    }
}
