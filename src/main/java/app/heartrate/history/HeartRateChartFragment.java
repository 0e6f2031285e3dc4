/*
 * Draws heart-rate readings from a time range as a filled line chart. onCreateView reads the range
 * and the axis maximum from the fragment arguments and loads the records between those times. It
 * turns each record into a point whose x is the day of the month and whose y is the bpm, styles
 * the chart and axes, then hands the points to updateChart. updateChart either refreshes the first
 * existing data set or builds and styles a new one. When the range holds no records the chart only
 * gets its no-data text.
 */
package app.heartrate.history;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import database.DatabaseHelper;
import model.MeasurementRecord;
import com.solvarix.healthwatcher.R;

public class HeartRateChartFragment extends Fragment {
    /**
     * Assigned in onCreateView; the fill formatter in updateChart reads its left axis each time
     * the fill is drawn.
     */
    private LineChart chart;
    /**
     * Context for the marker, the database helper and the fill drawable; it is set in onCreateView
     * before any of them is created.
     */
    private Activity activity;

    public HeartRateChartFragment() {
    }

    /**
     * Only the day within a month survives, in the device's default time zone. A range crossing a
     * month end gives x values such as 30, 31, 1, 2, and readings on the same day share one x.
     */
    private static int dayOfMonth(long timeMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(timeMillis));
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * With existing data, the first set gets the new values, and the set, the LineData and the
     * chart are notified in that order so the library recalculates bounds before the next draw.
     * Otherwise a styled set is built and installed as the chart's only data set.
     */
    private void updateChart(ArrayList entries) {
        LineDataSet set1;
        if (chart.getData() != null && ((LineData) chart.getData()).getDataSetCount() > 0) {
            set1 = (LineDataSet) ((LineData) chart.getData()).getDataSetByIndex(0);
            set1.setValues(entries);
            set1.notifyDataSetChanged();
            ((LineData) chart.getData()).notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            set1 = new LineDataSet(entries, getString(R.string.heart_rate));
            set1.setDrawIcons(false);
            set1.setValueTextSize(14);
            set1.setValueTextColor(Color.WHITE);
            set1.enableDashedLine(10.0F, 10.0F, 0.0F);
            set1.setColor(Color.YELLOW);
            set1.setCircleColor(Color.parseColor("#1DA3F4"));
            set1.setLineWidth(0.5F);
            set1.setCircleRadius(2.0F);
            set1.setDrawCircleHole(false);
            set1.setFormLineWidth(1.0F);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10.0F, 5.0F}, 0.0F));
            set1.setFormSize(15.0F);
            // Replaces the size 14 set above, so point values draw at size 10.
            set1.setValueTextSize(10.0F);
            set1.enableDashedHighlightLine(10.0F, 5.0F, 0.0F);
            set1.setDrawFilled(true);
            // The fill runs from the line down to the left axis minimum, which onCreateView fixes
            // at 0.
            set1.setFillFormatter(new IFillFormatter() {
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return chart.getAxisLeft().getAxisMinimum();
                }
            });
            // API 18 and later fill with the chart_fill drawable; older versions fill with solid
            // black.
            if (Utils.getSDKInt() >= 18) {
                Drawable drawable = androidx.core.content.ContextCompat.getDrawable(this.activity, R.drawable.chart_fill);
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(Color.BLACK);
            }

            ArrayList dataSets = new ArrayList();
            dataSets.add(set1);
            LineData data = new LineData(dataSets);
            this.chart.setData(data);
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_heart_rate_chart, null);
        this.activity = this.getActivity();
        // The fragment must be created with arguments; a missing time key reads as 0, and so does
        // a missing max or min.
        Bundle arguments = this.getArguments();
        long from = arguments.getLong("fromTimeInMillis", 0L);
        long to = arguments.getLong("toTimeInMillis", 0L);
        int max = arguments.getInt("max");
        int min = arguments.getInt("min");
        this.chart = (LineChart) rootView.findViewById(R.id.line_chart);
        this.chart.getDescription().setEnabled(false);
        this.chart.setNoDataTextColor(Color.BLACK);
        DatabaseHelper databaseHelper = new DatabaseHelper(this.activity);
        // Points are added in the order the records are returned, which is requested as ascending.
        List records = databaseHelper.getRecordsBetween(from, to, "ASC", false);
        // Returning here leaves the chart without data, so it shows the no-data text.
        if (records.isEmpty()) {
            this.chart.setNoDataText(this.getString(R.string.no_data));
            return rootView;
        } else {
            ArrayList entries = new ArrayList();

            for (int i = 0; i < records.size(); ++i) {
                entries.add(new Entry((float) dayOfMonth(((MeasurementRecord) records.get(i)).getTimestamp()), (float) ((MeasurementRecord) records.get(i)).getBpm()));
            }

            this.chart.setTouchEnabled(true);
            this.chart.setDrawGridBackground(false);
            MarkerView mv = new ChartMarkerView(this.activity, R.layout.chart_marker);
            mv.setChartView(this.chart);
            this.chart.setMarker(mv);
            this.chart.setDragEnabled(false);
            this.chart.setScaleEnabled(false);
            this.chart.setPinchZoom(true);
            XAxis xAxis = this.chart.getXAxis();
            this.chart.getAxisLeft().setTextColor(Color.WHITE);
            xAxis.setTextColor(Color.WHITE);
            xAxis.enableGridDashedLine(5.0F, 5.0F, 0.0F);
            YAxis leftAxis = this.chart.getAxisLeft();
            this.chart.getAxisRight().setEnabled(false);
            this.chart.getAxisRight().setTextColor(Color.WHITE);
            leftAxis.enableGridDashedLine(5.0F, 10.0F, 0.0F);
            // The y range is fixed at 0 to max instead of fitting the data, so the max limit line
            // marks the top edge. For example, max 180 gives an axis of 0 to 180 whatever the
            // readings are.
            leftAxis.setAxisMaximum((float) max);
            leftAxis.setAxisMinimum(0.0F);
            LimitLine ll1 = new LimitLine((float) max, this.getString(R.string.max_limit));
            ll1.setLineWidth(4.0F);
            ll1.enableDashedLine(10.0F, 10.0F, 0.0F);
            ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            ll1.setTextSize(14.0F);
            // An unlabeled dashed line along the 0 baseline, matching the axis minimum.
            LimitLine ll2 = new LimitLine(0.0F, "");
            ll2.setLineWidth(4.0F);
            ll2.enableDashedLine(10.0F, 10.0F, 0.0F);
            ll2.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
            ll2.setTextSize(5.0F);
            // Limit lines draw behind the data line so they do not cover the points.
            leftAxis.setDrawLimitLinesBehindData(true);
            xAxis.setDrawLimitLinesBehindData(true);
            leftAxis.addLimitLine(ll1);
            leftAxis.addLimitLine(ll2);
            // Data is set after the axes are configured; animateX then reveals the line along x
            // over 2000 ms.
            this.updateChart(entries);
            this.chart.animateX(2000);
            Legend l = this.chart.getLegend();
            l.setForm(Legend.LegendForm.LINE);
            return rootView;
        }
    }
}
