/*
 * Runs a four-slide onboarding pager, but only when HeartRateSettings reports a first launch; any
 * other launch goes straight to HeartMainActivity. onCreate records the install time, handles the
 * interstitial ad, builds the list of slide layouts and wires up the adapter, page listener and
 * buttons. Every later step reads that list for the page count and bounds. Each page change
 * redraws the indicator dots and asks for notification permission on the second slide. On the last
 * slide it also relabels the buttons and attaches the age picker and bottom sheet to views inside
 * the slide. Next and skip both move one page on and, past the last page, open the main screen.
 */
package com.solvarix.healthwatcher.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solvarix.healthwatcher.HeartMainActivity;

import java.util.ArrayList;
import java.util.List;

import ads.AdHelper;

import app.heartrate.DialogUtils;
import app.heartrate.HeartRateSettings;
import app.heartrate.history.SettingsFragment;

import com.solvarix.healthwatcher.R;

public class TutorialActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private Button nextButton;
    private HeartRateSettings startupChecker;
    private Button skipButton;
    private TextView[] dots;
    /**
     * Raw list of slide layout resource ids, filled in onCreate. Its size sets the page count, the
     * dot count and the index of the last page. Entries are cast back to Integer in
     * instantiateItem.
     */
    private List layoutIds;
    private TutorialPagerAdapter adapter;


    /**
     * Registered in onCreate. Only page selection does any work; both scroll callbacks are empty.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            updateDots(position);
            try {
                // Preferences are read through the activity field, which onCreate sets before this
                // listener is registered. They are handed to the age picker below.
                SharedPreferences preferences = activity.getSharedPreferences("heart", Context.MODE_PRIVATE);
                // On the second slide (position 1), a missing notification permission is requested
                // with request code 1. The SDK check limits the request to Android 13 and later,
                // where this permission is requested at runtime.
                if (position == 1 && ContextCompat.checkSelfPermission(
                        TutorialActivity.this,
                        Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                    }
                }
                // Last slide: the skip button reads "get started" and the finish and skip views
                // open the age picker. findViewById goes through the activity, so these views
                // resolve only while the last slide is attached to the pager. A null here lands in
                // the catch below.
                if (position == layoutIds.size() - 1) {
                    skipButton.setText(TutorialActivity.this.getString(R.string.get_started));
                    nextButton.setText(TutorialActivity.this.getString(R.string.next));
                    Button ageButton = findViewById(R.id.btn_finish);
                    View btnSkip = findViewById(R.id.txt_skip);
                    // The age button starts out showing the default age, formatted by the
                    // shared number format.
                    ageButton.setText(DialogUtils.numberFormat.format(SettingsFragment.DEFAULT_AGE));
                    View.OnClickListener onClickListener = v -> openAgePicker(preferences, ageButton, v);
                    ageButton.setOnClickListener(onClickListener);
                    btnSkip.setOnClickListener(onClickListener);
                    // The remove-ads view on the last slide opens the DialogUtils bottom sheet.
                    findViewById(R.id.btn_remove_ads).setOnClickListener(this::showPrivacySheet);

                } else {
                    // Any other slide restores the skip label; the next label is the same on every
                    // slide.
                    skipButton.setText(TutorialActivity.this.getString(R.string.skip));
                    nextButton.setText(TutorialActivity.this.getString(R.string.next));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void showPrivacySheet(View view) {
            DialogUtils.showBottomSheet(TutorialActivity.this);
        }

        // The view argument is not used; the picker gets the activity, the preferences and the age
        // button.
        private void openAgePicker(SharedPreferences preferences, Button ageButton, View view) {
            SettingsFragment.showAgePicker(activity, preferences, ageButton);
        }
    };
    private Activity activity;

    /**
     * Rebuilds the indicator from scratch on each call by removing the old dots and adding one
     * TextView per slide. Every dot first takes the inactive colour for the current page, then the
     * current dot takes the active colour. For example, on page 2 of 4, dots 0, 1 and 3 get
     * colorsEmpty[2] and dot 2 gets colorsFull[2]. Both colour arrays are indexed by page, so each
     * needs at least as many entries as there are slides.
     */
    private void updateDots(int currentPage) {
        dots = new TextView[layoutIds.size()];
        int[] colorsFull = getResources().getIntArray(R.array.dot_active_colors); // Colors for the full dot
        int[] colorsEmpty = getResources().getIntArray(R.array.dot_inactive_colors); // Colors for the empty dots

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsEmpty[currentPage]);
            dotsLayout.addView(dots[i]);
        }
        // With no slides the array is empty, and this guard skips the highlight that would
        // otherwise index past it.
        if (dots.length > 0) {
            dots[currentPage].setTextColor(colorsFull[currentPage]);
        }
    }

    /**
     * Lets the window draw behind the status bar and makes the bar itself transparent.
     */
    private void setTransparentStatusBar() {
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Index relative to the page shown now; for example, page 2 with offset 1 gives 3.
     */
    private int getPositionOffset(int offset) {
        return viewPager.getCurrentItem() + offset;
    }

    /**
     * With four slides, pages 0 to 2 move one page on. On page 3 the target is 4, which is not
     * below the size, so the main screen opens.
     */
    private void onNextClicked(View view) {
        int nextPosition = getPositionOffset(1);
        if (nextPosition < layoutIds.size()) {
            viewPager.setCurrentItem(nextPosition);
        } else {
            openMainActivity();
        }
    }

    /**
     * Works exactly like onNextClicked; on the last slide only this button's label differs.
     */
    private void onSkipClicked(View view) {
        int nextPosition = getPositionOffset(1);
        if (nextPosition < layoutIds.size()) {
            viewPager.setCurrentItem(nextPosition);
        } else {
            openMainActivity();
        }
    }

    /**
     * Finishing removes the tutorial, so back from the main screen does not return to it.
     */
    private void openMainActivity() {
        startActivity(new Intent(this, HeartMainActivity.class));
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        startupChecker = new HeartRateSettings(this);
        // A launch that is not the first skips all setup and goes to the main screen.
        if (!startupChecker.isFirstTimeLaunch()) {
            openMainActivity();
            finish();
        } else {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            setContentView(R.layout.activity_tutorial);
            startupChecker.saveInstallTime();
            TutorialActivity activity = this;
            // Whether an interstitial is already held is read before displayInterstitialAd runs,
            // so the branch follows the earlier state. Without one a preload starts; with one,
            // loadInterstitialAd gets the finish-button text.
            boolean preloaded = AdHelper.hasInterstitialAd();
            AdHelper.displayInterstitialAd(this);
            if (!preloaded) {
                AdHelper.preloadInterstitialAd(this);
            } else {
                AdHelper.loadInterstitialAd(this, getString(R.string.btn_finish));
            }
            this.viewPager = findViewById(R.id.view_pager);
            this.dotsLayout = findViewById(R.id.layoutDots);
            this.nextButton = findViewById(R.id.btn_next);
            this.skipButton = findViewById(R.id.btn_skip);
            // The order added here is the page order. Adding or removing a layout changes the page
            // count, the dot count and which page counts as last.
            this.layoutIds = new ArrayList<Integer>();
            layoutIds.add(R.layout.tutorial_slide1);
            layoutIds.add(R.layout.tutorial_slide2);
            layoutIds.add(R.layout.tutorial_slide3);
            layoutIds.add(R.layout.tutorial_slide4);
            // Dots are drawn for page 0 here, before any page change has fired.
            updateDots(0);
            this.setTransparentStatusBar();
            this.adapter = new TutorialPagerAdapter();
            this.viewPager.setAdapter(this.adapter);
            this.viewPager.addOnPageChangeListener(this.pageChangeListener);
            // Both lambdas go through the local activity variable, which refers to this same
            // instance.
            this.nextButton.setOnClickListener(v -> activity.onNextClicked(v));
            this.skipButton.setOnClickListener(v -> activity.onSkipClicked(v));
        }
    }

    /**
     * Inflates slides on demand. The inflated view itself is the page key, so isViewFromObject is
     * an identity check and destroyItem removes that same view.
     */
    public class TutorialPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        public TutorialPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater is fetched again on every call, so the field only holds the one fetched
            // last.
            this.inflater = (LayoutInflater) TutorialActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Log.d("tut", "position:"+position);
            // attachToRoot is false because the view is added to the container on the next line,
            // as the pager expects.
            View view = this.inflater.inflate((Integer) layoutIds.get(position), container, false);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return layoutIds.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }
}
