/*
 * Gathers the app's UI helpers: rate, info, options and app-settings dialogs, widget pinning,
 * heart-rate banding and calendar range arithmetic. The rate flow runs showRateIfDue, then
 * showRateDialog, whose buttons either mark the app rated and open a store page or store the
 * "later" time through HeartRateSettings. The flash toggle reads and writes key "fln" in the
 * "hrm_prf" file, the same file HeartRateSettings uses. requestHeartRateWidget sets the
 * "widget_configure" flag in "pedometer_widget", and requestWidgetIfNotConfigured reads it.
 */
package app.heartrate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.solvarix.healthwatcher.util.HeartRateWidgetProvider;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.solvarix.healthwatcher.R;

public abstract class DialogUtils {
    /**
     * Built from the default locale once, when the class loads, so a later locale change in the
     * same process is not picked up.
     */
    public static NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());

    /**
     * The "later" button closes the dialog and stores the current time, which starts the ten-day
     * cooldown that showRateIfDue checks.
     */
    private static void onRateLater(Dialog dialog, HeartRateSettings settings, View v) {
        dialog.dismiss();
        settings.saveRateUsTime();
    }

    private static void cancelSheet(BottomSheetDialog mBottomSheetDialog, View v) {
        mBottomSheetDialog.cancel();
    }

    /**
     * Flips the stored flash preference and swaps the icon to match. A missing key counts as on,
     * so the first tap turns it off.
     */
    private static void toggleOption(Activity activity, ImageView flashToggle, View v) {
        boolean isChecked = PrefsHelper.getBooleanOrTrue(activity, "hrm_prf", "fln");
        if (isChecked) {
            PrefsHelper.putBoolean(activity, "hrm_prf", "fln", false);
            flashToggle.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.toggle_off, null));
        } else {
            PrefsHelper.putBoolean(activity, "hrm_prf", "fln", true);
            flashToggle.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.toggle_on, null));
        }
    }

    /**
     * Asks the user to open this app's system details page. The only button launches the intent
     * from createAppSettingsIntent.
     */
    public static void showAppSettingsPrompt(final Activity activity) {
        //goto App Settings
        new AlertDialog.Builder(activity)
                .setMessage(R.string.appSettingsMessage)
                .setPositiveButton(activity.getResources().getString(R.string.openSettings),
                        (dialog, whichButton) -> openAppSettings(activity, dialog, whichButton))
                .show();
    }

    /**
     * The installer is looked up before the dialog is built so the rate button knows which store
     * route to take. A null installer goes to the default branch in onRateClicked.
     */
    public static void showRateDialog(Activity activity) {
        try {
            String installer = getInstallerPackage(activity);
            HeartRateSettings settings = new HeartRateSettings(activity);
            Dialog dialog = new Dialog(activity);
            dialog.setContentView(R.layout.rate_dialog);
            // Full width plus the transparent window background below leaves only the layout's own
            // drawing visible.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView btnRate = dialog.findViewById(R.id.rateButton);
            // The lambda captures the dialog, settings and installer, so a tap uses the values
            // from when the dialog was built.
            btnRate.setOnClickListener(v -> onRateClicked(dialog, settings, installer, activity, v));

            View btnLater = dialog.findViewById(R.id.laterButton);
            btnLater.setOnClickListener(v -> onRateLater(dialog, settings, v));

            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e("TAG", "Failed to show rate us dialog", e);
        }
    }

    /**
     * Shows the plain bottom sheet. Back, a tap outside and the close button all dismiss it.
     */
    public static void showBottomSheet(Activity activity) {
        final View view = (ViewGroup) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bottom_sheet, null, false);
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(activity);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.setCanceledOnTouchOutside(true);
        mBottomSheetDialog.setDismissWithAnimation(true);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.show();

        view.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.cancel();
            }
        });
    }

    public static void showInfoSheet(Activity activity) {
        TextView titleText;
        TextView descriptionText;
        LinearLayout itemLayout;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = (ViewGroup) inflater.inflate(R.layout.info_sheet, null, false);

        ScrollView scrollView = view.findViewById(R.id.scrollView);
        // A ScrollView may hold only one direct child, so any content from the layout is removed
        // before the single info item is added.
        scrollView.removeAllViews();

        itemLayout = (LinearLayout) inflater.inflate(R.layout.info_item, null);
        titleText = itemLayout.findViewById(R.id.titleText);
        titleText.setText(R.string.infoTitle);

        descriptionText = itemLayout.findViewById(R.id.descriptionText);
        // String.format with no arguments still parses the text. A %% in the resource therefore
        // shows as %, and a lone specifier such as %s would throw.
        String finalText = String.format(activity.getString(R.string.infoText));
        descriptionText.setText(finalText);
        scrollView.addView(itemLayout);

        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(activity);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.setCanceledOnTouchOutside(true);
        mBottomSheetDialog.setDismissWithAnimation(true);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.show();

        view.findViewById(R.id.closeButton).setOnClickListener(v -> cancelSheet(mBottomSheetDialog, v));
    }

    /**
     * Same setup as showBottomSheet, using the options layout.
     */
    public static void showOptionsSheet(Activity activity) {
        final View view = (ViewGroup) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.options_sheet, null, false);
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(activity);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.setCanceledOnTouchOutside(true);
        mBottomSheetDialog.setDismissWithAnimation(true);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.show();

        view.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.cancel();
            }
        });
    }

    /**
     * Shows the current flash state, where a missing key counts as on, and installs the tap
     * handler that toggles it.
     */
    public static void bindToggleIcon(ImageView flashToggle, Activity activity) {
        boolean isChecked = PrefsHelper.getBooleanOrTrue(activity, "hrm_prf", "fln");

        if (isChecked) {
            flashToggle.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.toggle_on, null));
        } else {
            flashToggle.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.toggle_off, null));
        }
        flashToggle.setOnClickListener(v -> toggleOption(activity, flashToggle, v));
    }

    /**
     * Returns true only when the flag is unset and a pin request was actually made. Once
     * requestHeartRateWidget has stored the flag, this returns false without prompting.
     */
    public static boolean requestWidgetIfNotConfigured(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("pedometer_widget", Context.MODE_PRIVATE);
        boolean isWidgetConfigured = sp.getBoolean("widget_configure", false);
        if (!isWidgetConfigured) {
            return requestHeartRateWidget(activity);
        }
        return false;
    }

    /**
     * From API 26 this asks the launcher to pin the widget and returns at once. On older devices
     * it shows an explanatory dialog instead.
     */
    public static void showWidgetPrompt(Activity activity) {
        // For Android 8.0+ try requested Widget.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requestHeartRateWidget(activity);
            return;
        }

        // For Under 8.0, show widget dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.dialogTheme);
        builder.setTitle(activity.getResources().getString(R.string.widgetTitle));
        builder.setMessage(activity.getString(R.string.widgetMessage));

        // The dialog cannot be cancelled, so back does not close it. The positive button finishes
        // the calling activity, and the negative button only cancels the dialog.
        builder.setCancelable(false)
                .setPositiveButton(R.string.widgetPositiveButton, (dialog, which) -> finishActivity(activity, dialog, which))
                .setNegativeButton(R.string.widgetNegativeButton, (dialog, which) -> cancelDialog(dialog, which));
        final AlertDialog alert = builder.setCancelable(false).create();
        alert.show();
    }

    /**
     * Checks in order: the activity is alive, the app is not rated, ten days have passed since the
     * last "later", and more than minDaysSinceInstall days have passed since install. Returns true
     * only when the dialog was requested.
     */
    public static boolean showRateIfDue(Activity activity, int minDaysSinceInstall) {
        // Make sure activity is valid
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return false;

        HeartRateSettings settings = new HeartRateSettings(activity);

        // A stored rated flag stops every later prompt; setRated(true) is written in
        // onRateClicked.
        if (settings.hasRated()) return false;

        long lastShownTime = settings.getLastRateUsTime();
        if (lastShownTime != 0) {
            long millisSinceLastPrompt = System.currentTimeMillis() - lastShownTime;
            // 240 hours is 864,000,000 ms (ten days), which still fits in an int. A "later" tap
            // nine days ago returns false here.
            if (millisSinceLastPrompt < 240 * 60 * 60 * 1000) return false;
        }

        if (isDaysElapsed(settings, minDaysSinceInstall)) {
            showRateDialog(activity);
            return true;
        }
        return false;
    }

    // Helper to check days since install
    public static boolean isDaysElapsed(HeartRateSettings settings, int minDaysSinceInstall) {
        // Reading the install time also saves it the first time. On fresh preferences the elapsed
        // time is therefore about zero, so the check fails for any non-negative minimum.
        long installTime = settings.getInstallTime();
        long currentTime = System.currentTimeMillis();
        // The 1000L makes the final multiply long. For 3 days, 3*24*60*60 = 259,200, then ×1000 =
        // 259,200,000 ms. The comparison is strict, so reaching the threshold exactly does not
        // pass.
        return currentTime - installTime > minDaysSinceInstall * 24 * 60 * 60 * 1000L;
    }

    /**
     * Requests pinning the heart rate widget; returns true if the request was made.
     */
    public static boolean requestHeartRateWidget(Activity activity) {

        // Pin requests exist only from API 26; older devices fall through and return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
            final ComponentName myProvider = new ComponentName(activity, HeartRateWidgetProvider.class);

            if (appWidgetManager.isRequestPinAppWidgetSupported()) {
                appWidgetManager.requestPinAppWidget(myProvider, null, null);

                // The flag is set as soon as the request is issued, whether or not the user
                // accepts the pin, so requestWidgetIfNotConfigured will not ask again.
                SharedPreferences sp = activity.getSharedPreferences("pedometer_widget", Context.MODE_PRIVATE);
                final SharedPreferences.Editor sharedPreferenceEditor = sp.edit();
                sharedPreferenceEditor.putBoolean("widget_configure", true);
                sharedPreferenceEditor.apply();
                return true;
            } else {
                Log.d("BPM72", "createAppWidget: not supported.");
            }
        }
        return false;
    }

    public static int dpToPx(int dp) {
        // Uses the system display metrics, not a context's, and truncates. At density 2.75, 10 dp
        // gives 27.5 and returns 27.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Targets this app's details screen through a package: URI; used by openAppSettings.
     */
    public static Intent createAppSettingsIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        return intent;
    }

    public static LayerDrawable getBpmDrawable(int bpm, Context context) {
        // The normal band is 60–100 inclusive, below 60 is low and above 100 is high: 60 and 100
        // are normal, 59 is low, 101 is high. The cast requires each drawable resource to be a
        // layer list.
        if (bpm >= 60 && bpm <= 100) {
            return (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.bpm_normal);
        } else if (bpm < 60) {
            return (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.bpm_low);
        } else {
            return (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.bpm_high);
        }
    }

    /**
     * Uses the same bands as getBpmDrawable and returns the matching string resource.
     */
    public static String getBpmLabel(int bpm, Context context) {
        String label = "";
        if (bpm >= 60 && bpm <= 100) {
            label = context.getString(R.string.bpmNormal);
        } else if (bpm < 60) {
            label = context.getString(R.string.bpmLow);
        } else {
            label = context.getString(R.string.bpmHigh);
        }
        return label;
    }

    /**
     * Compares case-insensitively against package names held in string resources. A null or
     * unmatched installer gives an empty string. The self-named entry returns the installer
     * unchanged rather than a display name.
     */
    public static String mapStoreName(String installer, Activity activity) {
        String installerName = "";

        if (installer != null) {
            if (installer.equalsIgnoreCase(activity.getString(R.string.selfNamedStore)))
                installerName = installer;
            else if (installer.equalsIgnoreCase(activity.getString(R.string.firstStorePackage)))
                installerName = activity.getString(R.string.firstStoreName);
            else if (installer.equalsIgnoreCase(activity.getString(R.string.secondStorePackage)))
                installerName = activity.getString(R.string.secondStoreName);
            else if (installer.equalsIgnoreCase(activity.getString(R.string.thirdStorePackage)))
                installerName = activity.getString(R.string.thirdStoreName);
            else if (installer.equalsIgnoreCase(activity.getString(R.string.fourthStorePackage)))
                installerName = activity.getString(R.string.fourthStoreName);
        }

        return installerName;
    }

    public static int firstDayOfWeekOffset(int weeksAgo) {
        // Zero and negative week counts both give offset 0.
        if (weeksAgo <= 0) return 0;
        return weeksAgo * 7; // 0->0, 1->7, 2->14, 3->21,...
    }

    /**
     * Moves back whole months from now, then snaps to the 1st at 00:00:00.000 local time.
     * monthsAgo 0 gives midnight on the 1st of this month, and 1 gives the 1st of last month.
     */
    public static long monthStartMillis(int monthsAgo) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -monthsAgo);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Returns null when the package manager reports no installer or the lookup throws. Callers
     * compare it with a constant's equals, which accepts null.
     */
    private static String getInstallerPackage(Context ctx) {
        String installer = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            installer = pm.getInstallerPackageName(ctx.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installer; // may be null (sideloaded/ADB) or something unknown
    }

    public static long monthEndMillis(int monthsAgo) {
        Date today = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);

        // From 31 May, going back 1 month gives 30 April at 23:59:59.999.
        cal.add(Calendar.MONTH, -monthsAgo);                // go back n months
        // Calendar.add clamps the day when the target month is shorter, and the day is then set to
        // that month's maximum. The result is therefore the last millisecond of the month
        // monthsAgo back.
        cal.set(Calendar.DAY_OF_MONTH,
                cal.getActualMaximum(Calendar.DAY_OF_MONTH)); // last day of that month
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);

        return cal.getTimeInMillis();
    }

    /**
     * dayOffset: 0 = today, 1 = yesterday, 2 = two days ago, etc.
     */
    public static long dayEndMillis(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // Subtract days to go back
        if (dayOffset == 0) {
            // Adding zero leaves the date as today; a negative offset would move the date forward.
            calendar.add(Calendar.DATE, 0);
        } else {
            calendar.add(Calendar.DATE, -dayOffset);
        }

        // Set time to ~23:59:59.000
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        // Milliseconds are zeroed, so the final 999 ms of the day fall after this bound, unlike
        // monthEndMillis.
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    /**
     * Positive-button handler for the pre-API-26 widget dialog; it closes the calling activity.
     */
    private static void finishActivity(Activity activity, DialogInterface dialog, int which) {
        activity.finish();
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * AlertDialog closes itself after a button press, so this only launches the details screen.
     */
    private static void openAppSettings(Activity activity, DialogInterface dialog, int which) {
        activity.startActivity(createAppSettingsIntent(activity));
    }

    /**
     * Marks the app rated before launching anything, so the prompt does not return even if no
     * store screen opens. The installer picks the route. The Play Store package and every
     * unmatched installer try the web details page, then the market: scheme. The other listed
     * store package tries its own scheme first.
     */
    private static void onRateClicked(Dialog dialog, HeartRateSettings settings, String installer, Activity activity, View v) {
        dialog.dismiss();
        settings.setRated(true);

        if ("com.android.vending".equals(installer)) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            } catch (ActivityNotFoundException e) {
                // market: is used when no activity handles the https link.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("com.bbk.appstore".equals(installer)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("vivostore://details?id=" + activity.getPackageName()));
                // Restricting the intent to that store package makes a missing store raise
                // ActivityNotFoundException, which leads to the market: fallback.
                intent.setPackage("com.bbk.appstore");
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
                // NEW_TASK lets the market: page open as a separate task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e) {
                // Any other failure of the store launch opens the web details page instead.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                activity.startActivity(intent);
            }
        } else {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
