// Stand-in for Google Mobile Ads' MobileAds: no network; loads fail with no fill unless a test turns fill on.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.function.Consumer;

public final class MobileAds {
    private static volatile boolean fill;
    private static volatile boolean flagB;

    private MobileAds() {
    }

    /**
     * Only posts completion with an empty status, while the real SDK also starts its adapters and
     * reports their states.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    public static void b(boolean value) {
        flagB = value;
    }

    // Test hook: no app code calls it; with fill on, every later load succeeds with a plain ad.
    public static void setFillForTests(boolean on) {
        fill = on;
    }

    public static boolean isFillOn() {
        return fill;
    }

    // Answers a load on the main looper: onFill when fill is on, else onFail with a no-fill error.
    public static void answerLoad(Runnable onFill, Consumer<LoadAdError> onFail) {
        final boolean filled = fill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (filled) {
                onFill.run();
            } else {
                onFail.accept(new LoadAdError("No fill."));
            }
        });
    }
}
