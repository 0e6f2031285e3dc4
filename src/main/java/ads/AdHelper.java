/*
 * Loads and shows Google Mobile Ads for activities, keeping loaded ads in static fields that every
 * caller shares. Each interstitial preload starts an asynchronous load whose callback stores the
 * ad, and the matching display method shows that ad once and then clears the field, so a preload
 * has to complete before each display. Banners go through loadBannerAd, which on failure can fall
 * back to loadNativeBanner, and that in turn falls back to a banner that hides its container.
 * preloadCachedBanner prepares a banner that showWidgetConfigureDialog later places inside its
 * dialog. populateNativeAdView binds a NativeAd to the views of an inflated layout.
 */
package ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.solvarix.healthwatcher.R;

public abstract class AdHelper {
    // Interstitial ad instance
    private static InterstitialAd interstitialAd;
    /**
     * Each interstitial field holds at most one ad. Its load callback sets it, and it is cleared
     * when the ad is shown or when a load fails.
     */
    private static InterstitialAd secondInterstitialAd;
    private static InterstitialAd interstitialResultAd;
    private static AdLoader nativeAdLoader;
    /**
     * Container inflated by preloadCachedBanner and assigned only when its banner's k() override
     * runs, so it stays null until then and showCachedBanner does nothing.
     */
    private static RelativeLayout cachedBanner;
    /**
     * Raw list filled by loadNativeAds without duplicate objects. getNativeAd reads its first
     * element.
     */
    private static List nativeAds = new ArrayList<>();
    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Starts an asynchronous load. The callbacks below later overwrite interstitialAd with the
     * loaded ad, or with null on failure.
     */
    public static InterstitialAd loadInterstitialAd(final Context context, final String interstitialAdId) {
        AdRequest adRequest = new AdRequest.Builder().g();
        InterstitialAd.load
                (context, interstitialAdId, adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                Log.i("GOOGLEADS",loadAdError.c());
                                interstitialAd = null;
                            }
                            @Override
                            public void onAdLoaded(InterstitialAd iad) {
                                interstitialAd = iad;
                                Log.d("GOOGLEADS", " InterstitialAd:onAdLoaded");
                            }
                        });
        return interstitialAd;
    }

    /**
     * Uses the interstitial unit id from string resource J0. displayInterstitialAd shows the
     * stored ad.
     */
    public static void preloadInterstitialAd(Activity activity) {
        interstitialAd = loadInterstitialAd(activity, activity.getString(R.string.J0));
    }
    public static void loadNativeAds(Context context, final AdsCallback callback) {
        // Clearing first drops ads kept from an earlier call, so getNativeAd returns null until
        // this load adds one.
        nativeAds.clear();
        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(context,context.getString(R.string.Y0));
        nativeAdLoader = adLoaderBuilder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd ad) {
                    // The contains check keeps the same NativeAd object from being added twice if
                    // the listener receives it again.
                    if (!nativeAds.contains(ad)) {
                        nativeAds.add(ad);
                    }
                    if (nativeAdLoader != null) {
                        nativeAdLoader.a();
                    }
                }


            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.e("GOOGLEADS", "The previous native ad failed to load. Attempting to load another.");
                    if (nativeAdLoader != null) {
                        nativeAdLoader.a();
                    }
                }
            }).a();

        nativeAdLoader.loadAds(new AdRequest.Builder().g(), 1);
    }

    /**
     * Loads one native ad from unit X0 and renders it into adContainer through showNativeAd,
     * replacing what the container held.
     */
    public static void loadNativeBanner(final Activity activity, final ViewGroup adContainer) {
        // Use the builder pattern to create the ad



        AdLoader adLoader = new AdLoader.Builder(activity, activity.getResources().getString(R.string.X0))


                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        showNativeAd(adContainer, activity, nativeAd);
                    }

                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e("GOOGLEADS", "The previous native ad failed to load. Attempting to load another.");
                        // The fallback banner is requested with inLine false. If it also fails,
                        // its listener hides the container instead of calling back here, so the
                        // chain banner, native, banner ends after one round.
                        loadBannerAd(adContainer, false, activity);
                    }
                })
                .a();
        adLoader.loadAd((new AdRequest.Builder().g()));
    }


    private static InterstitialAd loadInterstitialResultAd(final Context context, final String interstitialAdId) {
        AdRequest adRequest = new AdRequest.Builder().g();
        // Interstitial

        InterstitialAd.load
                (context, interstitialAdId, adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // Code to be executed when an ad request fails.
                                Log.i("GOOGLEADS", loadAdError.c());
                                interstitialResultAd = null;
                            }

                            @Override
                            public void onAdLoaded(InterstitialAd iad) {
                                interstitialResultAd = iad;
                                Log.d("GOOGLEADS", " InterstitialAd:onAdLoaded");
                            }
                        });
        return interstitialResultAd;
    }

    /**
     * The result interstitial uses unit K0 and is shown by displayInterstitialResultAd.
     */
    public static void preloadInterstitialResultAd(Activity activity) {
        interstitialResultAd = loadInterstitialResultAd(activity, activity.getString(R.string.K0));
    }

    /**
     * The view must contain a NativeAdView with id A whose children y, x and z are a TextView, a
     * Button and an ImageView, and whose child w is a TextView; otherwise the lookups or casts
     * below fail.
     */
    public static void populateNativeAdView(View view, NativeAd nativeAd) {
        NativeAdView adView = view.findViewById(R.id.A);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.y));
        adView.setCallToActionView(adView.findViewById(R.id.x));
        adView.setIconView(adView.findViewById(R.id.z));


        ((TextView) adView.getHeadlineView()).setText(nativeAd.d());
        ((Button) adView.getCallToActionView()).setText(nativeAd.c());

        // These assets aren't guaranteed to be in every native ad, so it's important to
        // check before trying to display them.
        NativeAd.Image icon = nativeAd.e();

        // When e() returns null, the icon is hidden with GONE, so it takes no space in the layout.
        if (icon == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.a());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // The single view w is registered as the store, body or advertiser view depending on which
        // text exists: g() is checked first, then b(), then a(). Only one of them fills it.
        String storeText = nativeAd.g();
        if (storeText == null) {
            if (nativeAd.b() != null) {
                adView.setBodyView(adView.findViewById(R.id.w));
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.b());
                // One line per 30 characters, clamped to 1 or 2. For example, 10 characters gives
                // 0, so 1 line; 45 gives 1 line; 75 gives 2; 200 gives 6, capped to 2.
                int row = nativeAd.b().length() / 30;
                if (row > 1){
                    row = Math.min(2,row);
                } else row = 1;

                ((TextView) adView.getBodyView()).setLines(Math.min(2,row));

            } else {
                adView.setAdvertiserView(adView.findViewById(R.id.w));
                if (nativeAd.a() == null) {
                    // INVISIBLE keeps the view's space in the layout, unlike the GONE used for the
                    // icon.
                    adView.getAdvertiserView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) adView.getAdvertiserView()).setText(nativeAd.a());
                    adView.getAdvertiserView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getAdvertiserView()).setLines(1);

                }
            }
        } else {
            // Store
            adView.setStoreView(adView.findViewById(R.id.w));
            ((TextView) adView.getStoreView()).setText(nativeAd.g());
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setLines(1);
        }


        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }



    /**
     * Moves the preloaded banner into adContainer. Nothing happens while either the container or
     * the banner is null.
     */
    private static void showCachedBanner(ViewGroup adContainer) {
       if (adContainer != null && cachedBanner != null) {

            adContainer.removeAllViews();
            // A view may have only one parent, and addView throws IllegalStateException otherwise.
            // The banner is therefore detached by clearing its previous parent, which also removes
            // that parent's other children.
            if (cachedBanner.getParent() != null)
                ((ViewGroup)cachedBanner.getParent()).removeAllViews();
            adContainer.addView(cachedBanner);
            // WRAP_CONTENT lets the container take the banner's height, and requestLayout applies
            // the changed params.
            adContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            adContainer.requestLayout();
        }
    }

    public static void showWidgetConfigureDialog(final Activity activity) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.b);
        final View dialogView = activity.getLayoutInflater().inflate(R.layout.s, null);

        builder.setTitle(activity.getResources().getString(R.string.k));
        builder.setMessage(R.string.H);

        LinearLayout adContainer = dialogView.findViewById(R.id.I);
        showCachedBanner(adContainer);


        builder.setView(dialogView);
        // With setCancelable(false), back presses and outside touches don't dismiss the dialog.
        // The positive button finishes the activity, and the negative one removes the banner and
        // cancels the dialog.
        builder.setCancelable(false).setPositiveButton(R.string.g1, (dialog, id) -> onPositiveClick(activity, dialog, id))
                .setNegativeButton(R.string.B, (dialog, id) -> onNegativeClick(dialogView, dialog, id));
        final AlertDialog alert = builder.create();
        alert.show();
        // Remember that the widget configuration dialog has been shown
        activity.getSharedPreferences("pedometer_widget", Context.MODE_PRIVATE).edit().putBoolean("widget_configure", true).apply();
    }

    /**
     * Shows the ad once and clears the field, so later calls return false until
     * preloadSecondInterstitialAd loads another. It also returns false when activity is null.
     */
    public static boolean displaySecondInterstitialAd(Activity activity) {
        if (secondInterstitialAd!= null && activity != null){

            secondInterstitialAd.show(activity);
            secondInterstitialAd = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same show-once contract as displaySecondInterstitialAd, with a log line for each outcome.
     */
    public static boolean displayInterstitialAd(Activity activity) {
        if (interstitialAd != null && activity != null){
            interstitialAd.show(activity);
            interstitialAd = null;
            Log.i("GOOGLEADS","displayGoogleInterstitialAd:true");
            return true;
        } else {
            Log.i("GOOGLEADS","displayGoogleInterstitialAd:false");
            return false;
        }
    }

    public static boolean displayInterstitialResultAd(Activity activity) {
        if (interstitialResultAd != null && activity != null){
            interstitialResultAd.show(activity);
            interstitialResultAd = null;
            Log.i("GOOGLEADS","displayGoogleInterstitialResultAd:true");
            return true;
        } else {
            Log.i("GOOGLEADS","displayGoogleInterstitialResultAd:false");
            return false;
        }
    }

    /**
     * Converts the display width from pixels to dp for AdSize.a. For example, 1080 pixels at
     * density 2.625 gives 411.43, which the int cast truncates to 411.
     */
    private static AdSize getAdSize(Activity activity) {
        // Determine the screen width
        android.view.Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Determine the ad width in dp
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.a(activity, adWidth);
    }

    /**
     * Reads without removing, so repeated calls return the same ad until loadNativeAds clears the
     * list.
     */
    public static NativeAd getNativeAd() {
        if (!nativeAds.isEmpty()){
            return (NativeAd)nativeAds.get(0);
        } else return null;
    }

    /**
     * Both this and hasInterstitialAd report whether displayInterstitialAd has an ad to show.
     */
    public static boolean isInterstitialAdLoaded() {
        return (interstitialAd != null);
    }

    public static boolean hasInterstitialAd() {
            return (interstitialAd != null);
    }

    private static void onPositiveClick(Activity activity, DialogInterface dialog, int id) {
        activity.finish();
    }
    private static void onNegativeClick(View dialogView, DialogInterface dialog, int id) {
        // Clearing the dialog's container before cancelling leaves cachedBanner with no parent.
        LinearLayout adContainer = dialogView.findViewById(R.id.I);
        adContainer.removeAllViews();
        dialog.cancel();
    }

    /**
     * Replaces the container's contents with a freshly inflated layout p bound to nativeAd and
     * makes the container visible. A null container is ignored.
     */
    private static void showNativeAd(ViewGroup adContainer, Activity activity, NativeAd nativeAd) {
        if (adContainer != null) {
            adContainer.removeAllViews();
            LayoutInflater factory = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflate a layout and add it to the parent ViewGroup.
            View adView = factory.inflate(R.layout.p, null);
            populateNativeAdView(adView, nativeAd);
            adContainer.addView(adView);
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a banner for unit n, sized by getAdSize. The banner is inserted into adContainer only
     * in the k() override, so the container keeps its earlier content until then. adContainer must
     * be non-null because its context is read first.
     */
    public static void loadBannerAd(final ViewGroup adContainer, final boolean inLine, final Activity activity) {

        LayoutInflater factory = (LayoutInflater) adContainer.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Returns before creating the AdView if the context provides no inflater service.
        if (factory == null) return;
        final AdView ad = new AdView(activity);

        ad.setAdSize(getAdSize(activity));
        ad.setAdUnitId(activity.getString(R.string.n));
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.i("GOOGLEADS","failed");
                super.onAdFailedToLoad(adError);
                // With inLine true, a failure tries a native ad in the same container; otherwise
                // the container is hidden with GONE.
                if (inLine){
                    loadNativeBanner(activity, adContainer);
                } else {
                    adContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void k() {
                Log.i("GOOGLEADS","ad loaded");
                super.k();
                // The container's existing layout params are edited in place, so the container
                // must already have params. It becomes full width and as tall as its content, with
                // the ad centered.
                adContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                adContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                param.gravity = Gravity.CENTER;
                ad.setLayoutParams(param);
                adContainer.removeAllViews();
                adContainer.addView(ad);
                adContainer.requestLayout();
                adContainer.setVisibility(View.VISIBLE);
            }
        });

        AdRequest adRequest = new AdRequest.Builder().g();
        ad.loadAd(adRequest);

    }


    /**
     * Inflates layout r without attaching it to any parent and loads its AdView v. The container
     * becomes cachedBanner only when k() runs, so a failed load leaves any earlier cachedBanner in
     * place.
     */
    public static void preloadCachedBanner(final Activity activity) {

        LayoutInflater factory = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (factory == null) return;
        final RelativeLayout container = (RelativeLayout) factory.inflate(R.layout.r, null);
        final AdView ad = container.findViewById(R.id.v);
        // A size already set on the AdView in layout r is kept; AdSize.m is used only when none is
        // set.
        if (ad.getAdSize() == null)
            ad.setAdSize(AdSize.m);


        ad.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.i("GOOGLEADS","failed:" + adError.c());
                super.onAdFailedToLoad(adError);
            }

            @Override
            public void k() {
                Log.i("GOOGLEADS","ad loaded");
                super.k();
                cachedBanner = container;
            }
        });

        AdRequest adRequest = new AdRequest.Builder().g();
        ad.loadAd(adRequest);

    }


    private static InterstitialAd loadSecondInterstitialAd(final Context context, final String interstitialAdId) {
        AdRequest adRequest = new AdRequest.Builder().g();
        InterstitialAd.load
                (context, interstitialAdId, adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                Log.i("GOOGLEADS",loadAdError.c());
                                secondInterstitialAd = null;
                            }
                            @Override
                            public void onAdLoaded(InterstitialAd iad) {
                                secondInterstitialAd = iad;
                                Log.d("GOOGLEADS", " InterstitialAd:onAdLoaded");
                            }
                        });
        return secondInterstitialAd;
    }

    /**
     * The second interstitial uses unit a0 and is shown by displaySecondInterstitialAd.
     */
    public static void preloadSecondInterstitialAd(Activity activity) {
        secondInterstitialAd = loadSecondInterstitialAd(activity, activity.getString(R.string.a0));
    }

}
