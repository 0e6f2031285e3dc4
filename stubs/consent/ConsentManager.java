// Stand-in for a consent service (UMP-like): no form is ever required.
package consent;

import android.app.Activity;

public final class ConsentManager {
    private ConsentManager() {
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(ConsentFormError error);
    }

    public static ConsentInfo getConsentInformation(Activity activity) {
        return new ConsentInfo(activity.getApplicationContext());
    }

    public static void showConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
