/*
 * This test checks loading a rewarded ad through the runnables zzc and zzb. An Answers callback
 * collects each outcome as "loaded" or "failed". The test toggles MobileAds.setFillForTests to get
 * each outcome. It then counts entries in zzbta's report list to show that loads which cannot
 * start are reported, not thrown. Callbacks arrive on the main looper, so it is idled before each
 * check.
 */
package com.google.android.gms.ads.rewarded;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.internal.ads.zzbta;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardedLoadTest {

    /**
     * The fill switch is static and outlives the test, so it is turned off after each test to keep
     * other tests from seeing fill.
     */
    @After
    public void fillOff() {
        MobileAds.setFillForTests(false);
    }

    /** Records what the load answers. */
    static class Answers extends RewardedAdLoadCallback {
        /**
         * Outcomes in the order they were delivered.
         */
        final List<String> got = new ArrayList<>();
        @Override public void onAdLoaded(RewardedAd ad) { got.add("loaded"); }
        @Override public void onAdFailedToLoad(LoadAdError error) { got.add("failed"); }
    }

    // Zzc / zzb load a rewarded ad into the callback; a load that cannot start is reported under its own tag, not thrown
    @Test
    public void rewardedLoadAnswersOrReports() {
        Context context = RuntimeEnvironment.getApplication();
        Answers answers = new Answers();
        MobileAds.setFillForTests(true);
        // With fill on, this load gives "loaded". The next load, with fill off, gives "failed".
        new zzc(context, "unit", new AdRequest.Builder().g(), answers).run();
        MobileAds.setFillForTests(false);
        new zzc(context, "unit", new AdRequest.Builder().g(), answers).run();
        // Delivers the callbacks posted to the main looper, so both outcomes are recorded before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("loaded", "failed"), answers.got);

        // Reports from earlier tests may already exist, so only the ones added from here on are
        // counted.
        int reports = zzbta.c(context).getReports().size();
        // An empty ad unit string must not reach the callback. It adds a report tagged
        // "RewardedAd.load" instead.
        new zzc(context, "", new AdRequest.Builder().g(), answers).run();
        // The zzb runnable's fields are assigned directly and then run. The test expects a report
        // tagged "RewardedAd.loadAdManager", with an IllegalStateException.
        zzb managed = new zzb();
        managed.t = context;
        managed.u = null;
        managed.v = new AdManagerAdRequest();
        managed.w = answers;
        managed.run();
        shadowOf(Looper.getMainLooper()).idle();
        // Neither failed start added a callback outcome. Only the two earlier entries are present.
        assertEquals(List.of("loaded", "failed"), answers.got);
        List<android.util.Pair<String, Throwable>> all = zzbta.c(context).getReports();
        assertEquals(reports + 2, all.size());
        assertEquals("RewardedAd.load", all.get(reports).first);
        assertEquals("RewardedAd.loadAdManager", all.get(reports + 1).first);
        assertTrue(all.get(reports + 1).second instanceof IllegalStateException);
    }
}
