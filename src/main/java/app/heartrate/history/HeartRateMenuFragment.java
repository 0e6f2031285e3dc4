/*
 * Builds the start screen for heart-rate measuring. onCreateView fills an ad slot in the host
 * activity, adds a pulsing gauge and shows the first stored record when any exists. It also wires
 * the buttons: three camera measurements that differ only in their extras, and a manual entry that
 * opens the result screen. Each camera path checks the camera permission first and starts the
 * measuring activity only when it is already granted. onResume refreshes the flash icon from a
 * stored preference, using the root view kept by onCreateView.
 */
package app.heartrate.history;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ads.AdHelper;
import androidx.core.app.ActivityCompat;
import app.heartrate.DialogUtils;
import app.heartrate.PrefsHelper;
import com.solvarix.healthwatcher.activity.HeartRateMeasureActivity;
import com.solvarix.healthwatcher.activity.HeartRateResultActivity;
import database.DatabaseHelper;
import com.solvarix.healthwatcher.R;
import gauge.HeartRateGaugeView;
import java.util.List;
import model.MeasurementRecord;

public class HeartRateMenuFragment extends Fragment {
    /**
     * Static, so the count is shared by every instance and kept for the life of the process. It
     * rises once per onCreateView that finds the ad container, in both ad branches.
     */
    private static int launchCount = 0;
    /**
     * Kept so onResume, which runs after onCreateView, can reach the flash toggle.
     */
    private View rootView;

    public static Fragment newInstance() {
        return new HeartRateMenuFragment();
    }

    /**
     * When the camera permission is missing, this only requests it, with code 101 where the other
     * two buttons use 102 and 103, so the result delivered to the activity tells the buttons
     * apart. No measurement starts in that call.
     */
    private void startQuickMeasure(View view) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.CAMERA")
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{"android.permission.CAMERA"},
                    101);
        } else {
            Intent measureIntent = new Intent(view.getContext(), HeartRateMeasureActivity.class);
            // The measuring activity runs in a new task and is kept out of the recent-apps list.
            measureIntent
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            Bundle bundle = new Bundle();
            // The three camera buttons differ only in these extras: quick sends 0 and 18, standard
            // sends 0 and 24, and accurate sends 2 and 60.
            bundle.putInt("accurate", 0);
            bundle.putInt("accurate_time", 18);
            measureIntent.putExtras(bundle);
            startActivity(measureIntent);
        }
    }

    private void startStandardMeasure(View view) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.CAMERA")
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{"android.permission.CAMERA"},
                    102);
        } else {
            Intent measureIntent = new Intent(view.getContext(), HeartRateMeasureActivity.class);
            measureIntent
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            Bundle bundle = new Bundle();
            bundle.putInt("accurate", 0);
            bundle.putInt("accurate_time", 24);
            measureIntent.putExtras(bundle);
            startActivity(measureIntent);
        }
    }

    /**
     * Needs no camera permission; it starts the result screen from the host activity with manual
     * set to true.
     */
    private void showManualResult(View v) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("manual", true);
        Intent resultIntent = new Intent(getActivity(), HeartRateResultActivity.class);
        resultIntent.putExtras(bundle);
        getActivity().startActivity(resultIntent);
    }

    private void startAccurateMeasure(View view) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.CAMERA")
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{"android.permission.CAMERA"},
                    103);
        } else {
            Intent intent = new Intent(view.getContext(), HeartRateMeasureActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            Bundle bundle = new Bundle();
            bundle.putInt("accurate", 2);
            bundle.putInt("accurate_time", 60);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Clears the group first, so calling again replaces the gauge rather than adding a second one.
     * The gauge is a square of the gauge_size dimension and pulses at the 40 bpm rate until the
     * caller sets another. It is returned so the caller can change the rate and attach a click
     * listener.
     */
    public HeartRateGaugeView addHeartRateGauge(ViewGroup group) {
        group.removeAllViews();
        int devicePhysicalWidth = (int) getResources().getDimension(R.dimen.gauge_size);
        int devicePhysicalHeight = (int) getResources().getDimension(R.dimen.gauge_size);

        HeartRateGaugeView gaugeView = new HeartRateGaugeView(group.getContext(), 2);
        gaugeView.setLayoutParams(new LinearLayout.LayoutParams(devicePhysicalWidth, devicePhysicalHeight));
        gaugeView.setDurationBasedOnBPM(40);
        group.addView(gaugeView);
        gaugeView.startPulse();
        return gaugeView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_heart_rate_menu, null);
        this.rootView = rootView;
        // Ad setup is wrapped so any exception there is only printed and the rest of the screen
        // still builds.
        try {
            // The container is looked up in the activity's views, not in this fragment's layout;
            // when it is absent, no ad is shown and the count stays as it is.
            LinearLayout nativeAdContainer = getActivity().findViewById(R.id.ad_container);
        // The preloaded native ad is used only for the first two visits.
        if (nativeAdContainer != null) {
            // For example, with a preloaded ad the first two visits show it and the third loads a
            // banner; with none preloaded, every visit loads a banner.
            if (AdHelper.getNativeAd() != null && launchCount < 2) {
                launchCount += 1;
                View adView = inflater.inflate(R.layout.native_ad, null);
                AdHelper.populateNativeAdView(adView, AdHelper.getNativeAd());
                // Cleared first so an ad from an earlier visit is replaced, not stacked.
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(adView);
                nativeAdContainer.setVisibility(View.VISIBLE);
            } else {
                launchCount += 1;
                AdHelper.loadNativeBanner(getActivity(), nativeAdContainer);
            }
        }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
        // The first record in this list is the one shown as the last result.
        List<MeasurementRecord> records = databaseHelper.getAllRecords();
        ViewGroup gaugeContainer = rootView.findViewById(R.id.gauge_container);
        HeartRateGaugeView view = addHeartRateGauge(gaugeContainer);

        if (!records.isEmpty()) {
            int bpm = records.get(0).getBpm();
            ((TextView) rootView.findViewById(R.id.bpm_text)).setText(DialogUtils.numberFormat.format(bpm));
            ((TextView) rootView.findViewById(R.id.time_text)).setText(String.valueOf(records.get(0).getDateTime()));
            ((TextView) rootView.findViewById(R.id.bpm_label)).setText(DialogUtils.getBpmLabel(bpm, getActivity()));
            ((TextView) rootView.findViewById(R.id.note_text))
                    .setText(Html.fromHtml(getString(R.string.note_format, DialogUtils.mapStoreName(records.get(0).getNote(), getActivity()))));

            // A trend without an entry in the label map leaves the label with no trailing icon;
            // the level lookup below works the same way.
            Integer trendResId = (Integer) HistoryFragment.buildLabelMap(getActivity()).get(records.get(0).getTrend());
            if (trendResId != null) {
                ((TextView) rootView.findViewById(R.id.trend_label))
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                                androidx.core.content.ContextCompat.getDrawable(getActivity(), trendResId), null);
            }

            Integer levelResId = (Integer) HistoryFragment.buildLabelMap(getActivity()).get(records.get(0).getLevel());
            if (levelResId != null) {
                ((TextView) rootView.findViewById(R.id.level_label))
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                                androidx.core.content.ContextCompat.getDrawable(getActivity(), levelResId), null);
            }

            ((TextView) rootView.findViewById(R.id.bpm_label))
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            DialogUtils.getBpmDrawable(bpm, getActivity()), null, null, null);

            rootView.findViewById(R.id.last_result).setVisibility(View.VISIBLE);
            // The card's delete button is hidden, so nothing can be deleted from this screen.
            rootView.findViewById(R.id.last_result).findViewById(R.id.delete_button)
                    .setVisibility(View.GONE);
            // The gauge pulses at the first record's rate; with no records it keeps the 40 set in
            // addHeartRateGauge.
            view.setDurationBasedOnBPM(records.get(0).getBpm());
        } else {
            rootView.findViewById(R.id.last_result).setVisibility(View.GONE);
        }

        LinearLayout quickMeasureBtn = rootView.findViewById(R.id.quick_measure);
        quickMeasureBtn.setOnClickListener(this::startQuickMeasure);
        // Tapping the gauge itself starts the standard measurement.
        view.setOnClickListener(this::startStandardMeasure);

        LinearLayout accurateMeasureBtn = rootView.findViewById(R.id.accurate_measure);
        accurateMeasureBtn.setOnClickListener(this::startAccurateMeasure);

        LinearLayout manualResultBtn = rootView.findViewById(R.id.manual_result);
        manualResultBtn.setOnClickListener(this::showManualResult);

        ImageView flashToggle = rootView.findViewById(R.id.flash_toggle);
        DialogUtils.bindToggleIcon(flashToggle, getActivity());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a flash setting changed in another screen shows here on return;
        // the fln flag in hrm_prf picks the on or off icon.
        if (PrefsHelper.getBooleanOrTrue(getActivity(), "hrm_prf", "fln")) {
            ((ImageView) rootView.findViewById(R.id.flash_toggle))
                    .setImageDrawable(
                            androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.ic_flash_on,
                                    null));
        } else {
            ((ImageView) rootView.findViewById(R.id.flash_toggle))
                    .setImageDrawable(
                            androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.ic_flash_off,
                                    null));
        }
    }
}
