/*
 * These Robolectric tests check two history and settings rules against the real app screens. The
 * first is deleting measurement rows from the history list, with its confirm dialog. The second is
 * reporting a CSV export that cannot write its file. Records are written through DatabaseHelper
 * and then back-dated with raw SQL, so the list shows known entries. Screen navigation and row
 * deletion reuse the static helpers of HistoryAndSettingsTest. Each test opens its tab first
 * through openTab and only then drives the views it returns.
 */
package app.heartrate.history;

import static app.heartrate.history.HistoryAndSettingsTest.click;
import static app.heartrate.history.HistoryAndSettingsTest.deleteRow;
import static app.heartrate.history.HistoryAndSettingsTest.list;
import static app.heartrate.history.HistoryAndSettingsTest.openTab;
import static app.heartrate.history.HistoryAndSettingsTest.screen;
import static app.heartrate.history.HistoryAndSettingsTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solvarix.healthwatcher.HeartMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import database.DatabaseHelper;
import model.MeasurementRecord;
import com.solvarix.healthwatcher.R;

@RunWith(RobolectricTestRunner.class)
public class HistoryRulesTest {

    /** Saves a record as the app does, then dates it to the given time (the app stamps "now"). */
    static void saveAt(Calendar time, int bpm) {
        // A new helper is built on the application context, so it opens the same database the
        // activity reads later.
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        MeasurementRecord record = new MeasurementRecord();
        record.setBpm(bpm);
        db.insert(record);
        // The insert stamps the current time, so the newest row, found by MAX(id), has its cat
        // column overwritten with the wanted millis. This relies on the row just inserted having
        // the largest id.
        db.getWritableDatabase().execSQL("UPDATE bpm SET cat = ? WHERE id = (SELECT MAX(id) FROM bpm)",
                new Object[]{time.getTimeInMillis()});
    }

    /**
     * Returns local time `days` days before today at hour:minute with zero seconds, e.g. (0, 0, 1)
     * is 00:01 today.
     */
    static Calendar daysAgoAt(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    // Deleted record: a tap while the rows are rebound asks nothing; Cancel keeps the row; Yes deletes
    // it; the last deletion leaves the empty row.
    @Test
    public void deletingRecordsFromTheList() {
        // Both records fall just after midnight today, so they are earlier than the test's run
        // time and land in the same day.
        saveAt(daysAgoAt(0, 0, 1), 70);
        saveAt(daysAgoAt(0, 0, 2), 90);
        HeartMainActivity main = openTab(R.id.navHistory);
        View v = screen(main);
        // Switches the view-mode tabs to index 1 before the rows are read.
        select(v, R.id.viewModeTabs, 1);
        RecyclerView rows = list(v);
        // Marks every row as needing a rebind without laying them out again, so the click below
        // lands on a row whose position is not yet valid.
        rows.getAdapter().notifyDataSetChanged();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        rows.getChildAt(0).findViewById(R.id.delete_button).performClick();
        // The same dialog object as before means the tap opened no confirm dialog.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        deleteRow(list(v), 0, AlertDialog.BUTTON_NEGATIVE);
        // After Cancel both rows and both stored records remain.
        assertEquals(2, list(v).getChildCount());
        assertEquals(2, new DatabaseHelper(main).getAllRecords().size());

        deleteRow(list(v), 0, AlertDialog.BUTTON_POSITIVE);
        deleteRow(list(v), 0, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, new DatabaseHelper(main).getAllRecords().size());
        // With no records left the list still has one child: the empty-state row, whose text is
        // checked as visible.
        assertEquals(1, list(v).getChildCount());
        assertEquals(View.VISIBLE, list(v).getChildAt(0).findViewById(R.id.empty_text).getVisibility());
    }

    // Failed write: a CSV that cannot be written shows "Export failed" and shares nothing.
    @Test
    public void exportThatCannotWriteSaysSo() {
        HeartMainActivity main = openTab(R.id.navSettings);
        // Builds the export's file name pattern, e.g. a 14:05 export is named with the suffix
        // "_dd-MM-yyyy_14_05".
        SimpleDateFormat name = new SimpleDateFormat("_dd-MM-yyyy_HH_mm", Locale.getDefault());
        long now = System.currentTimeMillis();
        // Directories are made under both this minute's and the next minute's name, so the CSV
        // path is already a directory even if the minute turns during the click, and the write
        // fails.
        for (long t : new long[]{now, now + 60_000}) {
            new File(main.getExternalFilesDir(null), "Heart_Rate_Data" + name.format(new Date(t)) + ".csv").mkdirs();
        }
        // Clears earlier started intents so the assertion below sees only what the export tries to
        // start.
        shadowOf(main).clearNextStartedActivities();
        click(screen(main), R.id.btn_export);
        assertEquals("Export failed", ShadowToast.getTextOfLatestToast());
        // No share intent was started after the failure.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
