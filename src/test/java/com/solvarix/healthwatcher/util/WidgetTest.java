/*
 * Checks HeartRateWidgetProvider through Robolectric's AppWidgetManager shadow. A new widget shows
 * "--" when nothing is measured. Each update broadcast shows the newest stored bpm with a label
 * and text colour for its range, and also reschedules the enabled reminders. Tapping the widget
 * opens SplashActivity. Measurements are written with DatabaseHelper and reminders with
 * ReminderDatabase before the widget is created or updated. The static helpers, and the
 * settleWorker wait before each test, come from RemindersTest.
 */
package com.solvarix.healthwatcher.util;

import static com.solvarix.healthwatcher.reminder.RemindersTest.app;
import static com.solvarix.healthwatcher.reminder.RemindersTest.codes;
import static com.solvarix.healthwatcher.reminder.RemindersTest.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.solvarix.healthwatcher.activity.SplashActivity;
import com.solvarix.healthwatcher.reminder.RemindersTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;

import app.reminder.Reminder;
import app.reminder.ReminderDatabase;
import database.DatabaseHelper;
import model.MeasurementRecord;
import com.solvarix.healthwatcher.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Before
    public void setUp() throws Exception {
        RemindersTest.settleWorker();
    }

    static void save(int bpm) {
        MeasurementRecord record = new MeasurementRecord();
        // Only bpm is set on the record. The widget is expected to show the newest record's value.
        record.setBpm(bpm);
        new DatabaseHelper(app()).insert(record);
    }

    static void update(int widget) {
        // The update is sent explicitly to the provider for a single widget id. The idle that
        // follows lets its view update and alarm scheduling finish.
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setClass(app(), HeartRateWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widget}));
        idle();
    }

    static void assertShows(View widget, String bpm, String label, String colour) {
        assertEquals(bpm, ((TextView) widget.findViewById(R.id.widgetResult)).getText().toString());
        TextView status = widget.findViewById(R.id.statusAgeText);
        assertEquals(label, status.getText().toString());
        // The colour is compared as a parsed hex string, so callers pass a form that
        // Color.parseColor accepts, such as #RRGGBB.
        assertEquals(Color.parseColor(colour), status.getCurrentTextColor());
    }

    // Newest bpm with its range label and colour; tap opens SplashActivity; each update reschedules enabled reminders.
    @Test
    public void widgetShowsNewestAndReschedulesReminders() {
        ReminderDatabase reminders = new ReminderDatabase(app());
        reminders.saveReminder(new Reminder(3, "CYCLING", "07 : 30", "Tuesday,Friday", true));
        reminders.saveReminder(new Reminder(4, "WALKING", "08 : 00", "Monday", false));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        // Creating the widget already runs an update. The empty table gives "--", reminder 3 is
        // scheduled as 303 and 306, and the disabled reminder 4 adds no alarm.
        int widget = widgets.createWidget(HeartRateWidgetProvider.class, R.layout.layout_widget);
        assertEquals("--", ((TextView) widgets.getViewFor(widget).findViewById(R.id.widgetResult)).getText().toString());
        assertEquals(List.of(303, 306), codes());

        // The three readings pin the range edges: 59 is Low, 100 is still Normal, and 101 is High.
        save(59);
        update(widget);
        assertShows(widgets.getViewFor(widget), "59", "Low", "#FFB74D");
        save(100);
        update(widget);
        assertShows(widgets.getViewFor(widget), "100", "Normal", "#A9DFBF");
        save(101);
        update(widget);
        assertShows(widgets.getViewFor(widget), "101", "High", "#FF7043");

        widgets.getViewFor(widget).findViewById(R.id.widgetWrapper).performClick();
        // The tap target starts SplashActivity through the application context, so the started
        // intent is read from the app's shadow.
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
    }
}
