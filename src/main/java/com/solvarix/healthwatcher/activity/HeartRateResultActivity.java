/*
 * Shows one heart-rate result and saves it. With the "manual" extra set, onCreate lets the user
 * pick the value on a colour seek bar; otherwise it shows the passed "bpm" with a pulse gauge and
 * a confidence summary. Two option groups keep their current choice in the two-slot arrays
 * primaryIds and secondaryIds, which clicks rewrite and saveResult reads. Done stores a
 * MeasurementRecord, refreshes widgets, plays an overlay animation and three seconds later opens
 * the main screen. Re-measure reopens the measuring screen with the same extras, and back or exit
 * ask for confirmation before closing.
 */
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

import com.solvarix.healthwatcher.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import model.MeasurementRecord;

import gauge.HeartRateGaugeView;


import app.heartrate.DialogUtils;

public class HeartRateResultActivity extends Activity 
{
  /**
   * Its visibility also marks that a save is in progress, which returnToMainAfterDelay checks.
   */
  private LinearLayout overlay;
  private LottieAnimationView animationView;

  private DatabaseHelper historyStore;
  
  private int bpm; 
  private String dateText;
  private boolean manualEntry;

  private DateFormat dateFormat = new SimpleDateFormat("E, dd MMMM yyyy, hh:mm aa", Locale.getDefault());
  /**
   * Taken when the activity object is built, so the formatted time is the moment the screen
   * opened, not when Done is pressed.
   */
  private Date date = Calendar.getInstance().getTime();
    
  /**
   * Every view here selects within the primary group; a click on any of them selects the first two
   * children of that view's parent.
   */
  public final int[] choiceIds =  {
	 R.id.CHOICE_ID_0,
	 R.id.CHOICE_ID_1,
	 R.id.CHOICE_ID_2,
	 R.id.CHOICE_ID_3,
	 R.id.PRIMARY_ID_0,
	 R.id.PRIMARY_ID_1,
 	 R.id.CHOICE_ID_6,
     R.id.CHOICE_ID_7
  };
  
  public final int[] detailIds =  {

	 R.id.DETAIL_ID_0, 
	 R.id.DETAIL_ID_1,
	 R.id.SECONDARY_ID_0,
 	 R.id.SECONDARY_ID_1,
 	 R.id.DETAIL_ID_4,
 	 R.id.DETAIL_ID_5,
 	 R.id.DETAIL_ID_6,
	 R.id.DETAIL_ID_7
  };
  
  /**
   * Though final, the contents change: slot 0 holds the selected icon id and slot 1 its label id,
   * starting at the default choice.
   */
  final int[] primaryIds = 
  {
		  R.id.PRIMARY_ID_0, 
		  R.id.PRIMARY_ID_1
  };
  
  final int[] secondaryIds =
  {
		  R.id.SECONDARY_ID_0,
		  R.id.SECONDARY_ID_1
  };
  
  private int accurate = 0;
  private int accurateTime = 0;
  /**
   * Stays 0 when the extra is missing, which getConfidenceLabel maps to the lowest label.
   */
  private float confidence = 0f;
  
  private void returnToMainAfterDelay() 
  {
    // A second call while the overlay is showing does nothing, so only one delayed redirect is
    // ever queued.
    if (overlay.getVisibility() != View.VISIBLE) 
    {
      overlay.setVisibility(View.VISIBLE);
      animationView.playAnimation();
      // The Handler binds to the calling thread's looper, so run() happens on the UI thread after
      // 3000 ms.
      new Handler().postDelayed(new Runnable() 
      	{
        @Override
        public void run() 
        {
          overlay.setVisibility(View.GONE);
          Intent intent = new Intent(HeartRateResultActivity.this, HeartMainActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
          intent.putExtra("frag", R.id.navHeartRate);
          startActivity(intent);

          Intent data = new Intent();
          // The result is set just before finish() so a caller that used startActivityForResult
          // receives RESULT_OK.
          setResult(RESULT_OK, data);
          finish();
        }
      }, 3000);
    }
  }

  private void showExitDialog(Context context) 
  {
    new AlertDialog.Builder(context, R.style.ALERT_DIALOG)
        .setTitle(R.string.TITLE)
        .setMessage(R.string.EXIT_MESSAGE)
        .setPositiveButton(android.R.string.yes, (dialog, which) -> closeScreen(dialog, which))
        .setNegativeButton(android.R.string.no, null)
        .setCancelable(false)
        .create()
        .show();
  }

  /**
   * Bounds are strict: 85 gives high, 80 gives medium, 30 gives low, and 20 or below gives none.
   */
  private String getConfidenceLabel(float confidence, Activity activity) 
  {
    if (confidence > 80) return activity.getString(R.string.CONFIDENCE_HIGH);
    else if (confidence > 40) return activity.getString(R.string.CONFIDENCE_MEDIUM);
    else if (confidence > 20) return activity.getString(R.string.CONFIDENCE_LOW);
    else return activity.getString(R.string.CONFIDENCE_NONE);
  }

  private void closeScreen(DialogInterface dialog, int which) 
  {
    finish();
  }

  private void onManualBpmChanged(ColorSeekBar colorSeekBar, TextView bpmText, int color, int alpha, int bright) 
  {
    // The seek bar value is truncated to an int; e.g. 72.9 becomes 72.
    bpm = (int) colorSeekBar.getColorBarValue();
    bpmText.setText(DialogUtils.numberFormat.format(bpm));
    // A new gauge replaces the old one on each change, so its pulse speed follows the latest
    // value.
    HeartRateGaugeView pulseView = createPulseView((ViewGroup) findViewById(R.id.PULSE_CONTAINER));
    pulseView.setDurationBasedOnBPM(bpm);
    pulseView.resetAnimation();
    pulseView.startAnimation();

    ((TextView) findViewById(R.id.BPM_LABEL)).setText(DialogUtils.getBpmLabel(bpm, this));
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
	// The listener is cleared before saving so that a second tap cannot insert the record twice.
	findViewById(R.id.DONE_BUTTON).setOnClickListener(null);
    saveResult(v);
  }

  private void onExitClicked(View v) 
  {
    showExitDialog(HeartRateResultActivity.this);
  }

  private void onOptionSelected(final int[] selected, View v) 
  {
    // The previous choice gets the unselected background before the new one is read from the
    // clicked view's parent.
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
    
    // The label text of the current choice is what gets stored, not its id.
    history.setSecondaryValue(((TextView) findViewById(secondaryIds[1])).getText().toString());
    history.setPrimaryValue(((TextView) findViewById(primaryIds[1])).getText().toString());
    
    if (manualEntry) {
      history.setConfidence(getString(R.string.MANUAL_MEASURE));
    } else {
      history.setConfidence(getConfidenceLabel(confidence, this));
    }
    
    
    // The insert comes before the widget refresh so widgets can read the new record.
    historyStore.insert(history);
    WidgetUpdater.updateAllWidgets(this);
    
    returnToMainAfterDelay();
  }

  private void highlightSelected(int iconId, int labelId, Context context) 
  {
    // Only iconId is used; highlight and reset apply the same tint and differ only in background.
    ImageView icon = findViewById(iconId);
    icon.setColorFilter(ContextCompat.getColor(context, R.color.BPM_TINT), PorterDuff.Mode.MULTIPLY);
    findViewById(iconId).setBackground(ContextCompat.getDrawable(this, R.drawable.selected_background));
  }

  private void resetOption(int iconId, int labelId, Context context) 
  {
    ImageView icon = findViewById(iconId);
    icon.setColorFilter(ContextCompat.getColor(context, R.color.BPM_TINT), PorterDuff.Mode.MULTIPLY);
    findViewById(iconId).setBackground(ContextCompat.getDrawable(this, R.drawable.unselected_background));
  }

  private void bindOptionListeners(final int[] refs, int[] ids) 
  {
    // One listener serves the whole group; it writes into the shared refs array, so later reads of
    // that array see the latest click.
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
    showExitDialog(HeartRateResultActivity.this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.heart_rate_result);
    
    AnalyticsTracker.getInstance().setEnabled(Boolean.TRUE);
    dateFormat = new SimpleDateFormat("E, dd MMMM yyyy, hh:mm aa", Locale.getDefault());

    TextView titleView = ((TextView) findViewById(R.id.RESULT_TITLE));
    titleView.setText(getString(R.string.RESULT_TITLE));

    Bundle extras = getIntent().getExtras();
    if (extras != null)
    {
			// The defaults are 1 and 15 when these keys are absent.
			accurate = extras.getInt("accurate", 1);
			accurateTime = extras.getInt("accurate_time", 15);
			confidence = extras.getFloat("confidence");
    }

    historyStore = new DatabaseHelper(this);
    dateText = dateFormat.format(date);
    
    TextView bpmText = (TextView) findViewById(R.id.BPM_TEXT);

    TextView exitButton = (TextView) findViewById(R.id.EXIT_BUTTON);
    exitButton.setText(R.string.TITLE);
    
    if (extras != null) 
    {
      // In manual mode bpm stays 0 until the seek bar is moved for the first time.
      if (extras.getBoolean("manual")) 
      {
        manualEntry = true;
        findViewById(R.id.REMEASURE_BUTTON).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.RESULT_TITLE)).setText(R.string.MANUAL_TITLE);
        (findViewById(R.id.SUMMARY_TEXT)).setVisibility(View.GONE);
        final ColorSeekBar seekBar = (ColorSeekBar) findViewById(R.id.BPM_SEEK_BAR);
        seekBar.setEnabled(true);
        seekBar.setThumbHeight((int) getResources().getDimension(R.dimen.THUMB_HEIGHT));
        seekBar.setOnColorChangeListener((color1, alpha, bright) -> this.onManualBpmChanged(seekBar, bpmText, color1, alpha, bright));
      } 
      else 
      {
        findViewById(R.id.BPM_SEEK_BAR).setEnabled(false);
        // getInt returns 0 if "bpm" is missing.
        bpm = extras.getInt("bpm");
        bpmText.setText(DialogUtils.numberFormat.format(bpm));
        HeartRateGaugeView pulseView = createPulseView((ViewGroup) findViewById(R.id.PULSE_CONTAINER));
        pulseView.setDurationBasedOnBPM(bpm);
        pulseView.startAnimation();
        ((TextView) findViewById(R.id.BPM_LABEL)).setText(DialogUtils.getBpmLabel(bpm, this));
        ((TextView) findViewById(R.id.SUMMARY_TEXT)).setText(Html.fromHtml(getString(R.string.RESULT_SUMMARY,
            DialogUtils.mapStoreName(getConfidenceLabel(confidence, this), this))));
        (findViewById(R.id.SUMMARY_TEXT)).setVisibility(View.VISIBLE);
      }
    }

    // Both groups start with their default choice highlighted before any listeners exist.
    highlightSelected(primaryIds[0], primaryIds[1], this);
    highlightSelected(secondaryIds[0], secondaryIds[1], this);
    
    // The detail views select within the secondary group and the choice views within the primary
    // group.
    bindOptionListeners(secondaryIds, detailIds);
    bindOptionListeners(primaryIds, choiceIds);

    synchronized (this)
    {
    	// The same extras Bundle is forwarded, so the measuring screen starts with the same
    	// inputs.
    	findViewById(R.id.REMEASURE_BUTTON).setOnClickListener(v -> openMeasure(extras, v));
    }
    
    synchronized (this)
    {
    	findViewById(R.id.DONE_BUTTON).setOnClickListener(v -> onDoneClicked(v));
    }
    	
    View.OnClickListener exitListener = v -> onExitClicked(v);
    findViewById(R.id.EXIT_BUTTON).setOnClickListener(exitListener);
    findViewById(R.id.CLOSE_BUTTON).setOnClickListener(exitListener);

    // These are looked up last; they are used only from click paths, which can run only after
    // onCreate returns.
    overlay = (LinearLayout) findViewById(R.id.OVERLAY);
    animationView = (LottieAnimationView) findViewById(R.id.ANIMATION_VIEW);
  }

  /**
   * Heart pulse view.
   *
   * @param rootLayout a {@link android.view.ViewGroup} object.
   * @return a {@link HeartRateGaugeView} object.
   */
  public HeartRateGaugeView createPulseView(ViewGroup rootLayout) 
  {
    // Clearing the container keeps at most one gauge in it.
    rootLayout.removeAllViews();
    HeartRateGaugeView pulseView = new HeartRateGaugeView(rootLayout.getContext());
    pulseView.setLayoutParams(new LinearLayout.LayoutParams(
        DialogUtils.dpToPx(40), DialogUtils.dpToPx(40)));
    // 70 is only a starting speed; both callers set their own bpm right after.
    pulseView.setDurationBasedOnBPM(70);
    rootLayout.addView(pulseView);
    return pulseView;
  }
}
