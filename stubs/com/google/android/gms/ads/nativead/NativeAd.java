// Stand-in for Google Mobile Ads' NativeAd: a() advertiser, b() body, c() call to action, d() headline, e() icon, g() store.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public class NativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final String advertiser;
    private final String store;
    private final Image icon;

    /**
     * A public constructor with fixed fields here, while the real NativeAd is abstract and comes
     * only from a load.
     */
    public NativeAd(String headline, String body, String callToAction, String advertiser, String store, Image icon) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
        this.store = store;
        this.icon = icon;
    }

    public String a() {
        return advertiser;
    }

    public String b() {
        return body;
    }

    public String c() {
        return callToAction;
    }

    public String d() {
        return headline;
    }

    public Image e() {
        return icon;
    }

    public String g() {
        return store;
    }

    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable a() {
            return drawable;
        }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
