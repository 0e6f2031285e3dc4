// Stand-in for the Mobile Ads internal rewarded-ad loader.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public final class zzbvr {
    private final String adUnitId;

    public zzbvr(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void d(AdRequest request, RewardedAdLoadCallback callback) {
        if (TextUtils.isEmpty(adUnitId)) {
            throw new IllegalStateException("The ad unit ID must be set before loading.");
        }
        MobileAds.answerLoad(() -> callback.onAdLoaded(new RewardedAd()), callback::onAdFailedToLoad);
    }
}
