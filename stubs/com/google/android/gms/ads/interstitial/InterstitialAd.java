// Stand-in for Google Mobile Ads' InterstitialAd: show() only records the showing.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd {
    private static int showCount;
    private boolean shown;

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        MobileAds.answerLoad(() -> callback.onAdLoaded(new InterstitialAd()), callback::onAdFailedToLoad);
    }

    public void show(Activity activity) {
        shown = true;
        showCount++;
    }

    public boolean isShown() {
        return shown;
    }

    // Test hook: how many interstitials have been shown in this process.
    public static int getShowCount() {
        return showCount;
    }
}
