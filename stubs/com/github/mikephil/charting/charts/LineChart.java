// Stand-in for MPAndroidChart's LineChart: each data set's entries joined by a line in its colour, with a circle at each entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends Chart<LineData> implements LineDataProvider {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected float xPadding() {
        return 0f;
    }

    /**
     * Unlike MPAndroidChart, this ignores the dash effects, fill and circle holes set on
     * LineDataSet. The circles are always drawn, and the line takes only the first colour.
     */
    @Override
    protected void drawData(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        for (ILineDataSet set : getData().getDataSets()) {
            LineDataSet line = (LineDataSet) set;
            Path path = new Path();
            for (int i = 0; i < line.getValues().size(); i++) {
                Entry e = line.getValues().get(i);
                if (i == 0) {
                    path.moveTo(toPixelX(e.getX()), toPixelY(e.getY()));
                } else {
                    path.lineTo(toPixelX(e.getX()), toPixelY(e.getY()));
                }
            }
            linePaint.setColor(line.getColors().get(0));
            linePaint.setStrokeWidth(line.getLineWidth() * density);
            canvas.drawPath(path, linePaint);
            circlePaint.setColor(line.getCircleColor());
            for (Entry e : line.getValues()) {
                canvas.drawCircle(toPixelX(e.getX()), toPixelY(e.getY()), line.getCircleRadius() * density, circlePaint);
            }
        }
    }
}
