/*
 * Runnable that, with its four public fields assigned beforehand, builds a zzbvr from the context
 * and ad unit id and calls its d() with v.a() and the callback, passing any IllegalStateException
 * to zzbta under the tag "RewardedAd.loadAdManager".
 */
package com.google.android.gms.ads.rewarded;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.internal.ads.zzbta;
import com.google.android.gms.internal.ads.zzbvr;

public final class zzb implements Runnable {
    /**
     * No constructor fills these fields, so the caller must set all four before run() executes.
     */
    public Context t;
    public String u;
    public AdManagerAdRequest v;
    public RewardedAdLoadCallback w;

    @Override
    public final void run() {
        Context context = this.t;
        String adUnitId = this.u;
        AdRequest adRequest = this.v;
        RewardedAdLoadCallback loadCallback = this.w;
        try {
            (new zzbvr(context, adUnitId)).d(adRequest.a(), loadCallback);
        } catch (IllegalStateException e) {
            zzbta.c(context).a(e, "RewardedAd.loadAdManager");
        }
    }
}
