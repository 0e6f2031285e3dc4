/*
 * Hosts a screen with a bottom navigation bar that swaps fragments into one container, and also
 * handles CSV export, ad setup behind a consent check, and permission results. onCreate wires the
 * navigation listeners, starts ad loading and the consent flow, and shows the heart-rate menu
 * fragment. onNewIntent lets other components jump to a tab through the "frag" extra. navigateTo
 * is the one place where tab ids map to fragments, and it serves taps, reselects and intents
 * alike. Export goes through exportData, which runs exportCsv only when checkStoragePermission
 * returns true, and exportCsv ends by handing the file to shareFile.
 */
package com.solvarix.healthwatcher;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import analytics.AnalyticsTracker;

import com.solvarix.healthwatcher.activity.HeartRateMeasureActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;


import consent.ConsentFormError;
import consent.ConsentInfo;
import consent.ConsentManager;
import consent.ConsentRequestParameters;

import ads.AdHelper;

import database.DatabaseHelper;

import app.heartrate.CsvWriter;
import app.heartrate.DateUtils;
import app.heartrate.DialogUtils;
import app.heartrate.HeartRateSettings;
import app.heartrate.PrefsHelper;

import app.heartrate.feature.FeatureFragment;

import app.heartrate.history.HeartRateMenuFragment;
import app.heartrate.history.HistoryFragment;
import app.heartrate.history.SettingsFragment;

public class HeartMainActivity extends Activity {
    /**
     * Log tag shared by the static ad and consent callbacks and by setupConsent.
     */
    private static String TAG = "heartlog";
    private BottomNavigationView bottomNavigationView;
    /**
     * Kept in a field so the success callback of the consent update works on the same object that
     * setupConsent requested.
     */
    private ConsentInfo consentInformation;

    /**
     * Writes every row of the bpm table to a timestamped CSV and then opens a share intent for it.
     * Only IOException is caught, and it is reported with a toast. The cursor, database and writer
     * are closed in finally, in that order, whatever happens. When the query returns no rows, the
     * file holds just the header.
     */
    private void exportCsv(String fileNamePrefix, DatabaseHelper dbHelper)
    {
        File downloadsDir = null;
        Cursor c = null;
        SQLiteDatabase db = null;
        CsvWriter writer = null;
        try {
            // From Android 10 the file goes to the app-specific external directory, which needs no
            // storage permission. Older versions write to the public Downloads folder, which
            // matches the version split in checkStoragePermission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                downloadsDir = this.getExternalFilesDir(null);
            } else {
                downloadsDir =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            }
            if(!downloadsDir.exists()) {
                downloadsDir.mkdirs();
            }

             final String datePattern = "_dd-MM-yyyy_HH_mm";
             // Spaces in fileNamePrefix become underscores, and the underscores in the pattern are literal.
             // So "My Data" gives "My_Data_dd-MM-yyyy_HH_mm.csv" with the current day and time
             // filled in.
             final String csv_filename = fileNamePrefix.replaceAll(" ","_") + new SimpleDateFormat(datePattern, Locale.getDefault()).format(new Date()) +".csv";

             final File exportFile = new File(downloadsDir ,csv_filename );

             db = dbHelper.getReadableDatabase();

            writer = new CsvWriter(exportFile);
            // Header names.
            final String[] headerValues = new String[]{
                    "id", //0
                    "mood", //1
                    "status", //2
                    "bpm", //3
                    "label", //4
                    "date_time" //5
            };

            // Query DB to retrieve data.

            final String[] columns = { "id",//0
                    "mood", //1
                    "status", //2
                    "bpm",//3
                    "label",//4
                    "cat"};//5
            // write header.
            writer.writeRow(headerValues);

            // Sorted on cat in descending order, the column that is later formatted as a date, so
            // larger cat values are written first.
            final String orderBy = "cat DESC";

            // The query columns line up with headerValues by index, so the CSV column date_time
            // receives the formatted cat value.
            c = db.query("bpm", columns, null, null, null, null, orderBy);
            // move to first
            if (c.moveToFirst()) {
                // loop each row in Cursor.
                do {
                    // Sized from the cursor, which returns the six requested columns, so index i
                    // matches columns[i] below.
                    String[] columnRecords = new String[c.getColumnCount()];
                    // Loop Cursor columns.
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        String columnValue = c.getString(i);
                        if (columnValue != null) {
                            // strip commas so csv readers do not take them as the delimiter.
                            columnValue = columnValue.replace(",", "");}
                        // Only the cat column is converted: its text is parsed as a long and
                        // passed to DateUtils.formatDate. A null or non-numeric value makes
                        // parseLong throw, the stack trace is printed, and the unconverted text
                        // (or null) is written instead.
                        if(columns[i].equalsIgnoreCase("cat")){
                            try{
                                columnValue = DateUtils.formatDate(Long.parseLong(columnValue));
                            }catch (Exception e){
                               e.printStackTrace();
                           }
                        }
                        columnRecords[i] = columnValue;

                    }
                    writer.writeRow(columnRecords);
                }
                while (c.moveToNext());
            }

            // Reached only when every row was written without an IOException.
            shareFile(this,exportFile);

        } catch(IOException e) {
            Toast.makeText(this,getString(R.string.exportFailed),Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }

            if (db != null) {
                db.close();
            }

            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Returns true at once on Android 10 and later, because export then writes to the app-specific
     * directory. On older versions, a missing WRITE_EXTERNAL_STORAGE grant starts the request and
     * returns false, so exportData skips the export and the user has to start it again.
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        } else {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8237);
                return false;
            }
            return true;
        }
    }

    /**
     * Static so other activities can call it. getAndSet returns the earlier flag value, so only a
     * call that finds the flag false runs the SDK initialization, and later calls do nothing.
     */
    public static void initAds(Activity activity){
        // Initialize the Mobile Ads SDK.
        if (!AdHelper.initialized.getAndSet(true)) {
            MobileAds.initialize(activity, initializationStatus -> onAdsInitialized(initializationStatus));
            MobileAds.b(true);
        }

    }

    /**
     * Only logs; nothing else waits on this callback.
     */
    private static void onAdsInitialized(InitializationStatus initializationStatus) {
        Log.i(TAG, "MobileAds: init ok");
    }

    /**
     * Runs after the consent form has been shown or skipped. On error it returns without storing
     * anything. Otherwise it saves canRequestAds through PrefsHelper under the strings hrm_prf and
     * eu, and initializes ads when they are allowed.
     */
    private void onConsentUpdated(ConsentInfo consentInfo, ConsentFormError consentError) {
        if (consentError != null) {
            // Consent form error.
            return;
        }
        PrefsHelper.putBoolean(this,"hrm_prf","eu",consentInfo.canRequestAds());

        if (consentInfo.canRequestAds()) {
            // Consent has been gathered.
            initAds(this);

        }
    }
    /**
     * Success path of the consent update: ConsentManager shows the form only if one is required,
     * then reports back to onConsentUpdated with this same consent info.
     */
    private void requestConsentForm(ConsentInfo consentInfo) {
        ConsentManager.showConsentFormIfRequired(this, (consentError) -> onConsentUpdated(consentInfo, consentError));
    }

    /**
     * Failure path of the consent update; it only logs the error code and message.
     */
    private static void logConsentError(ConsentFormError err) {
        Log.w(TAG, String.format("%s: %s", err.getErrorCode(), err.getMessage()));
    }

    /**
     * The bar uses the returned value to decide whether to mark the item selected, and ids unknown
     * to navigateTo return false.
     */
    private boolean onNavItemSelected(final MenuItem item) {
        return navigateTo(item.getItemId());
    }

    /**
     * Reselecting the current tab rebuilds its fragment, because navigateTo replaces the container
     * for every known id.
     */
    private void onNavItemReselected(final MenuItem item) {
        navigateTo(item.getItemId());
    }

    /**
     * The consent update reports back through callbacks, while the check below runs right after
     * the request using the consent state known at that moment. If ads are allowed by then, they
     * start at once. A later onConsentUpdated may call initAds again, and the guard in initAds
     * turns that call into a no-op.
     */
    private void setupConsent(){
        // GDPR DATA PROTECTION START

        final ConsentRequestParameters params = new ConsentRequestParameters.ConsentRequestParametersBuilder()
                // Set tag for under age of consent.
                .setUnderAgeOfConsent(false)
                .build();

         consentInformation = ConsentManager.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(this, params,
                () -> requestConsentForm(consentInformation),
                (err) -> logConsentError(err));

        if(consentInformation.canRequestAds()) {
            // User can be shown ads.
            Log.d(TAG,"canRequestAds:::"+consentInformation.canRequestAds());
            // Make sure ads were are not already initialized.
            initAds(this);
        }

        // GDPR DATA PROTECTION ENDS
    }

    /**
     * Maps a tab id to a newly built fragment. The heart-rate tab also calls
     * DialogUtils.showRateIfDue with 2, and the feature tab shows an interstitial before
     * switching. Any other id changes nothing and returns false.
     */
    private boolean navigateTo(int menuId) {
        if (menuId == R.id.navHeartRate) {
            this.showFragment(HeartRateMenuFragment.newInstance());
            DialogUtils.showRateIfDue(this,2 );
            return true;
        } else if (menuId == R.id.navHistory) {
            this.showFragment(HistoryFragment.newInstance());
            return true;
        } else if (menuId == R.id.navFeature) {
            AdHelper.displayInterstitialAd(this);
            this.showFragment(FeatureFragment.newInstance());
            return true;
        }else if (menuId == R.id.navSettings) {
            this.showFragment(SettingsFragment.newInstance());
            return true;
        }
        return false;
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_main);
        // Keeps the display on while this activity is in front.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AnalyticsTracker.getInstance().setEnabled(Boolean.FALSE);

        HeartRateSettings heartRateSettings = new HeartRateSettings(this);
        // Marks first launch as done every time this activity is created.
        heartRateSettings.setFirstTimeLaunch(false);

        bottomNavigationView = findViewById(R.id.bottomNavigation);
        // setting width.
        final ViewGroup.LayoutParams viewGroupParams = bottomNavigationView.getLayoutParams();
        // Forces the bar to full width, overriding the width from the layout.
        viewGroupParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        bottomNavigationView.setLayoutParams(viewGroupParams);

        bottomNavigationView.setOnNavigationItemSelectedListener(item -> onNavItemSelected(item));
        bottomNavigationView.setOnNavigationItemReselectedListener(item -> onNavItemReselected(item));
        // On versions before Android 13 the second test is false, so no notification permission is
        // requested there.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1004);
        }

        //load ads
        AdHelper.displayInterstitialAd(this);
        AdHelper.loadInterstitialAd(this,getString(R.string.interstitialAdUnit));
        AdHelper.preloadSecondInterstitialAd(this);
        AdHelper.preloadCachedBanner(this);
        AdHelper.loadNativeAds(this, null);


        setupConsent();

        // Starts on the same fragment that navigateTo shows for navHeartRate.
        this.showFragment(HeartRateMenuFragment.newInstance());
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // A missing frag extra falls back to the heart-rate tab.
        final int targetMenuId = intent.getIntExtra("frag", R.id.navHeartRate);
        Log.d("HeartMainActivity", "intent::" + targetMenuId);
        this.navigateTo(targetMenuId);
        BottomNavigationView bottomNaviView = this.bottomNavigationView;
        if (bottomNaviView != null) {
            // The listeners are off while the item is selected, so navigateTo above runs once.
            bottomNaviView.setOnNavigationItemSelectedListener(null);
            bottomNaviView.setOnNavigationItemReselectedListener(null);
            bottomNaviView.setSelectedItemId(targetMenuId);
            bottomNaviView.setOnNavigationItemSelectedListener(item -> onNavItemSelected(item));
            bottomNaviView.setOnNavigationItemReselectedListener(item -> onNavItemReselected(item));
        }
        // The second interstitial is offered after every intent handled here.
        AdHelper.displaySecondInterstitialAd(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Codes 101 to 103 share one path that checks only the first grant result. When it is granted,
     * the measurement activity starts with accurate and accurate_time chosen by code: 101 gives 0
     * and 15, 102 gives 0 and 20, and 103 gives 2 and 65. A denial, or the empty result array of a
     * cancelled request, shows the settings prompt instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String [] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
            case 102:
            case 103: {
                // Check if the requested permission is granted or not
                boolean allPermissionsGranted = true;
                if(!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    allPermissionsGranted = false;
                }

                if (allPermissionsGranted){
                    final Intent intent=new Intent(this, HeartRateMeasureActivity.class);
                    // EXCLUDE_FROM_RECENTS keeps the measurement screen out of the recent apps
                    // list.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    final Bundle bundle = new Bundle();
                    if (requestCode == 101) {
                        bundle.putInt("accurate",0);
                        bundle.putInt("accurate_time",15);
                    } else if (requestCode == 102) {
                        bundle.putInt("accurate",0);
                        bundle.putInt("accurate_time",20);
                    } else {
                        bundle.putInt("accurate",2);
                        bundle.putInt("accurate_time",65);
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);

                } else {
                    // inform user that the permission was denied
                    DialogUtils.showAppSettingsPrompt(this);
                }
                break;
            }
        }
        // Code 1005 reacts only to an explicit denial; an empty result array does nothing here,
        // unlike the 101 to 103 path.
        if (requestCode == 1005)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED)
            {
                DialogUtils.showAppSettingsPrompt(this);
            }
        }
    }

    /**
     * Turns the file into a content URI through the FileProvider registered under this authority.
     * The authority has to match the provider declared for the app, and that provider's paths have
     * to cover the export folder. The read-grant flag lets the receiving app open the URI.
     */
    private static void shareFile(Activity activity,File shareFile ) {
        final String MY_AUTHORITY = "com.solvarix.health.monitor.heart.rate.pulse.check.provider";
        Uri shareUri = FileProvider.getUriForFile(activity, MY_AUTHORITY, shareFile);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/csv");
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A plain ACTION_SEND is started with no chooser, so the system picks how the target app
        // is chosen.
        activity.startActivity(shareIntent);
    }

    public void exportData(final String fileNamePrefix,DatabaseHelper dbHelper) {
        if(checkStoragePermission()) {
            exportCsv(fileNamePrefix,dbHelper);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check if Activity result is from pick widget
        if ((requestCode == 1762) && (resultCode == RESULT_OK)) {
            Toast.makeText(this, "Widget Picker Opened", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * replace drops whatever fragment is in the container, and addToBackStack(null) records each
     * switch. commitAllowingStateLoss lets the change go through even after the activity state has
     * been saved, but the change may then be lost if the activity is recreated.
     */
    public void showFragment(final Fragment fragment) {
        this.getFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * super.onBackPressed is never called, so this method neither pops the fragment back stack nor
     * finishes the activity. If requestWidgetIfNotConfigured returns false, the second
     * interstitial is tried, and if that also returns false the widget configure dialog is shown.
     */
    @Override
    public void onBackPressed() {
        if (!DialogUtils.requestWidgetIfNotConfigured(this)) {
            if(!AdHelper.displaySecondInterstitialAd(this)){
                AdHelper.showWidgetConfigureDialog(this);
            }
        }
    }
}
