/*
 * Checks DialogUtils through its static methods on a plain Activity, using the "hrm_prf"
 * preferences it writes and moving Robolectric's clock instead of waiting. The rate-us tests seed
 * or read install, later and rated entries directly. The label and dot tests probe values on each
 * side of the limits. The date tests compare results with times built by the at and calendar
 * helpers in the default zone.
 */
package app.heartrate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.LayerDrawable;

import com.solvarix.healthwatcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * DialogUtils' rules: when the rate-us dialog is due, the bpm labels and their dots, the saved
 * labels shown on the menu card (mapStoreName), and the date bounds the history reads. The app's
 * package is instrumented so that its System.currentTimeMillis() is Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.heartrate"})
public class DialogUtilsTest {

    // 86,400,000 ms; three of them put the install time one day past the two-day wait.
    private static final long DAY = Duration.ofDays(1).toMillis();

    private Activity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // A bare platform Activity is enough to host the dialog and start the store intent.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The file and keys DialogUtils uses, read and written directly to seed and check its
        // state.
        prefs = activity.getSharedPreferences("hrm_prf", Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------- rate-us timing

    @Test
    public void rateDialogWaitsUntilTwoDaysAfterInstall() {
        // Never installed before: the first check records now as the install time.
        assertFalse(DialogUtils.showRateIfDue(activity, 2));
        // The stored install time is the clock at that first call, so the wait counts from there.
        assertEquals(now(), prefs.getLong("inst", 0));
        assertNull(ShadowDialog.getLatestDialog());

        ShadowSystemClock.advanceBy(Duration.ofDays(2));
        // At 172,800,000 ms past install it is still not due; one millisecond more makes it due.
        assertFalse("exactly two days is not past two days", DialogUtils.showRateIfDue(activity, 2));

        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        // Once due, the call returns true and leaves a showing dialog with both buttons visible.
        assertTrue(DialogUtils.showRateIfDue(activity, 2));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.rateButton).isShown());
        assertTrue(dialog.findViewById(R.id.laterButton).isShown());
    }

    @Test
    public void laterPausesTheDialogForTenDays() {
        // Seeding the install three days back makes the first check due without moving the clock.
        prefs.edit().putLong("inst", now() - 3 * DAY).commit();
        assertTrue(DialogUtils.showRateIfDue(activity, 2));
        ShadowDialog.getLatestDialog().findViewById(R.id.laterButton).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Later closes the dialog and stores the click time under "rut", which governs the next
        // check.
        assertEquals(now(), prefs.getLong("rut", 0));

        // One millisecond short of ten days is still paused, and exactly ten days is due; unlike
        // the install wait, this pause ends at the boundary itself.
        ShadowSystemClock.advanceBy(Duration.ofDays(10).minusMillis(1));
        assertFalse(DialogUtils.showRateIfDue(activity, 2));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertTrue(DialogUtils.showRateIfDue(activity, 2));
    }

    @Test
    public void rateOpensTheStoreAndEndsTheQuestion() {
        prefs.edit().putLong("inst", now() - 3 * DAY).commit();
        assertTrue(DialogUtils.showRateIfDue(activity, 2));
        ShadowDialog.getLatestDialog().findViewById(R.id.rateButton).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Rate stores a flag under "rdn" and opens this package's store page with ACTION_VIEW.
        assertTrue(prefs.getBoolean("rdn", false));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), store.getDataString());

        ShadowSystemClock.advanceBy(Duration.ofDays(100));
        // With the flag set, nothing is shown even a hundred days later.
        assertFalse(DialogUtils.showRateIfDue(activity, 2));
    }

    @Test
    public void noDialogForAGoneActivity() {
        prefs.edit().putLong("inst", now() - 3 * DAY).commit();
        // A null activity and a finished one both return false and create no dialog.
        assertFalse(DialogUtils.showRateIfDue(null, 2));
        activity.finish();
        assertFalse(DialogUtils.showRateIfDue(activity, 2));
    }

    // ---------------------------------------------------------------- bpm labels

    @Test
    public void bpmLabelsSplitAt60And100() {
        // Below 60 is Low, 60 through 100 inclusive is Normal, above 100 is High; 0 counts as Low.
        assertEquals("Low", DialogUtils.getBpmLabel(59, activity));
        assertEquals("Normal", DialogUtils.getBpmLabel(60, activity));
        assertEquals("Normal", DialogUtils.getBpmLabel(100, activity));
        assertEquals("High", DialogUtils.getBpmLabel(101, activity));
        assertEquals("Low", DialogUtils.getBpmLabel(0, activity));
    }

    @Test
    public void bpmDotsAreLayerListsByTheSameLimits() {
        // The dots follow the same limits, each a single-layer drawable inflated from its own
        // resource, identified by the resource id the shadow records.
        assertDot(R.drawable.bpm_low, DialogUtils.getBpmDrawable(59, activity));
        assertDot(R.drawable.bpm_normal, DialogUtils.getBpmDrawable(60, activity));
        assertDot(R.drawable.bpm_normal, DialogUtils.getBpmDrawable(100, activity));
        assertDot(R.drawable.bpm_high, DialogUtils.getBpmDrawable(101, activity));
    }

    private static void assertDot(int expected, LayerDrawable dot) {
        assertEquals(expected, shadowOf(dot).getCreatedFromResId());
        assertEquals(1, dot.getNumberOfLayers());
    }

    // ---------------------------------------------------------------- mapStoreName

    @Test
    public void mapStoreNameShowsTheSavedConfidenceLabels() {
        // Matching ignores case: "medium" and "LOW" come back with the stored capitalisation.
        assertEquals("High", DialogUtils.mapStoreName("High", activity));
        assertEquals("Medium", DialogUtils.mapStoreName("medium", activity));
        assertEquals("Low", DialogUtils.mapStoreName("LOW", activity));
        assertEquals("Very low", DialogUtils.mapStoreName("Very low", activity));
        // The self-named entry (the manual label) comes back as given.
        assertEquals("manual", DialogUtils.mapStoreName("manual", activity));
        // A value that matches no label, and null, both map to the empty string.
        assertEquals("", DialogUtils.mapStoreName("com.android.vending", activity));
        assertEquals("", DialogUtils.mapStoreName(null, activity));
    }

    // ---------------------------------------------------------------- date bounds

    @Test
    public void dayEndIsTheLastSecondOfTheDayNDaysAgo() {
        // Some afternoon: move the clock to 12 March 2025, 15:20 local time.
        Calendar afternoon = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included, so the target is a whole second.
        afternoon.clear();
        afternoon.set(2025, Calendar.MARCH, 12, 15, 20, 0);
        // Moves the app's clock to that afternoon by adding the difference from the current test
        // time.
        ShadowSystemClock.advanceBy(Duration.ofMillis(afternoon.getTimeInMillis() - now()));

        // The day ends at 23:59:59 with zero milliseconds, not at .999; offset 0 is today and 1 is
        // yesterday.
        assertEquals(at(2025, Calendar.MARCH, 12, 23, 59, 59), DialogUtils.dayEndMillis(0));
        assertEquals(at(2025, Calendar.MARCH, 11, 23, 59, 59), DialogUtils.dayEndMillis(1));
        // Twelve days back crosses into the previous month and lands on its last day, so month
        // lengths are honoured.
        assertEquals(at(2025, Calendar.FEBRUARY, 28, 23, 59, 59), DialogUtils.dayEndMillis(12));
        assertEquals("negative offsets move forward", at(2025, Calendar.MARCH, 13, 23, 59, 59), DialogUtils.dayEndMillis(-1));
    }

    @Test
    public void firstDayOfWeekOffsetSkipsWholeWeeks() {
        // Whole weeks times seven, with negative counts clamped to 0: 1 gives 7, 2 gives 14, and
        // -2 gives 0.
        assertEquals(0, DialogUtils.firstDayOfWeekOffset(-2));
        assertEquals(0, DialogUtils.firstDayOfWeekOffset(0));
        assertEquals(7, DialogUtils.firstDayOfWeekOffset(1));
        assertEquals(14, DialogUtils.firstDayOfWeekOffset(2));
    }

    @Test
    public void monthBoundsAreTheFirstMidnightAndTheLastDay() {
        // The month bounds read java.util's own clock, the real one.
        Calendar month = Calendar.getInstance();
        // One month back from today is the month that offset 1 must fall in.
        month.add(Calendar.MONTH, -1);
        Calendar first = calendar(DialogUtils.monthStartMillis(1));
        assertEquals(month.get(Calendar.MONTH), first.get(Calendar.MONTH));
        assertEquals(1, first.get(Calendar.DAY_OF_MONTH));
        // The start is the 1st at midnight exactly.
        assertEquals(first.getTimeInMillis(), at(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 1, 0, 0, 0));

        Calendar last = calendar(DialogUtils.monthEndMillis(1));
        assertEquals(month.get(Calendar.MONTH), last.get(Calendar.MONTH));
        assertEquals(last.getActualMaximum(Calendar.DAY_OF_MONTH), last.get(Calendar.DAY_OF_MONTH));
        // The end is one millisecond before the next month's first midnight, i.e. 23:59:59.999,
        // unlike dayEndMillis, which stops on a whole second.
        assertEquals("the month runs to the end of its last day", last.getTimeInMillis() + 1,
                at(last.get(Calendar.YEAR), last.get(Calendar.MONTH), last.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0));
    }

    // ---------------------------------------------------------------- helpers

    /** The app's clock: Robolectric's, which the instrumented app reads as System.currentTimeMillis(). */
    private static long now() {
        return ShadowSystem.currentTimeMillis();
    }

    // Builds a local time with zero milliseconds; the month is zero-based, and lenient Calendar
    // rolls a day past the month's end into the next month, which the month-end check relies on.
    private static long at(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        return calendar.getTimeInMillis();
    }

    private static Calendar calendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        // Interprets millis in the default time zone, so its fields can be compared with at().
        calendar.setTimeInMillis(millis);
        return calendar;
    }
}
