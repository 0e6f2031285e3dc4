/*
 * These Robolectric tests drive the app's launch and main screen the way a user would. The launch
 * path is SplashActivity, then TutorialActivity with four slides, then HeartMainActivity. The main
 * screen is checked for bottom navigation, consent and notification permission, the rate-us
 * dialog, the "frag" extra and the back-press sequence. Every test starts from resetAppState,
 * because the app keeps ad slots, flags and counters in static fields between tests. The same
 * holds for the fill switch that decides whether ads load. Work posted to the main looper only
 * runs on idle(), so each interaction is followed by one. Time-based rules are reached by moving
 * the clock with advance().
 */
package com.solvarix.healthwatcher;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.solvarix.healthwatcher.activity.SplashActivity;
import com.solvarix.healthwatcher.activity.TutorialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import ads.AdHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 (launch) and 2 (main screen) as a user runs them: the launcher starts SplashActivity,
 * taps are performClick, back is onBackPressed. The app's packages are instrumented so that their
 * System.currentTimeMillis() follows Robolectric's clock, which the rate-us test moves on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.heartrate", "com.solvarix.healthwatcher", "database"})
public class LaunchAndMainTest {

    private Application app;

    @Before
    public void setUp() {
        // Statics are reset before the activity under test is built, so values from an earlier
        // test cannot change which dialog or ad appears.
        resetAppState();
        app = RuntimeEnvironment.getApplication();
    }

    // ---------------------------------------------------------------- Launch

    @Test
    public void firstLaunchWalksTheTutorialSlidesAndOpensTheMainScreen() {
        TutorialActivity tutorial = launchFromSplash();
        ViewPager pager = tutorial.findViewById(R.id.view_pager);
        LinearLayout dots = tutorial.findViewById(R.id.layoutDots);
        Button next = tutorial.findViewById(R.id.btn_next);
        Button skip = tutorial.findViewById(R.id.btn_skip);

        // The tutorial has four slides, opens on the first, and shows one dot per slide.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertDots(tutorial, dots, 0);
        assertNull("no permission is asked on the first slide", shadowOf(tutorial).getLastRequestedPermission());

        // Skip moves one slide on, like Next; slide 2 asks for notifications (API 33+, code 1).
        skip.performClick();
        // Runs what the click posted, such as the page change and the permission request, before
        // the asserts.
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertDots(tutorial, dots, 1);
        ShadowActivity.PermissionsRequest request = shadowOf(tutorial).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(1, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS), Arrays.asList(request.requestedPermissions));
        // On the middle slides the labels stay "Skip" and "Next". Only the last slide relabels
        // Skip.
        assertEquals("Skip", skip.getText().toString());
        assertEquals("Next", next.getText().toString());

        next.performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertDots(tutorial, dots, 2);

        next.performClick();
        idle();
        assertEquals(3, pager.getCurrentItem());
        assertDots(tutorial, dots, 3);
        assertEquals("Get started", skip.getText().toString());
        assertEquals("Next", next.getText().toString());
        // Reaching the last slide does not finish the tutorial; only leaving it does.
        assertFalse("the tutorial stays until the last slide is left", tutorial.isFinishing());

        // The last slide: the age button shows the default age and opens the age picker.
        Button ageButton = tutorial.findViewById(R.id.btn_finish);
        // The age button shows the default age of 25 before any choice is made.
        assertEquals("25", ageButton.getText().toString());
        ageButton.performClick();
        idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the age picker opens", picker);
        assertTrue(picker.isShowing());
        assertEquals("Select your age", shadowOf(picker).getTitle().toString());
        NumberPicker numbers = picker.findViewById(R.id.age_picker);
        // The picker allows ages 1 to 120 and opens on the current age.
        assertEquals(1, numbers.getMinValue());
        assertEquals(120, numbers.getMaxValue());
        assertEquals(25, numbers.getValue());
        // Setting the picker's value directly stands in for scrolling to 42.
        numbers.setValue(42);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(picker.isShowing());
        assertEquals("42", ageButton.getText().toString());
        // SettingsFragment.saveAge keeps the age zero-based, as the settings spinner does.
        assertEquals(41, app.getSharedPreferences("heart", Context.MODE_PRIVATE).getInt("age", -1));

        // "Set my age" reopens the picker on the picked age, with readable buttons; OK keeps the age.
        tutorial.findViewById(R.id.txt_skip).performClick();
        // A new dialog object opens each time, and it starts on the age picked last, 42.
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != picker);
        assertEquals(42, ((NumberPicker) again.findViewById(R.id.age_picker)).getValue());
        // The positive button's text is not white, so it stays readable on the dialog.
        assertNotEquals(android.graphics.Color.WHITE, again.getButton(AlertDialog.BUTTON_POSITIVE).getCurrentTextColor());
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming with no change stores the same zero-based age, 42 - 1 = 41.
        assertEquals(41, app.getSharedPreferences("heart", Context.MODE_PRIVATE).getInt("age", -1));

        // Leaving the last slide opens the main screen and closes the tutorial.
        next.performClick();
        idle();
        // Next on the last slide finishes the tutorial and starts HeartMainActivity.
        assertTrue(tutorial.isFinishing());
        Intent main = shadowOf(tutorial).getNextStartedActivity();
        assertNotNull(main);
        assertEquals(HeartMainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is built from the intent the tutorial started, to check where that
        // intent lands.
        HeartMainActivity home = Robolectric.buildActivity(HeartMainActivity.class, main).setup().get();
        idle();
        // The heart-rate tab is the first fragment shown.
        assertTrue(currentFragment(home) instanceof app.heartrate.history.HeartRateMenuFragment);
    }

    @Test
    public void laterLaunchesGoStraightToTheMainScreen() {
        // The first launch ends on the main screen, which marks the tutorial as seen.
        Robolectric.buildActivity(HeartMainActivity.class).setup();
        // The main screen's setup records that the tutorial was seen, which the next launch
        // checks.
        idle();

        // The splash still opens TutorialActivity. The tutorial then finishes at once without
        // inflating the pager and forwards to the main screen.
        TutorialActivity tutorial = launchFromSplash();
        assertTrue(tutorial.isFinishing());
        assertNull("no slides are shown", tutorial.findViewById(R.id.view_pager));
        Intent main = shadowOf(tutorial).getNextStartedActivity();
        assertNotNull(main);
        assertEquals(HeartMainActivity.class.getName(), main.getComponent().getClassName());
    }

    // ---------------------------------------------------------------- Main screen

    @Test
    public void bottomNavigationShowsEachTabsFragment() {
        HeartMainActivity home = Robolectric.buildActivity(HeartMainActivity.class).setup().get();
        idle();
        BottomNavigationView nav = home.findViewById(R.id.bottomNavigation);
        // Four tabs, in the order Heart rate, History, Feature, Settings.
        assertEquals(4, nav.getMenu().size());
        assertEquals("Heart rate", nav.getMenu().getItem(0).getTitle().toString());
        assertEquals("History", nav.getMenu().getItem(1).getTitle().toString());
        assertEquals("Feature", nav.getMenu().getItem(2).getTitle().toString());
        assertEquals("Settings", nav.getMenu().getItem(3).getTitle().toString());
        assertTrue(currentFragment(home) instanceof app.heartrate.history.HeartRateMenuFragment);

        // Each tap swaps the fragment in the container and moves the selection. The fragment's
        // view being shown means the swap took effect.
        tap(nav, R.id.navHistory);
        assertTrue(currentFragment(home) instanceof app.heartrate.history.HistoryFragment);
        assertEquals(R.id.navHistory, nav.getSelectedItemId());
        assertTrue(currentFragment(home).getView().isShown());

        tap(nav, R.id.navFeature);
        assertTrue(currentFragment(home) instanceof app.heartrate.feature.FeatureFragment);
        assertTrue(currentFragment(home).getView().isShown());

        tap(nav, R.id.navSettings);
        assertTrue(currentFragment(home) instanceof app.heartrate.history.SettingsFragment);
        assertTrue(currentFragment(home).getView().isShown());

        tap(nav, R.id.navHeartRate);
        assertTrue(currentFragment(home) instanceof app.heartrate.history.HeartRateMenuFragment);
        assertTrue(currentFragment(home).getView().isShown());
        assertEquals(R.id.navHeartRate, nav.getSelectedItemId());
    }

    @Test
    public void consentIsGatheredThenAdsAreInitialisedAndNotificationsRequested() {
        HeartMainActivity home = Robolectric.buildActivity(HeartMainActivity.class).setup().get();
        // The notification permission is requested during setup with code 1004, before the looper
        // is idled.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(1004, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);

        // The stand-in answers the consent update on the main looper; the activity's start ran it.
        idle();
        // After idling, the consent answer has been saved. The ads flag is set, "eu" is true,
        // AdHelper reports initialised, and "iftl" has changed from its default of true to false.
        assertTrue(app.getSharedPreferences("consent", Context.MODE_PRIVATE).getBoolean("can_request_ads", false));
        assertTrue(app.getSharedPreferences("hrm_prf", Context.MODE_PRIVATE).getBoolean("eu", false));
        assertTrue(AdHelper.initialized.get());
        assertFalse(app.getSharedPreferences("hrm_prf", Context.MODE_PRIVATE).getBoolean("iftl", true));
    }

    @Test
    public void rateUsDialogComesTwoDaysAfterInstallAndPausesTenDaysAfterLater() {
        // First launch: the tutorial records the install time.
        TutorialActivity tutorial = launchFromSplash();
        // The tutorial stores a nonzero install time in "inst". The rate-us timing below counts
        // from that value.
        assertTrue(app.getSharedPreferences("hrm_prf", Context.MODE_PRIVATE).getLong("inst", 0) > 0);
        HeartMainActivity home = Robolectric.buildActivity(HeartMainActivity.class,
                new Intent(tutorial, HeartMainActivity.class)).setup().get();
        idle();
        BottomNavigationView nav = home.findViewById(R.id.bottomNavigation);

        // One day after install, showing the heart-rate tab brings up no dialog.
        advance(Duration.ofDays(1));
        assertNull("one day after install: no dialog", tapAndGetNewDialog(nav, R.id.navHeartRate));

        // Another day and a minute puts the clock just past two days since install, so the dialog
        // now shows.
        advance(Duration.ofDays(1).plusMinutes(1));
        Dialog rate = tapAndGetNewDialog(nav, R.id.navHeartRate);
        assertNotNull("two days after install the rate-us dialog shows", rate);
        assertTrue(rate.isShowing());
        // "Later" closes the dialog and starts a pause counted from this moment.
        rate.findViewById(R.id.laterButton).performClick();
        idle();
        assertFalse(rate.isShowing());

        advance(Duration.ofDays(9));
        // Tapping History and then Heart rate leaves the tab and comes back to it, so the rate-us
        // check runs again on the heart-rate tab. Only a dialog from the last tap counts.
        assertNull("nine days after later: still paused", tapAndGetNewDialog(nav, R.id.navHistory, R.id.navHeartRate));

        // Nine days plus a day and a minute puts the clock just past ten days since "Later".
        advance(Duration.ofDays(1).plusMinutes(1));
        rate = tapAndGetNewDialog(nav, R.id.navHistory, R.id.navHeartRate);
        assertNotNull("ten days after later it shows again", rate);
        // "Rate" closes the dialog and starts an ACTION_VIEW intent for the app's store page,
        // built from its package name.
        rate.findViewById(R.id.rateButton).performClick();
        idle();
        assertFalse(rate.isShowing());
        Intent store = shadowOf(home).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());

        // After rating, even 30 more days bring no dialog.
        advance(Duration.ofDays(30));
        assertNull("once rated it never shows again", tapAndGetNewDialog(nav, R.id.navHeartRate));
    }

    @Test
    public void newIntentWithFragExtraOpensThatTab() {
        // The controller is kept so that later intents can be delivered to the same activity
        // through newIntent.
        ActivityController<HeartMainActivity> controller = Robolectric.buildActivity(HeartMainActivity.class).setup();
        idle();
        HeartMainActivity home = controller.get();
        BottomNavigationView nav = home.findViewById(R.id.bottomNavigation);

        // The "frag" extra holds a bottom-navigation item id. The activity selects that tab and
        // shows its fragment.
        controller.newIntent(new Intent(app, HeartMainActivity.class).putExtra("frag", R.id.navSettings));
        idle();
        assertTrue(currentFragment(home) instanceof app.heartrate.history.SettingsFragment);
        assertEquals(R.id.navSettings, nav.getSelectedItemId());

        controller.newIntent(new Intent(app, HeartMainActivity.class).putExtra("frag", R.id.navHistory));
        idle();
        assertTrue(currentFragment(home) instanceof app.heartrate.history.HistoryFragment);
        assertEquals(R.id.navHistory, nav.getSelectedItemId());

        // Without the extra the heart-rate tab is shown.
        controller.newIntent(new Intent(app, HeartMainActivity.class));
        idle();
        assertTrue(currentFragment(home) instanceof app.heartrate.history.HeartRateMenuFragment);
        assertEquals(R.id.navHeartRate, nav.getSelectedItemId());
    }

    @Test
    public void backAsksToPinTheWidgetThenShowsTheWidgetDialog() {
        // The launcher is made to accept pin requests, so the first back press can use one.
        shadowOf(android.appwidget.AppWidgetManager.getInstance(app)).setRequestPinAppWidgetSupported(true);
        HeartMainActivity home = Robolectric.buildActivity(HeartMainActivity.class).setup().get();
        idle();
        SharedPreferences widgetPrefs = app.getSharedPreferences("pedometer_widget", Context.MODE_PRIVATE);
        // Dialogs from setup are counted first, so only dialogs added by back presses are
        // compared.
        int dialogs = ShadowDialog.getShownDialogs().size();

        // The first back press only asks to pin the widget: it sets "widget_configure", opens no
        // dialog and does not finish.
        home.onBackPressed();
        idle();
        assertTrue("the first back asks the launcher to pin the widget", widgetPrefs.getBoolean("widget_configure", false));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertFalse(home.isFinishing());

        // No ad filled (the stand-in's default): the widget-configure dialog comes next.
        home.onBackPressed();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(dialog.isShowing());
        assertEquals("Heart rate widget", shadowOf(dialog).getTitle().toString());
        assertEquals("Stay", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // "Stay" closes the dialog and keeps the activity open.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        // With the pin request already made, a further back press shows the widget dialog again.
        // "Exit" there finishes the activity.
        home.onBackPressed();
        idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue("Exit in the widget dialog closes the app", home.isFinishing());
    }

    @Test
    public void withAdFillBackShowsTheSecondInterstitialOnceThenTheWidgetDialog() {
        // Fill is switched on before the activity is built, so the ads loaded during setup
        // succeed.
        MobileAds.setFillForTests(true);
        shadowOf(android.appwidget.AppWidgetManager.getInstance(app)).setRequestPinAppWidgetSupported(true);
        HeartMainActivity home = Robolectric.buildActivity(HeartMainActivity.class).setup().get();
        idle();

        // The heart-rate menu puts a native ad into the main screen's ad container.
        LinearLayout adContainer = home.findViewById(R.id.ad_container);
        // Exactly one child, a native ad view, is added to the container, which is made visible.
        assertEquals(View.VISIBLE, adContainer.getVisibility());
        assertEquals(1, adContainer.getChildCount());
        NativeAdView nativeAd = adContainer.findViewById(R.id.A);
        assertNotNull("a native ad view is in the container", nativeAd);
        assertEquals("Test ad", ((TextView) nativeAd.getHeadlineView()).getText().toString());
        assertEquals("Open", ((TextView) nativeAd.getCallToActionView()).getText().toString());

        // The show count is static and may already be nonzero, so it is recorded first and only
        // the increase is checked.
        int shownAds = InterstitialAd.getShowCount();
        int dialogs = ShadowDialog.getShownDialogs().size();

        home.onBackPressed();   // widget pin request
        idle();
        assertTrue(app.getSharedPreferences("pedometer_widget", Context.MODE_PRIVATE).getBoolean("widget_configure", false));
        // The pin request back press shows no interstitial.
        assertEquals(shownAds, InterstitialAd.getShowCount());

        home.onBackPressed();   // second interstitial
        idle();
        assertEquals(shownAds + 1, InterstitialAd.getShowCount());
        // The interstitial replaces the widget dialog on this press; no dialog is added.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        home.onBackPressed();   // the slot is spent: widget-configure dialog
        idle();
        // The interstitial slot is used once. The next back press falls through to the widget
        // dialog and does not show a second ad.
        assertEquals("the interstitial shows only once", shownAds + 1, InterstitialAd.getShowCount());
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Heart rate widget", shadowOf(dialog).getTitle().toString());
        LinearLayout bannerSlot = dialog.findViewById(R.id.I);
        // The dialog shows one child in this slot, described as the cached banner.
        assertEquals("the cached banner is shown in the dialog", 1, bannerSlot.getChildCount());
    }

    // ---------------------------------------------------------------- helpers

    /** The launcher's start: SplashActivity, then the TutorialActivity it opens. */
    private TutorialActivity launchFromSplash() {
        // The splash finishes itself at once and starts TutorialActivity. The tutorial is then
        // built from that intent, as the launcher would do.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, next).setup().get();
        idle();
        return tutorial;
    }

    // Every dot takes its color from the current page's entry in the arrays. For example, on page
    // 2, dot 2 uses active[2] and dots 0, 1 and 3 use inactive[2].
    private static void assertDots(Activity activity, LinearLayout dots, int page) {
        int[] active = activity.getResources().getIntArray(R.array.dot_active_colors);
        int[] inactive = activity.getResources().getIntArray(R.array.dot_inactive_colors);
        assertEquals(4, dots.getChildCount());
        for (int i = 0; i < 4; i++) {
            TextView dot = (TextView) dots.getChildAt(i);
            assertEquals("•", dot.getText().toString());
            assertEquals("dot " + i + " on page " + page, i == page ? active[page] : inactive[page], dot.getCurrentTextColor());
        }
    }

    /** Taps bottom navigation items in turn; returns the dialog the last tap brought up, if any. */
    private static Dialog tapAndGetNewDialog(BottomNavigationView nav, int... items) {
        // The shown-dialog count is taken before tapping. The newest dialog is returned only if
        // the count grew, so a dialog from an earlier step is never mistaken for a new one.
        int before = ShadowDialog.getShownDialogs().size();
        for (int item : items) {
            tap(nav, item);
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        return shown.size() > before ? shown.get(shown.size() - 1) : null;
    }

    // Finds the navigation item's view by its menu id, clicks it and idles, so the fragment swap
    // and any dialog it triggers have run.
    static void tap(BottomNavigationView nav, int itemId) {
        View item = nav.findViewById(itemId);
        assertNotNull("bottom navigation item " + itemId, item);
        item.performClick();
        idle();
    }

    static Fragment currentFragment(Activity activity) {
        // Pending fragment transactions are run first. Without this, the lookup could still return
        // the fragment from before the last tap.
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Moves the clock (the instrumented app's System.currentTimeMillis) and runs what fell due. */
    static void advance(Duration duration) {
        // Moves Robolectric's clock and then runs any looper work that has become due. The
        // instrumented app reads the moved time.
        ShadowSystemClock.advanceBy(duration);
        idle();
    }

    /**
     * Robolectric keeps the app's static fields between tests of one run: the ad slots and flags
     * of AdHelper, the stand-in's fill switch and the menu's visit count are put back.
     */
    public static void resetAppState() {
        // The fill switch goes off first, then the ad slots are nulled, so each test loads its own
        // ads.
        MobileAds.setFillForTests(false);
        for (String name : new String[]{"interstitialAd", "secondInterstitialAd", "interstitialResultAd",
                "nativeAdLoader", "cachedBanner"}) {
            setStatic(AdHelper.class, name, null);
        }
        ((List<?>) getStatic(AdHelper.class, "nativeAds")).clear();
        AdHelper.initialized.set(false);
        // The heart-rate menu's visit count goes back to zero for every test.
        setStatic(app.heartrate.history.HeartRateMenuFragment.class, "launchCount", 0);
    }

    // Reads a private static by reflection. A missing or inaccessible field becomes an
    // AssertionError, which fails the test instead of being skipped.
    static Object getStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // Writes a private static by reflection. Failures are turned into an AssertionError in the
    // same way as in getStatic.
    static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
