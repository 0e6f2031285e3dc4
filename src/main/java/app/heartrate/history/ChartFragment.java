/*
 * Shows heart-rate measurements as a bar chart for either one day or one week, depending on the
 * fragment arguments. onCreateView reads the bpm bounds, period offset and tab from the arguments,
 * opens the database and loads the records. onResume then turns those records into bars, colors
 * each bar against the bounds, and sets up the axes and tap handling. The records field is shared
 * with the x-axis label formatter, which reads it at draw time, so the labels index into the same
 * list the bars were built from.
 */
package app.heartrate.history;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.heartrate.DialogUtils;
import database.DatabaseHelper;
import model.MeasurementRecord;
import com.solvarix.healthwatcher.R;

public class ChartFragment extends Fragment {
    private BarChart chart;
    private List records;
    /**
     * All four values are filled from the arguments in onCreateView; tabIndex 0 picks the day view
     * and any other value picks the week view.
     */
    private int periodOffset, tabIndex, maxBpm, minBpm;
    private DatabaseHelper store;

    public ChartFragment() {
        // Starts with an empty list so that records is never null before loadEntries replaces it.
        tabIndex = 0;
        records = new ArrayList();
    }

    // Tab 0 loads a single day, any other tab the week that contains it.
    private void loadEntries() {
        if (tabIndex == 0) {
            // The second argument is the end of day periodOffset and the first is the end of the day
            // after it, offset periodOffset + 1.
            records = store.getRecordsBetween(
                    DialogUtils.dayEndMillis(periodOffset + 1),
                    DialogUtils.dayEndMillis(periodOffset),
                    "ASC",
                    true);
        } else {
            // Mirrors the day case, but over a seven-day span: the first argument is the week's
            // start offset plus 7 and the second is that offset itself.
            records = store.getRecordsBetween(
                    DialogUtils.dayEndMillis(DialogUtils.firstDayOfWeekOffset(periodOffset) + 7),
                    DialogUtils.dayEndMillis(DialogUtils.firstDayOfWeekOffset(periodOffset)),
                    "ASC",
                    false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        store = new DatabaseHelper(getActivity());
        // Arguments must be set before the view is created, because a null bundle fails on the
        // getInt calls below; a missing key reads as 0.
        Bundle args = getArguments();
        maxBpm = args.getInt("max");
        minBpm = args.getInt("min");
        periodOffset = args.getInt("counter");
        tabIndex = args.getInt("tab");
        View root = inflater.inflate(R.layout.fragment_bar_chart, container, false);
        // Records are loaded only here, once per view creation; onResume rebuilds the chart from
        // this same list and does not query again.
        loadEntries();
        chart = root.findViewById(R.id.bar_chart);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no records, the chart shows a placeholder text instead of bars.
        if (!records.isEmpty()) {
            int barColor = ContextCompat.getColor(getActivity(), R.color.bpm_normal);
            int highBpmColor = ContextCompat.getColor(getActivity(), R.color.bpm_high);
            int labelColor = ContextCompat.getColor(getActivity(), R.color.chart_text);
            int lowBpmColor = ContextCompat.getColor(getActivity(), R.color.bpm_low);

            ArrayList<BarEntry> barValues = new ArrayList<>();
            ArrayList<Integer> barColors = new ArrayList<>();
            ArrayList<Integer> labelColors = new ArrayList<>();

            for (int i = 0; i < records.size(); i++) {
                int bpm = ((MeasurementRecord) records.get(i)).getBpm();

                // Both bounds are exclusive for the normal color. For example, with minBpm 60 and
                // maxBpm 100, bpm 72 is normal, 60 counts as low and 100 counts as high.
                if (minBpm < bpm && bpm < maxBpm) {
                    // A bar's x value is its index in records, and the record is attached as entry
                    // data so the selection listener can read it back.
                    barValues.add(new BarEntry(i, bpm, records.get(i)));
                    barColors.add(barColor);
                    labelColors.add(labelColor);
                    labelColors.add(labelColor);
                } else {
                    // This branch runs only when bpm <= minBpm or bpm >= maxBpm, so one of the two
                    // colors below is added and barColors stays aligned with barValues.
                    barValues.add(new BarEntry(i, bpm, records.get(i)));
                    if (bpm <= minBpm) {
                        barColors.add(lowBpmColor);
                    } else if (bpm >= maxBpm) {
                        barColors.add(highBpmColor);
                    }
                    labelColors.add(labelColor);
                }
            }

            BarDataSet dataSet = new BarDataSet(barValues, "");
            dataSet.setLabel("");
            dataSet.setDrawIcons(true);
            dataSet.setColors(barColors);
            dataSet.setDrawValues(true);
            dataSet.setValueTextSize(11.0F);
            dataSet.setValueTextColors(labelColors);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);

            BarData data = new BarData(dataSets);
            Typeface font = ResourcesCompat.getFont(getActivity(), R.font.chart_font);
            data.setValueTypeface(font);
            // Each bar takes 0.4 of its one-unit x slot, which leaves a gap between neighbouring
            // bars.
            data.setBarWidth(0.4F);

            chart.setData(data);
            chart.setHighlightPerTapEnabled(true);
            chart.setPinchZoom(false);

            XAxis xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawAxisLine(false);
            xAxis.setDrawGridLines(false);
            xAxis.setDrawLabels(true);
            xAxis.setTextColor(labelColor);
            xAxis.setTypeface(font);
            xAxis.setTextSize(11.0F);
            // Granularity 1 puts axis labels only on whole x values, so each label lines up with
            // exactly one record index.
            xAxis.setGranularity(1.0F);
            xAxis.setGranularityEnabled(true);

            chart.getXAxis().setValueFormatter(new ValueFormatter() {
                @Override
                public String getAxisLabel(float value, AxisBase axis) {
                    // Reads the records field at draw time. Indices past the end get an empty
                    // label.
                    if (ChartFragment.this.records.size() <= 0) return "";
                    // The float is truncated, so 3.0 maps to record 3; with 20 records, a value of
                    // 25 falls through to an empty label.
                    int idx = (int) value;
                    if (idx < ChartFragment.this.records.size()) {
                        return ((MeasurementRecord) ChartFragment.this.records.get(idx)).getLabel();
                    }
                    return "";
                }
            });

            chart.setExtraBottomOffset(8.0F);
            chart.getAxisLeft().setTextColor(labelColor);
            chart.getAxisLeft().setDrawGridLinesBehindData(true);
            chart.getAxisLeft().setDrawLabels(true);
            chart.getAxisLeft().setDrawGridLines(true);
            chart.getAxisLeft().setDrawAxisLine(true);
            // The axis starts at 0, so bar heights stay in proportion to the bpm values instead of
            // to their spread.
            chart.getAxisLeft().setAxisMinimum(0.0F);
            chart.getAxisRight().setDrawGridLines(false);
            chart.getAxisRight().setDrawAxisLine(false);
            chart.getAxisRight().setDrawLabels(false);
            chart.getDescription().setEnabled(false);
            chart.getLegend().setEnabled(false);
            chart.setPinchZoom(false);
            chart.setDoubleTapToZoomEnabled(false);
            chart.setHighlightFullBarEnabled(true);
            chart.setHighlightPerDragEnabled(false);
            // At most seven bars fit the view at once; longer lists have to be scrolled
            // horizontally.
            chart.setVisibleXRangeMaximum(7.0F);

            chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onNothingSelected() {
                }

                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    // This is the MeasurementRecord passed as the third BarEntry argument when the
                    // bars were built.
                    MeasurementRecord bpmItem = (MeasurementRecord) e.getData();
                    Log.i("bpmclick", "itembpm::" + bpmItem.getBpm() + "::" + bpmItem.getTimestamp());
                }
            });

            // Scrolls so the last bar comes into view; with 20 records it moves to x = 19 over
            // 1500 ms.
            chart.moveViewToAnimated(records.size() - 1, 0.0F, YAxis.AxisDependency.LEFT, 1500L);

        } else {
            // invalidate forces a redraw so the no-data text appears.
            chart.setNoDataText(getString(R.string.no_data));
            chart.invalidate();
        }
    }
}
