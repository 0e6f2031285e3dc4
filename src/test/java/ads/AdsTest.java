/*
 * Robolectric tests of the ads on HeartMainActivity, with fill switched on or off through
 * MobileAds.setFillForTests. Each test starts after resetAppState and ends with fill off. The
 * helpers build the main activity with notification permission, drain the main looper, and send a
 * full back press. One test walks the native ad, the interstitial slots and the exit dialog with
 * fill; the other covers the banner fallback and the hidden container.
 */
package ads;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.solvarix.healthwatcher.HeartMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.solvarix.healthwatcher.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void freshAds() {
        // Runs before every test, so each one begins from the state
        // LaunchAndMainTest.resetAppState sets rather than what earlier tests left.
        com.solvarix.healthwatcher.LaunchAndMainTest.resetAppState();
    }

    @After
    public void fillOff() {
        // Fill is static, so it is switched off after every test, including a failed one, to keep
        // it from reaching later tests.
        MobileAds.setFillForTests(false);
    }

    private static void idle() {
        // Runs everything posted to the main looper, so results delivered by posted work are
        // visible to the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static HeartMainActivity main() {
        // Granted before the activity is built, so it is already granted during the first
        // lifecycle calls.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        return Robolectric.buildActivity(HeartMainActivity.class).setup().get();
    }

    private static void back(HeartMainActivity main) {
        // Sends both halves of a press, then drains the looper so the reaction has happened before
        // the caller checks.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    // With fill, the main screen's ad container shows the native ad, each interstitial slot shows once, the widget dialog shows the cached banner
    @Test
    public void adsFillTheMainScreen() {
        // Fill is on before the activity is built, so every request made during launch fills.
        MobileAds.setFillForTests(true);
        HeartMainActivity main = main();
        idle();
        ViewGroup container = main.findViewById(R.id.ad_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        NativeAdView nativeAd = container.findViewById(R.id.A);
        assertEquals("Test ad", ((TextView) nativeAd.getHeadlineView()).getText().toString());
        assertEquals("Open", ((TextView) nativeAd.getCallToActionView()).getText().toString());
        assertEquals("A plain ad.", ((TextView) nativeAd.getBodyView()).getText().toString());
        assertEquals(View.GONE, nativeAd.getIconView().getVisibility());

        // A baseline, so the counts below measure only shows caused by this test.
        int shown = InterstitialAd.getShowCount();
        // After leaving the main tab and returning, the container must hold the very native ad
        // object AdHelper keeps, not a fresh one.
        main.findViewById(R.id.navFeature).performClick();
        main.findViewById(R.id.navHeartRate).performClick();
        idle();
        assertSame("the second visit shows the preloaded native ad", AdHelper.getNativeAd(),
                ((NativeAdView) container.findViewById(R.id.A)).getNativeAd());
        main.findViewById(R.id.navFeature).performClick();
        // Two visits to Feature have produced only one interstitial between them.
        assertEquals("first slot shown once", shown + 1, InterstitialAd.getShowCount());

        back(main);
        assertEquals("second slot shown on back", shown + 2, InterstitialAd.getShowCount());
        assertNull(ShadowDialog.getLatestDialog());
        // The second back adds no interstitial and instead opens an AlertDialog holding exactly
        // one child that wraps an AdView.
        back(main);
        assertEquals(shown + 2, InterstitialAd.getShowCount());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup dialogAds = dialog.findViewById(R.id.I);
        assertEquals(1, dialogAds.getChildCount());
        assertTrue(dialogAds.getChildAt(0).findViewById(R.id.v) instanceof AdView);
    }

    // A native ad without fill falls back to a banner in the container; a banner without fill hides the container
    @Test
    public void nativeNoFillFallsBackToBanner() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // Built only up to start, so the request made during create goes out before fill is turned
        // on.
        org.robolectric.android.controller.ActivityController<HeartMainActivity> launch =
                Robolectric.buildActivity(HeartMainActivity.class).create().start();
        MobileAds.setFillForTests(true); // the native request went out unfilled; the banner request after it fills
        HeartMainActivity main = launch.resume().visible().get();
        idle();
        ViewGroup container = main.findViewById(R.id.ad_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        // The container holds the banner alone, with no native view beside it.
        assertEquals(1, container.getChildCount());
        AdView banner = (AdView) container.getChildAt(0);
        assertEquals(main.getString(R.string.n), banner.getAdUnitId());

        MobileAds.setFillForTests(false);
        // A second activity built with fill off: both native and banner requests fail, and the
        // container is hidden.
        main = main();
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.ad_container).getVisibility());
    }
}
