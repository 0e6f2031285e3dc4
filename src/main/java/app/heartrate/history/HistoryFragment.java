/*
 * Shows stored heart-rate measurements for one day, week or month, either as a chart in a child
 * fragment or as a list in a RecyclerView, together with minimum, maximum and average BPM.
 * onCreateView resets the state and wires two tab rows, previous/next buttons and a floating
 * action menu. Tab changes, button clicks and the first load all call refreshData. refreshData
 * reads the period (tab), the display mode (viewTab) and that period's offset counter, queries
 * DatabaseHelper, sets the title, and shows either the chart or the list. Each counter counts
 * periods back from the current one, with zero being the current period.
 */
package app.heartrate.history;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvarix.healthwatcher.activity.HeartRateMeasureActivity;
import com.solvarix.healthwatcher.activity.HeartRateResultActivity;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ads.AdHelper;
import app.heartrate.DialogUtils;
import database.DatabaseHelper;
import model.MeasurementRecord;
import com.solvarix.healthwatcher.R;

/**
 * @description Shows history heart beat. Can be viewed as a chart or list view
 */
public class HistoryFragment extends Fragment {

    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    private DatabaseHelper repository;
    /**
     * Raw list of the last query's results, cast to MeasurementRecord elements in updateStats and
     * handed to HistoryAdapter.
     */
    private List records;
    private FloatingActionMenu actionMenu;
    private FloatingActionButton measureButton;
    private FloatingActionButton manualButton;

    /**
     * Selected period: 0 day, 1 week, 2 month, matching the order in which the period tabs are
     * added.
     */
    private int tab = 1;
    /**
     * Display mode: 0 chart, 1 list, matching the order of the view-mode tabs.
     */
    private int viewTab = 0;
    /**
     * Day offset into the past used when tab is 0; never decremented below 0 by the next button.
     */
    private int counter = 0;
    /**
     * Week offset into the past used when tab is 1.
     */
    private int weekCounter = 0;
    /**
     * Month offset into the past used when tab is 2.
     */
    private int monthCounter = 0;

    /**
     * Finds min, max and sum in one pass, then uses integer division for the average: BPMs 60, 70
     * and 81 give a sum of 211 and an average of 70. records must be non-null.
     */
    private void updateStats(View v, List records) {
        int minBPM = Integer.MAX_VALUE;
        int maxBPM = Integer.MIN_VALUE;
        int avgBPM = 0;
        for (MeasurementRecord record : (List<MeasurementRecord>) records) {
            if (minBPM > record.getBpm()) {
                minBPM = record.getBpm();
            }
            if (maxBPM < record.getBpm()) {
                maxBPM = record.getBpm();
            }
            avgBPM += record.getBpm();
        }
        // An empty list would divide by zero and would display the MAX_VALUE/MIN_VALUE sentinels,
        // so all three figures are forced to 0 instead.
        if (!records.isEmpty()) {
            avgBPM = avgBPM / records.size();
        } else {
            avgBPM = 0;
            maxBPM = 0;
            minBPM = 0;
        }
        ((TextView) v.findViewById(R.id.minBpmText)).setText(DialogUtils.numberFormat.format(minBPM));
        ((TextView) v.findViewById(R.id.maxBpmText)).setText(DialogUtils.numberFormat.format(maxBPM));
        ((TextView) v.findViewById(R.id.avgBpmText)).setText(DialogUtils.numberFormat.format(avgBPM));
    }

    /**
     * Day and week both use ChartFragment with a fixed 60–100 range; the counter and current tab
     * tell it which period to draw. replace swaps out whatever chart was there before. Nothing
     * happens once the fragment is detached (getActivity null). An IllegalStateException, thrown
     * when committing after state has been saved, is printed and swallowed, so the old chart
     * stays.
     */
    public void showDetail(int counter, View v) {
        if (getActivity()!=null) {
            try {
                Fragment fragment = new ChartFragment();
                Bundle args = new Bundle();
                args.putInt("min", 60);
                args.putInt("max", 100);
                args.putInt("counter", counter);
                args.putInt("tab", tab);
                fragment.setArguments(args);
                getChildFragmentManager().beginTransaction().replace(R.id.chartContainer, fragment).commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public static Fragment newInstance() {
        return new HistoryFragment();
    }

    /**
     * Maps each localized label string to its icon drawable id, so the keys depend on the current
     * locale. If two label strings are equal, the later put overwrites the earlier icon.
     */
    public static Map buildLabelMap(Context context) {
        Map map = new HashMap();
        map.put(context.getResources().getString(R.string.firstIconLabel), R.drawable.first_label_icon);
        map.put(context.getResources().getString(R.string.secondIconLabel), R.drawable.second_label_icon);
        map.put(context.getResources().getString(R.string.thirdIconLabel), R.drawable.third_label_icon);
        map.put(context.getResources().getString(R.string.fourthIconLabel), R.drawable.fourth_label_icon);
        map.put(context.getResources().getString(R.string.fifthIconLabel), R.drawable.fifth_label_icon);
        map.put(context.getResources().getString(R.string.sixthIconLabel), R.drawable.sixth_label_icon);
        map.put(context.getResources().getString(R.string.seventhIconLabel), R.drawable.seventh_label_icon);
        map.put(context.getResources().getString(R.string.eighthIconLabel), R.drawable.eighth_label_icon);
        return map;
    }

    private void showDayDetail(View v, int counter) {
        showDetail(counter, v);
    }

    /**
     * Month view uses HeartRateChartFragment, which gets explicit millisecond bounds and a wider
     * 60–200 range rather than a counter and tab.
     */
    private void showRangeChart(View v, long fromTimeInMillis, long toTimeInMillis) {
        int min = 60;
        int max = 200;
        Fragment fragment = new HeartRateChartFragment();
        Bundle args = new Bundle();
        args.putLong("fromTimeInMillis", fromTimeInMillis);
        args.putLong("toTimeInMillis", toTimeInMillis);
        args.putInt("min", min);
        args.putInt("max", max);
        fragment.setArguments(args);
        getChildFragmentManager().beginTransaction().replace(R.id.chartContainer, fragment).commit();
    }


    private void showWeekDetail(View v, int counter) {
        showDetail(counter, v);
    }

    /**
     * Closes the floating menu with animation, and only if it is currently open.
     */
    private void closeMenu(View view) {
        if (actionMenu.isOpened()) {
            actionMenu.close(true);
        }
    }

    /**
     * Tells the two buttons apart by identity. Measure starts HeartRateMeasureActivity in a new
     * task with accurate=1 and accurate_time=20. Manual opens HeartRateResultActivity with
     * manual=true. Any click closes the menu afterwards.
     */
    private void handleFabClick(View view) {
        if (view == measureButton) {
            Intent intent = new Intent(view.getContext(), HeartRateMeasureActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putInt("accurate", 1);
            bundle.putInt("accurate_time", 20);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        if (view == manualButton) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("manual", true);
            Intent intent = new Intent(HistoryFragment.this.getActivity(), HeartRateResultActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        actionMenu.close(true);
    }

    private View.OnClickListener createFabListener() {
        return view -> handleFabClick(view);
    }


    /**
     * Keeps exactly one of the list and the chart container visible, according to viewTab.
     */
    private void updateViewMode(View view) {
        if (viewTab == 0) {
            recyclerView.setVisibility(View.GONE);
            view.findViewById(R.id.chartContainer).setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.chartContainer).setVisibility(View.GONE);
        }
    }

    private void refreshData(View v) {
        // Visibility is set first, so the area that is about to be filled is the one on screen.
        updateViewMode(v);

        if (tab == 0) {
            // The day window is bounded by dayEndMillis at offsets counter+1 and counter, one day
            // apart: for counter 0 it spans offsets 1 to 0, for counter 3 offsets 4 to 3.
            records = repository.getRecordsBetween(DialogUtils.dayEndMillis(counter + 1), DialogUtils.dayEndMillis(counter + 0), "DESC", true);

            TextView titleTextView = v.findViewById(R.id.periodTitle);
            SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
            // Offset 0 shows the "today" string; any other offset shows that day formatted as
            // dd-MMM-yyyy.
            if (counter == 0) {
                titleTextView.setText(R.string.today);
            }else{
                titleTextView.setText(String.format("%s", format.format(DialogUtils.dayEndMillis(counter))));
            }
            if (viewTab == 0) {
                showDayDetail(v, counter);
            } else {
                // List mode builds a fresh adapter on every refresh instead of updating the old
                // one.
                adapter = new HistoryAdapter(HistoryFragment.this.getActivity(), records);
                recyclerView.setAdapter(adapter);
            }
            updateStats(v, records);

        } else if (tab == 1) {
            TextView weekTitleTextView = v.findViewById(R.id.periodTitle);
            // Both bounds derive from firstDayOfWeekOffset(weekCounter): the query's older bound
            // adds 7 days to that offset, while the title below adds 6. The title therefore names
            // the seven day-ends from base+6 to base.
            records = repository.getRecordsBetween(DialogUtils.dayEndMillis(DialogUtils.firstDayOfWeekOffset(weekCounter) + 7), DialogUtils.dayEndMillis(DialogUtils.firstDayOfWeekOffset(weekCounter)), "DESC", false);
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd", Locale.getDefault());
            // The larger offset is formatted first, so the title reads from the older date to the
            // newer one.
            weekTitleTextView.setText(getString(R.string.dateRange,
                    sdf.format(new Date(DialogUtils.dayEndMillis(DialogUtils.firstDayOfWeekOffset(weekCounter) + 6))),
                    sdf.format(new Date(DialogUtils.dayEndMillis(DialogUtils.firstDayOfWeekOffset(weekCounter))))
            ));
            if (viewTab == 0) {
                showWeekDetail(v, weekCounter);
            } else {
                adapter = new HistoryAdapter(HistoryFragment.this.getActivity(), records);
                recyclerView.setAdapter(adapter);
            }
            updateStats(v, records);
        } else if (tab == 2) {
            // The same start and end values feed the title, the query and the range chart, so all
            // three show the same month.
            long monthStartMillis = DialogUtils.monthStartMillis(monthCounter);
            long monthEndMillis = DialogUtils.monthEndMillis(monthCounter);
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd", Locale.getDefault());
            TextView monthTitleTextView = v.findViewById(R.id.periodTitle);
            monthTitleTextView.setText(getString(R.string.dateRange,
                    sdf.format(new Date(monthStartMillis)),
                    sdf.format(new Date(monthEndMillis))
            ));
            records = repository.getRecordsBetween(monthStartMillis, monthEndMillis, "DESC", false);
            if (viewTab == 0) {
                showRangeChart(v, monthStartMillis, monthEndMillis);
            } else {
                adapter = new HistoryAdapter(HistoryFragment.this.getActivity(), records);
                recyclerView.setAdapter(adapter);
            }
            updateStats(v, records);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; onCreateView returns the view for the framework to attach.
        final View v = inflater.inflate(R.layout.fragment_history, null);
        // Opening history shows an interstitial ad and hides the host activity's ad container if
        // it has one.
        AdHelper.displayInterstitialResultAd(getActivity());

        LinearLayout admob_layout = getActivity().findViewById(R.id.ad_container);
        if (admob_layout != null) {
            admob_layout.setVisibility(View.GONE);
        }

        // State is reset on every view creation, so a recreated view starts on the week tab, in
        // chart mode, at the current period.
        tab = 1;
        viewTab = 0;
        counter = 0;
        weekCounter = 0;
        monthCounter = 0;

        // Each created view gets its own DatabaseHelper for the queries in refreshData.
        repository = new DatabaseHelper(getActivity());

        recyclerView = (RecyclerView) v.findViewById(R.id.historyList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Applies the initial chart-mode visibility before any data has loaded.
        updateViewMode(v);

        measureButton = v.findViewById(R.id.measureFab);
        manualButton = v.findViewById(R.id.manualFab);
        actionMenu = v.findViewById(R.id.fabMenu);
        actionMenu.setClosedOnTouchOutside(true);
        manualButton.setOnClickListener(createFabListener());
        measureButton.setOnClickListener(createFabListener());
        actionMenu.setOnClickListener(view -> closeMenu(view));

        TabLayout periodTabLayout = (TabLayout) v.findViewById(R.id.periodTabs);
        periodTabLayout.addTab(periodTabLayout.newTab().setText(R.string.day));
        periodTabLayout.addTab(periodTabLayout.newTab().setText(R.string.week));
        periodTabLayout.addTab(periodTabLayout.newTab().setText(R.string.month));
        periodTabLayout.setTabGravity(1);
        // The initial tab is selected before the listener is attached, so this selection does not
        // trigger refreshData; the explicit call at the end does the first load.
        periodTabLayout.selectTab(periodTabLayout.getTabAt(tab));
        periodTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The parameter shadows the field, hence the qualified assignment.
                HistoryFragment.this.tab = tab.getPosition();
                refreshData(v);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the selected tab again reloads with the current state.
                refreshData(v);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        TabLayout viewTabLayout = (TabLayout) v.findViewById(R.id.viewModeTabs);
        viewTabLayout.addTab(viewTabLayout.newTab().setText(R.string.chart));
        viewTabLayout.addTab(viewTabLayout.newTab().setText(R.string.list));
        viewTabLayout.setTabGravity(1);
        viewTabLayout.selectTab(viewTabLayout.getTabAt(viewTab));
        viewTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                HistoryFragment.this.viewTab = tab.getPosition();
                refreshData(v);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                refreshData(v);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });


        // Before date
        v.findViewById(R.id.previousButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves the active period one step further into the past and reloads; there is no
                // upper limit. After an increment the counter is normally at least 1, so the next
                // button becomes fully opaque.
                synchronized (HistoryFragment.this) {
                    if (tab == 0) {
                        counter++;
                        refreshData(v);

                        if (counter == 0) {
                            v.findViewById(R.id.nextButton).setAlpha(0.2f);
                        } else {
                            v.findViewById(R.id.nextButton).setAlpha(1f);
                        }

                    } else if (tab == 1) {
                        weekCounter++;
                        refreshData(v);

                        if (weekCounter == 0) {
                            v.findViewById(R.id.nextButton).setAlpha(0.2f);
                        } else {
                            v.findViewById(R.id.nextButton).setAlpha(1f);
                        }
                    } else if (tab == 2) {
                        monthCounter++;
                        refreshData(v);

                        if (monthCounter == 0) {
                            v.findViewById(R.id.nextButton).setAlpha(0.2f);
                        } else {
                            v.findViewById(R.id.nextButton).setAlpha(1f);
                        }
                    }
                }
            }
        });

        // After date
        v.findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                synchronized (HistoryFragment.this) {
                    // Moves one step toward the present only while the offset is above zero, so
                    // the view never goes past the current period. At zero the next button is
                    // dimmed to 0.2 alpha but stays clickable; clicking it then changes nothing.
                    if (tab == 0) {
                        if (counter > 0) {
                            counter--;
                            refreshData(v);
                        }
                        if (counter == 0) {
                            v.findViewById(R.id.nextButton).setAlpha(0.2f);
                        } else {
                            v.findViewById(R.id.nextButton).setAlpha(1f);
                        }

                    } else if (tab == 1) {
                        if (weekCounter >= 1) {
                            weekCounter--;
                            refreshData(v);
                        }
                        if (weekCounter == 0) {
                            v.findViewById(R.id.nextButton).setAlpha(0.2f);
                        } else {
                            v.findViewById(R.id.nextButton).setAlpha(1f);
                        }
                    } else if (tab == 2) {
                        if (monthCounter >= 1) {
                            monthCounter--;
                            refreshData(v);
                        }
                        if (monthCounter == 0) {
                            v.findViewById(R.id.nextButton).setAlpha(0.2f);
                        } else {
                            v.findViewById(R.id.nextButton).setAlpha(1f);
                        }
                    }
                }
            }
        });


        // First load for the initial week/chart state, since selecting the starting tabs triggered
        // no listener.
        refreshData(v);

        return v;
    }

}
