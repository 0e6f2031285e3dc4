// Stand-in for a consent service's consent information: an update always succeeds and is remembered.
package consent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInfo {
    private static final String KEY = "can_request_ads";
    private final Context context;

    ConsentInfo(Context context) {
        this.context = context;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(ConsentFormError error);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            prefs().edit().putBoolean(KEY, true).apply();
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public boolean canRequestAds() {
        return prefs().getBoolean(KEY, false);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }
}
