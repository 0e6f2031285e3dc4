/*
 * Runnable that builds a zzbvr from the stored context and ad unit id and calls its d() with the
 * request's a() value and the load callback. An IllegalStateException is passed to zzbta under the
 * tag "RewardedAd.load" and does not propagate.
 */
package com.google.android.gms.ads.rewarded;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.internal.ads.zzbta;
import com.google.android.gms.internal.ads.zzbvr;

public final class zzc implements Runnable {

    public final Context t;
    public final String u;
    public final AdRequest v;
    public final RewardedAdLoadCallback w;

    /**
     * Unlike zzb, all four values are fixed here and final, so a built instance is ready to run.
     */
    public zzc(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        this.t = context;
        this.u = adUnitId;
        this.v = adRequest;
        this.w = loadCallback;
    }

    @Override
    public final void run() {
        Context context = this.t;
        String adUnitId = this.u;
        AdRequest adRequest = this.v;
        RewardedAdLoadCallback loadCallback = this.w;
        try {
            new zzbvr(context, adUnitId).d(adRequest.a(), loadCallback);
        } catch (IllegalStateException e) {
            zzbta.c(context).a(e, "RewardedAd.load");
        }
    }
}
