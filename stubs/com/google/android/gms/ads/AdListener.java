// Stand-in for Google Mobile Ads' AdListener; k() is the loaded callback.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void k() {
    }
}
