package ads;

/**
 * The callback type AdHelper.loadNativeAds takes; nothing is called on it.
 */
public interface AdsCallback {
}
