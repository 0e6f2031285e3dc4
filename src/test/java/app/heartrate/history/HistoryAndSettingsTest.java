/*
 * Exercises the history and settings tabs end to end under Robolectric, going through views as a
 * user would. Measurements are saved by building the result activity and tapping Done; a new main
 * activity is then opened on a tab, and the helpers reach the tab's fragment view, its child chart
 * fragment, the laid-out history list and the exported CSV. Nearly every interaction is followed
 * by idling the main looper, since clicks, saves and fragment changes post their work there and
 * assertions must read views only afterwards. Each test starts from Robolectric's fresh
 * application state, so the ids and counts it expects come from its own saves.
 */
package app.heartrate.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.solvarix.healthwatcher.HeartMainActivity;
import com.solvarix.healthwatcher.activity.HeartRateMeasureActivity;
import com.solvarix.healthwatcher.activity.HeartRateResultActivity;
import com.solvarix.healthwatcher.activity.WebViewActivity;
import com.solvarix.healthwatcher.reminder.AddHealthRemindersActivity;
import com.solvarix.healthwatcher.util.HeartRateWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.reminder.Reminder;
import app.reminder.ReminderDatabase;
import com.solvarix.healthwatcher.R;

@RunWith(RobolectricTestRunner.class)
public class HistoryAndSettingsTest {

    /**
     * Runs every task queued on the paused main looper; without it, work posted by clicks and
     * saves would still be pending when assertions read the views.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves one measurement the way a user does: the result screen's Done. */
    static void saveThroughDone(int bpm) {
        // The extras the result screen reads: the bpm to save, accurate 0 and confidence 90f.
        Intent i = new Intent().putExtra("bpm", bpm).putExtra("accurate", 0).putExtra("confidence", 90f);
        // setup() drives the activity through create, start and resume, so its views and Done
        // button are live.
        Activity result = Robolectric.buildActivity(HeartRateResultActivity.class, i).setup().get();
        result.findViewById(R.id.DONE_BUTTON).performClick();
        idle();
    }

    static HeartMainActivity openTab(int navId) {
        // Each call builds a new main activity, so views read afterwards belong to it and not to
        // an earlier one.
        HeartMainActivity main = Robolectric.buildActivity(HeartMainActivity.class).setup().get();
        main.findViewById(navId).performClick();
        idle();
        // Commits the tab's fragment at once so screen() finds it in fragmentContainer.
        main.getFragmentManager().executePendingTransactions();
        return main;
    }

    static View screen(HeartMainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String stats(View v) {
        return text(v, R.id.minBpmText) + "/" + text(v, R.id.avgBpmText) + "/" + text(v, R.id.maxBpmText);
    }

    static void select(View root, int tabsId, int index) {
        ((TabLayout) root.findViewById(tabsId)).getTabAt(index).select();
        idle();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static View chart(HeartMainActivity main) {
        Fragment f = main.getFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The chart lives in a child fragment; pending child transactions run first so a chart
        // swapped in by a tab change is the one found.
        f.getChildFragmentManager().executePendingTransactions();
        return f.getChildFragmentManager().findFragmentById(R.id.chartContainer).getView();
    }

    static BarDataSet bars(HeartMainActivity main) {
        // Data set 0 of the bar chart; its entries come in save order, earliest first.
        return (BarDataSet) ((BarChart) chart(main).findViewById(R.id.bar_chart)).getData().getDataSetByIndex(0);
    }

    static RecyclerView list(View v) {
        RecyclerView list = v.findViewById(R.id.historyList);
        // Robolectric runs no layout pass on its own; measuring and laying out at 1000 by 3000
        // makes the adapter bind rows, so getChildAt(i) is the i-th row shown.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    static void deleteRow(RecyclerView list, int row, int button) {
        list.getChildAt(row).findViewById(R.id.delete_button).performClick();
        // The confirmation must be an alert with this title; the button argument picks confirm or
        // cancel.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this record?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        idle();
    }

    /** Taps Export in Settings; returns the shared CSV's lines. */
    static List<String> export(HeartMainActivity main) throws Exception {
        // FileProvider caches its roots statically; each Robolectric test has its own files directory.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Clearing earlier intents makes the next started activity the share.
        shadowOf(main).clearNextStartedActivities();
        click(screen(main), R.id.btn_export);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/csv", share.getType());
        // The receiving app has to be granted read access to the file URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.solvarix.health.monitor.heart.rate.pulse.check.provider", uri.getAuthority());
        // The file is read back from the app's external files directory under the URI's last
        // segment, so export must write it there under that name.
        return Files.readAllLines(new File(main.getExternalFilesDir(null), uri.getLastPathSegment()).toPath());
    }

    // Two saved results in day, week and month charts, the list, min/avg/max and the widget.
    @Test
    public void historyShowsTwoSavedMeasurements() {
        // Registering a widget before saving lets the test see whether saving pushes the new value
        // to it.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int widget = widgets.createWidget(HeartRateWidgetProvider.class, R.layout.layout_widget);
        saveThroughDone(72);
        saveThroughDone(110);
        // Saving alone updated the widget to the latest bpm, 110, with no update broadcast.
        assertEquals("110", text(widgets.getViewFor(widget), R.id.widgetResult));

        HeartMainActivity main = openTab(R.id.navHistory);
        View v = screen(main);
        // Before any period tab is picked, the chart already holds both of today's saves.
        BarDataSet set = bars(main);
        assertEquals(2, set.getValues().size());
        assertEquals(72f, set.getValues().get(0).getY(), 0f);
        assertEquals(110f, set.getValues().get(1).getY(), 0f);
        // Colours follow the value: 72 takes bpm_normal, 110 bpm_high.
        assertEquals(ContextCompat.getColor(main, R.color.bpm_normal), (int) set.getColors().get(0));
        assertEquals(ContextCompat.getColor(main, R.color.bpm_high), (int) set.getColors().get(1));
        // min 72, mean (72 + 110) / 2 = 91, max 110.
        assertEquals("72/91/110", stats(v));

        select(v, R.id.periodTabs, 0);
        assertEquals("Today", text(v, R.id.periodTitle));
        assertEquals(2, bars(main).getValues().size());
        assertEquals("72/91/110", stats(v));

        select(v, R.id.periodTabs, 2);
        LineChart line = chart(main).findViewById(R.id.line_chart);
        LineDataSet month = (LineDataSet) line.getData().getDataSetByIndex(0);
        assertEquals(2, month.getValues().size());
        // The month line chart places each point at x = its day of month, here today.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), month.getValues().get(0).getX(), 0f);
        assertEquals("72/91/110", stats(v));

        // View-mode tab 1 swaps the charts for the record list.
        select(v, R.id.viewModeTabs, 1);
        RecyclerView list = list(v);
        assertEquals(2, list.getChildCount());
        // The list runs newest first, the reverse of the chart's order.
        assertEquals("110", text(list.getChildAt(0), R.id.bpm_text));
        assertEquals("High", text(list.getChildAt(0), R.id.bpm_label));
        assertEquals("72", text(list.getChildAt(1), R.id.bpm_text));
        assertEquals("Normal", text(list.getChildAt(1), R.id.bpm_label));
        // Index 0 of the relative drawables is the start side, index 2 the end side.
        assertNotNull(((TextView) list.getChildAt(1).findViewById(R.id.bpm_label)).getCompoundDrawablesRelative()[0]);
        assertNotNull(((TextView) list.getChildAt(1).findViewById(R.id.trend_label)).getCompoundDrawablesRelative()[2]);
        // Rows show the date only, formatted in the default locale.
        assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date()),
                text(list.getChildAt(1), R.id.time_text));
    }

    // A record deleted from the list leaves the list, charts, stats, widget and CSV.
    @Test
    public void deletedRecordLeavesEveryView() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int widget = widgets.createWidget(HeartRateWidgetProvider.class, R.layout.layout_widget);
        saveThroughDone(72);
        saveThroughDone(110);
        HeartMainActivity main = openTab(R.id.navHistory);
        View v = screen(main);
        select(v, R.id.viewModeTabs, 1);
        // Row 0 is the newest record, 110; the positive button confirms.
        deleteRow(list(v), 0, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, list(v).getChildCount());
        assertEquals("72", text(list(v).getChildAt(0), R.id.bpm_text));

        select(v, R.id.viewModeTabs, 0);
        // Back on the charts the deleted bar is gone and the stats shrink to the one record left.
        assertEquals(1, bars(main).getValues().size());
        assertEquals("72/72/72", stats(v));
        select(v, R.id.periodTabs, 2);
        LineChart line = chart(main).findViewById(R.id.line_chart);
        assertEquals(1, ((LineDataSet) line.getData().getDataSetByIndex(0)).getValues().size());

        // Here the widget is refreshed by an explicit update broadcast to the provider for this
        // widget id; it must then show 72, not the deleted 110.
        main.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setClass(main, HeartRateWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widget}));
        idle();
        assertEquals("72", text(widgets.getViewFor(widget), R.id.widgetResult));
        List<String> csv = export(openTab(R.id.navSettings));
        // Header plus the one remaining row.
        assertEquals(2, csv.size());
        assertTrue(csv.get(1), csv.get(1).contains(",72,"));
    }

    // Previous / next with titles and the dimmed next button; the FAB menu's two buttons.
    @Test
    public void historyStepsPeriodsAndFabStartsMeasurement() {
        HeartMainActivity main = openTab(R.id.navHistory);
        View v = screen(main);
        View next = v.findViewById(R.id.nextButton);
        // The current period is the newest, so next starts dimmed to 0.2.
        assertEquals(0.2f, next.getAlpha(), 0f);
        select(v, R.id.periodTabs, 0);
        click(v, R.id.previousButton);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        // Past days are titled dd-MMM-yyyy; only the current day reads Today.
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(day.getTime()), text(v, R.id.periodTitle));
        assertEquals(1f, next.getAlpha(), 0f);
        click(v, R.id.nextButton);
        assertEquals("Today", text(v, R.id.periodTitle));
        assertEquals(0.2f, next.getAlpha(), 0f);
        // A further next from the current day stays on Today: periods never step past the present.
        click(v, R.id.nextButton);
        assertEquals("Today", text(v, R.id.periodTitle));

        // The previous week is the seven days before this one's.
        select(v, R.id.periodTabs, 1);
        click(v, R.id.previousButton);
        SimpleDateFormat md = new SimpleDateFormat("MMM dd", Locale.getDefault());
        // day still holds yesterday, so -12 gives 13 days ago and +6 gives 7 days ago: weeks are
        // the seven days ending today, not calendar weeks.
        day.add(Calendar.DATE, -12);
        String from = md.format(day.getTime());
        day.add(Calendar.DATE, 6);
        // The title joins start and end in MMM dd form with a spaced en dash.
        assertEquals(from + " – " + md.format(day.getTime()), text(v, R.id.periodTitle));

        // The previous month spans the whole calendar month, first to last day.
        select(v, R.id.periodTabs, 2);
        click(v, R.id.previousButton);
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, -1);
        String first = md.format(month.getTime());
        month.set(Calendar.DAY_OF_MONTH, month.getActualMaximum(Calendar.DAY_OF_MONTH));
        assertEquals(first + " – " + md.format(month.getTime()), text(v, R.id.periodTitle));

        click(v, R.id.measureFab);
        Intent measure = shadowOf(main).getNextStartedActivity();
        assertEquals(HeartRateMeasureActivity.class.getName(), measure.getComponent().getClassName());
        // The measurement intent from the FAB carries accurate 1 and accurate_time 20.
        assertEquals(1, measure.getIntExtra("accurate", -1));
        assertEquals(20, measure.getIntExtra("accurate_time", -1));
        click(v, R.id.manualFab);
        Intent manual = shadowOf(main).getNextStartedActivity();
        assertEquals(HeartRateResultActivity.class.getName(), manual.getComponent().getClassName());
        // The manual button opens the result screen flagged manual, with no measurement run.
        assertTrue(manual.getBooleanExtra("manual", false));
    }

    // Spinners and sound switch go to the "heart" preferences and the measurement reads them back.
    @Test
    public void settingsAreStoredAndReadByMeasurement() {
        HeartMainActivity main = openTab(R.id.navSettings);
        View v = screen(main);
        Spinner age = v.findViewById(R.id.spinner_age);
        Spinner time = v.findViewById(R.id.spinner_rate);
        // Defaults before any choice: age 25 and 30 seconds.
        assertEquals("25", age.getSelectedItem().toString().trim());
        assertEquals("30 seconds", time.getSelectedItem().toString().trim());
        // Spinner positions are what get stored: position 39 is later shown as age 40.
        age.setSelection(39);
        time.setSelection(3);
        idle();
        CompoundButton sound = v.findViewById(R.id.switch_sound);
        assertTrue(sound.isChecked());
        sound.performClick();
        // All three settings reach the heart preferences file directly, with no separate save
        // step.
        android.content.SharedPreferences heart = main.getSharedPreferences("heart", 0);
        assertEquals(39, heart.getInt("age", -1));
        assertEquals(3, heart.getInt("msrt", -1));
        assertFalse(heart.getBoolean("sound", true));

        // A new settings screen reads position 39 back as age 40.
        assertEquals("40", ((Spinner) screen(openTab(R.id.navSettings)).findViewById(R.id.spinner_age)).getSelectedItem().toString().trim());
        HeartMainActivity history = openTab(R.id.navHistory);
        click(screen(history), R.id.measureFab);
        ActivityController<HeartRateMeasureActivity> measure =
                Robolectric.buildActivity(HeartRateMeasureActivity.class, shadowOf(history).getNextStartedActivity()).setup();
        // The progress maximum is 40 * 100 = 4000, taken from the stored settings rather than the
        // intent's accurate_time of 20.
        assertEquals(40 * 100, ((ProgressBar) measure.get().findViewById(R.id.progress_bar)).getMax());
        // Tearing the measurement activity down ends its lifecycle inside the test.
        measure.pause().stop().destroy();
    }

    // E-mail, rate, share, sheets, policy page, widget prompt, reminder count, add reminders.
    @Test
    public void settingsButtonsOpenTheirTargets() {
        ReminderDatabase reminders = new ReminderDatabase(RuntimeEnvironment.getApplication());
        // Two of the three reminders are enabled, and the count shown counts only those.
        reminders.saveReminder(new Reminder(1, "WALKING", "08 : 00", "Monday", true));
        reminders.saveReminder(new Reminder(2, "CYCLING", "09 : 00", "Friday", false));
        reminders.saveReminder(new Reminder(3, "WALKING", "10 : 00", "Sunday", true));
        HeartMainActivity main = openTab(R.id.navSettings);
        View v = screen(main);
        assertEquals("2", text(v, R.id.txt_reminder_count));
        // Dropping intents started while opening the tab lets each check below see only its own
        // button's intent.
        shadowOf(main).clearNextStartedActivities();

        for (int id : new int[]{R.id.btn_feedback, R.id.btn_contact}) {
            click(v, id);
            // Mail goes through a chooser: the mail intent is the chooser's EXTRA_INTENT.
            Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals("mailto", mail.getData().getScheme());
        }
        click(v, R.id.btn_rate_app);
        // Rating opens a market URI directly, not through a chooser.
        assertEquals("market", shadowOf(main).getNextStartedActivity().getData().getScheme());
        click(v, R.id.btn_share);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text carries the app's store link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Health Watcher: https://play.google.com/store/apps/details?id="));
        click(v, R.id.btn_web);
        assertEquals(WebViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(v, R.id.btn_terms);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.descriptionText));
        // Dismissed so the next getLatestDialog is the privacy sheet, not this dialog.
        ShadowDialog.getLatestDialog().dismiss();
        click(v, R.id.btn_privacy);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing());

        // With pinning supported, the widget button takes the pin route and records
        // widget_configure.
        shadowOf(AppWidgetManager.getInstance(main)).setRequestPinAppWidgetSupported(true);
        click(v, R.id.btn_widget);
        assertTrue(main.getSharedPreferences("pedometer_widget", 0).getBoolean("widget_configure", false));

        click(v, R.id.btn_add_reminder);
        // Without the notification permission the first tap only requests it, with request code
        // 1005.
        assertEquals(1005, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(main).clearNextStartedActivities();
        // Once the permission is granted, the same tap opens the add-reminder screen.
        click(v, R.id.btn_add_reminder);
        assertEquals(AddHealthRemindersActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // Export writes every saved record as CSV with date_time as a date and shares it.
    @Test
    public void exportWritesEveryRecordAndSharesIt() throws Exception {
        saveThroughDone(72);
        saveThroughDone(110);
        List<String> csv = export(openTab(R.id.navSettings));
        // Today's date as yyyy-MM-dd, the form date_time is written in.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("id,mood,status,bpm,label,date_time", csv.get(0));
        assertEquals(3, csv.size());
        // Rows run newest first: id 2 (110) before id 1 (72), each ending with bpm, label and
        // date.
        assertTrue(csv.get(1), csv.get(1).startsWith("2,") && csv.get(1).endsWith(",110,High," + date));
        assertTrue(csv.get(2), csv.get(2).startsWith("1,") && csv.get(2).endsWith(",72,High," + date));
    }
}
