// Stand-in for Google Mobile Ads' native AdLoader; a() tells whether a load is pending.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;
    private int pending;

    private AdLoader(Builder builder) {
        this.nativeListener = builder.nativeListener;
        this.adListener = builder.adListener;
    }

    public boolean a() {
        return pending > 0;
    }

    public void loadAd(AdRequest request) {
        loadAds(request, 1);
    }

    public void loadAds(AdRequest request, int count) {
        for (int i = 0; i < count; i++) {
            pending++;
            MobileAds.answerLoad(() -> {
                pending--;
                if (nativeListener != null) {
                    // Every filled load hands over this same fixed ad with no advertiser, store or
                    // icon, while the real loader delivers served ads.
                    nativeListener.onNativeAdLoaded(new NativeAd("Test ad", "A plain ad.", "Open", null, null, null));
                }
            }, error -> {
                pending--;
                if (adListener != null) {
                    adListener.onAdFailedToLoad(error);
                }
            });
        }
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        /**
         * The context and ad unit id are ignored here, while the real builder uses them for its
         * requests.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader a() {
            return new AdLoader(this);
        }
    }
}
