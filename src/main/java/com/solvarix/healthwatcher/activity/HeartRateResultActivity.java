package com.solvarix.healthwatcher.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import analytics.AnalyticsTracker;

import com.airbnb.lottie.LottieAnimationView;
import com.solvarix.healthwatcher.HeartMainActivity;
import com.solvarix.healthwatcher.util.WidgetUpdater;
import com.rtugeek.android.colorseekbar.ColorSeekBar;


import database.DatabaseHelper;

import dimens.ResDimen;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import model.MeasurementRecord;

import gauge.HeartRateGaugeView;

import res.ColorRes;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.StyleRes;
import res.ViewIds;

import app.heartrate.DialogUtils;

public class HeartRateResultActivity extends Activity 
{
  private LinearLayout overlay;
  private LottieAnimationView animationView;

  private DatabaseHelper historyStore;
  
  private int bpm; 
  private String dateText;
  private boolean manualEntry;

  private DateFormat dateFormat = new SimpleDateFormat("E, dd MMMM yyyy, hh:mm aa", Locale.getDefault());
  private Date date = Calendar.getInstance().getTime();
    
  public final int[] choiceIds =  {
	 ViewIds.CHOICE_ID_0,
	 ViewIds.CHOICE_ID_1,
	 ViewIds.CHOICE_ID_2,
	 ViewIds.CHOICE_ID_3,
	 ViewIds.PRIMARY_ID_0,
	 ViewIds.PRIMARY_ID_1,
 	 ViewIds.CHOICE_ID_6,
     ViewIds.CHOICE_ID_7
  };
  
  public final int[] detailIds =  {

	 ViewIds.DETAIL_ID_0, 
	 ViewIds.DETAIL_ID_1,
	 ViewIds.SECONDARY_ID_0,
 	 ViewIds.SECONDARY_ID_1,
 	 ViewIds.DETAIL_ID_4,
 	 ViewIds.DETAIL_ID_5,
 	 ViewIds.DETAIL_ID_6,
	 ViewIds.DETAIL_ID_7
  };
  
  final int[] primaryIds = 
  {
		  ViewIds.PRIMARY_ID_0, 
		  ViewIds.PRIMARY_ID_1
  };
  
  final int[] secondaryIds =
  {
		  ViewIds.SECONDARY_ID_0,
		  ViewIds.SECONDARY_ID_1
  };
  
  private int accurate = 0;
  private int accurateTime = 0;
  private float confidence = 0f;
  
  /**
   * The visibility check keeps a second call from scheduling another return; after 3000 ms the
   * main screen opens on the heart menu tab and RESULT_OK is set.
   */
  private void returnToMainAfterDelay() 
  {
    if (overlay.getVisibility() != View.VISIBLE) 
    {
      overlay.setVisibility(View.VISIBLE);
      animationView.playAnimation();
      new Handler().postDelayed(new Runnable() 
      	{
        @Override
        public void run() 
        {
          overlay.setVisibility(View.GONE);
          Intent intent = new Intent(HeartRateResultActivity.this, HeartMainActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
          intent.putExtra("frag", ViewIds.HEART_MENU_TAB);
          startActivity(intent);

          Intent data = new Intent();
          setResult(RESULT_OK, data);
          finish();
        }
      }, 3000);
    }
  }

  private void showExitDialog(Context context) 
  {
    // Not cancelable, so only Yes (finish without saving) or No closes it.
    new AlertDialog.Builder(context, StyleRes.ALERT_DIALOG)
        .setTitle(StringIds.TITLE)
        .setMessage(StringIds.EXIT_MESSAGE)
        .setPositiveButton(android.R.string.yes, (dialog, which) -> closeScreen(dialog, which))
        .setNegativeButton(android.R.string.no, null)
        .setCancelable(false)
        .create()
        .show();
  }

  /**
   * Thresholds are strict: 80 gives medium, 81 high, and 20 or less (including the default 0)
   * gives none.
   */
  private String getConfidenceLabel(float confidence, Activity activity) 
  {
    if (confidence > 80) return activity.getString(StringIds.CONFIDENCE_HIGH);
    else if (confidence > 40) return activity.getString(StringIds.CONFIDENCE_MEDIUM);
    else if (confidence > 20) return activity.getString(StringIds.CONFIDENCE_LOW);
    else return activity.getString(StringIds.CONFIDENCE_NONE);
  }

  private void closeScreen(DialogInterface dialog, int which) 
  {
    finish();
  }

  private void onManualBpmChanged(ColorSeekBar colorSeekBar, TextView bpmText, int color, int alpha, int bright) 
  {
    // The bar value is truncated to an int; the gauge is rebuilt on every change because
    // createPulseView empties its container.
    bpm = (int) colorSeekBar.getColorBarValue();
    bpmText.setText(DialogUtils.numberFormat.format(bpm));
    HeartRateGaugeView pulseView = createPulseView((ViewGroup) findViewById(ViewIds.PULSE_CONTAINER));
    pulseView.setDurationBasedOnBPM(bpm);
    pulseView.resetAnimation();
    pulseView.startAnimation();

    ((TextView) findViewById(ViewIds.BPM_LABEL)).setText(DialogUtils.getBpmLabel(bpm, this));
  }

  private void openMeasure(Bundle bundle, View view) 
  {
    Intent intent = new Intent(view.getContext(), HeartRateMeasureActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    intent.putExtras(bundle);
    startActivity(intent);
    finish();
  }

  private void onDoneClicked(View v) 
  {
	// The listener is removed first so repeated taps cannot insert the same record twice.
	findViewById(ViewIds.DONE_BUTTON).setOnClickListener(null);
    saveResult(v);
  }

  private void onExitClicked(View v) 
  {
    showExitDialog(HeartRateResultActivity.this);
  }

  /**
   * The selected array is the group's own id array, changed in place; the tapped view's parent
   * must hold at least two children, the first being the ImageView that gets tinted.
   */
  private void onOptionSelected(final int[] selected, View v) 
  {
    resetOption(selected[0], selected[1], v.getContext());
    
    selected[0] = ((ViewGroup) v.getParent()).getChildAt(0).getId();
    selected[1] = ((ViewGroup) v.getParent()).getChildAt(1).getId();
    
    highlightSelected(selected[0], selected[1], v.getContext());
  }

  private synchronized void saveResult(View v) 
  {	
    // Save this record to the local database
    MeasurementRecord history = new MeasurementRecord();
    history.setBpm(bpm);
    
    // Index 1 holds the id of the second child of the currently selected option, since
    // onOptionSelected overwrites these arrays.
    history.setSecondaryValue(((TextView) findViewById(secondaryIds[1])).getText().toString());
    history.setPrimaryValue(((TextView) findViewById(primaryIds[1])).getText().toString());
    
    if (manualEntry) {
      // Manual entries store a fixed label instead of a confidence level.
      history.setConfidence(getString(StringIds.MANUAL_MEASURE));
    } else {
      history.setConfidence(getConfidenceLabel(confidence, this));
    }
    
    
    historyStore.insert(history);
    WidgetUpdater.updateAllWidgets(this);
    
    returnToMainAfterDelay();
  }

  private void highlightSelected(int id1, int id2, Context context) 
  {
    // Only id1 is used; highlight and reset apply the same tint and differ only in background.
    ImageView icon = ((ImageView) findViewById(id1));
    icon.setColorFilter(ContextCompat.getColor(context, ColorRes.BPM_TINT), PorterDuff.Mode.MULTIPLY);
    findViewById(id1).setBackground(ContextCompat.getDrawable(this, DrawableIds.SELECTED_BACKGROUND));
  }

  private void resetOption(int id1, int id2, Context context) 
  {
    ImageView icon = ((ImageView) findViewById(id1));
    icon.setColorFilter(ContextCompat.getColor(context, ColorRes.BPM_TINT), PorterDuff.Mode.MULTIPLY);
    findViewById(id1).setBackground(ContextCompat.getDrawable(this, DrawableIds.UNSELECTED_BACKGROUND));
  }

  private void bindOptionListeners(final int[] refs, int[] ids) 
  {
    // One listener per group; the refs array it mutates is shared by all views in that group.
    View.OnClickListener listener = v -> onOptionSelected(refs, v);
    for (int id : ids) 
    {
      View view = findViewById(id);
      view.setOnClickListener(listener);
    }
  }

  @Override
  public void onBackPressed() 
  {
    // Back never closes directly; it always asks first.
    showExitDialog(HeartRateResultActivity.this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.HEART_RATE_RESULT);
    
    AnalyticsTracker.getInstance().setEnabled(Boolean.TRUE);
    dateFormat = new SimpleDateFormat("E, dd MMMM yyyy, hh:mm aa", Locale.getDefault());

    TextView titleView = ((TextView) findViewById(ViewIds.RESULT_TITLE));
    titleView.setText(getString(StringIds.RESULT_TITLE));

    Bundle extras = getIntent().getExtras();
    if (extras != null)
    {
			// Defaults apply only when the key is absent; without any extras the fields stay 0 and
			// confidence maps to the lowest label.
			accurate = extras.getInt("accurate", 1);
			accurateTime = extras.getInt("accurate_time", 15);
			confidence = extras.getFloat("confidence");
    }

    historyStore = new DatabaseHelper(this);
    dateText = dateFormat.format(date);
    
    TextView bpmText = (TextView) findViewById(ViewIds.BPM_TEXT);

    TextView exitButton = (TextView) findViewById(ViewIds.EXIT_BUTTON);
    exitButton.setText(StringIds.TITLE);
    
    if (extras != null) 
    {
      // In manual mode bpm stays 0 until the seek bar first reports a change.
      if (extras.getBoolean("manual")) 
      {
        manualEntry = true;
        findViewById(ViewIds.REMEASURE_BUTTON).setVisibility(View.GONE);
        ((TextView) findViewById(ViewIds.RESULT_TITLE)).setText(StringIds.MANUAL_TITLE);
        (findViewById(ViewIds.SUMMARY_TEXT)).setVisibility(View.GONE);
        final ColorSeekBar seekBar = (ColorSeekBar) findViewById(ViewIds.BPM_SEEK_BAR);
        seekBar.setEnabled(true);
        seekBar.setThumbHeight((int) getResources().getDimension(ResDimen.THUMB_HEIGHT));
        seekBar.setOnColorChangeListener((color1, alpha, bright) -> this.onManualBpmChanged(seekBar, bpmText, color1, alpha, bright));
      } 
      else 
      {
        findViewById(ViewIds.BPM_SEEK_BAR).setEnabled(false);
        // A missing "bpm" extra reads as 0.
        bpm = extras.getInt("bpm");
        bpmText.setText(DialogUtils.numberFormat.format(bpm));
        HeartRateGaugeView pulseView = createPulseView((ViewGroup) findViewById(ViewIds.PULSE_CONTAINER));
        pulseView.setDurationBasedOnBPM(bpm);
        pulseView.startAnimation();
        ((TextView) findViewById(ViewIds.BPM_LABEL)).setText(DialogUtils.getBpmLabel(bpm, this));
        ((TextView) findViewById(ViewIds.SUMMARY_TEXT)).setText(Html.fromHtml(getString(StringIds.RESULT_SUMMARY,
            DialogUtils.mapStoreName(getConfidenceLabel(confidence, this), this))));
        (findViewById(ViewIds.SUMMARY_TEXT)).setVisibility(View.VISIBLE);
      }
    }

    // The initial selection is the first pair of each group, matching the starting contents of
    // primaryIds and secondaryIds.
    highlightSelected(primaryIds[0], primaryIds[1], this);
    highlightSelected(secondaryIds[0], secondaryIds[1], this);
    
    bindOptionListeners(secondaryIds, detailIds);
    bindOptionListeners(primaryIds, choiceIds);

    synchronized (this)
    {
    	// The original extras are forwarded unchanged to a new measurement, and this screen then
    	// closes.
    	findViewById(ViewIds.REMEASURE_BUTTON).setOnClickListener(v -> openMeasure(extras, v));
    }
    
    synchronized (this)
    {
    	findViewById(ViewIds.DONE_BUTTON).setOnClickListener(v -> onDoneClicked(v));
    }
    	
    View.OnClickListener exitListener = v -> onExitClicked(v);
    findViewById(ViewIds.EXIT_BUTTON).setOnClickListener(exitListener);
    findViewById(ViewIds.CLOSE_BUTTON).setOnClickListener(exitListener);

    overlay = (LinearLayout) findViewById(ViewIds.OVERLAY);
    animationView = (LottieAnimationView) findViewById(ViewIds.ANIMATION_VIEW);
  }

  /**
   * Heart pulse view.
   *
   * @param rootLayout a {@link android.view.ViewGroup} object.
   * @return a {@link HeartRateGaugeView} object.
   */
  public HeartRateGaugeView createPulseView(ViewGroup rootLayout) 
  {
    // Clears the container so exactly one gauge is shown; it is 40 dp square and animates at 70
    // BPM until the caller sets a rate.
    rootLayout.removeAllViews();
    HeartRateGaugeView pulseView = new HeartRateGaugeView(rootLayout.getContext());
    pulseView.setLayoutParams(new LinearLayout.LayoutParams(
        DialogUtils.dpToPx(40), DialogUtils.dpToPx(40)));
    pulseView.setDurationBasedOnBPM(70);
    rootLayout.addView(pulseView);
    return pulseView;
  }
}
