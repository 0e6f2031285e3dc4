// Stand-in for Google Mobile Ads' RewardedAd: the plain ad a filled rewarded load hands over.
package com.google.android.gms.ads.rewarded;

/**
 * Empty here, while the real RewardedAd is abstract and can be shown.
 */
public class RewardedAd {
}
