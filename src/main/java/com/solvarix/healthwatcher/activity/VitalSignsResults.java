/*
 * Displays the five values VitalSignsProcess passed as int extras and lets the user share them as
 * plain text. onCreate fills the fields once, and the share listener reads them later. Back
 * returns to HeartMainActivity with the user id.
 */
package com.solvarix.healthwatcher.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.solvarix.healthwatcher.R;

import com.solvarix.healthwatcher.HeartMainActivity;

public class VitalSignsResults extends Activity {
    /**
     * Both df and date are set when the object is constructed, so the timestamp is the moment the
     * screen was created, in month/day/year and 24-hour time.
     */
    DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    Date date = Calendar.getInstance().getTime();
    int respirationRate, heartRate, systolic, diastolic, oxygenSaturation;
    private String timestamp;
    private String userId;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back re-launches HeartMainActivity with the user id.
        Intent i = new Intent(this, HeartMainActivity.class);
        i.putExtra("Usr", userId);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vital_signs_results);
        timestamp = df.format(date);
        final TextView breathText = (TextView) findViewById(R.id.txt_breath);
        final TextView bloodPressureText = (TextView) findViewById(R.id.txt_blood_pressure);
        final TextView heartRateText = (TextView) findViewById(R.id.txt_heart_rate);
        final TextView oxygenText = (TextView) findViewById(R.id.txt_oxygen);
        final ImageButton share = (ImageButton) findViewById(R.id.btn_share);
        // get extras:
        Bundle extras = getIntent().getExtras();
        // display values:
        if (extras != null) {
            respirationRate = extras.getInt("breath");
            heartRate = extras.getInt("bpm");
            systolic = extras.getInt("SP");
            diastolic = extras.getInt("DP");
            oxygenSaturation = extras.getInt("O2R");
            userId = extras.getString("Usr");
            breathText.setText(String.valueOf(respirationRate));
            heartRateText.setText(String.valueOf(heartRate));
            // Shown as systolic / diastolic, for example 123 / 69.
            bloodPressureText.setText(String.valueOf(systolic + " / " + diastolic));
            oxygenText.setText(String.valueOf(oxygenSaturation));
        }

        // dialogbox for choosing share client:
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a plain-text message with a subject and a body made from the stored
                // fields, then opens the system chooser.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Health Monitor");
                intent.putExtra(
                        android.content.Intent.EXTRA_TEXT,
                        "My Health measurements \n at " + timestamp + " are :"
                                + "\n" + "Heart Rate = " + heartRate
                                + "\n" + "Blood Pressure = " + systolic
                                + " / " + diastolic
                                + "\n" + "Respiration Rate = "
                                + respirationRate + "\n"
                                + "Oxygen Saturation = "
                                + oxygenSaturation);
                // If no app can take the chooser, a short toast is shown instead.
                try {
                    startActivity(Intent.createChooser(intent, "Share via ..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(VitalSignsResults.this, "There are no clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
