/*
 * Reads the user name and the two pressures once, in onCreate, and shows them as one line such as
 * "120 / 80 mmHg"; a missing pressure shows as 0. Back opens HeartMainActivity with the same "Usr"
 * extra and finishes this screen.
 */
package com.solvarix.healthwatcher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.solvarix.healthwatcher.HeartMainActivity;

import com.solvarix.healthwatcher.R;

/**
 * Shows the systolic ("SP") and diastolic ("DP") pressures that BloodPressureProcess passed in.
 */
public class BloodPressureResult extends Activity {
    /**
     * Kept only so that back can pass it on to HeartMainActivity.
     */
    private String userName;

    @Override
    public void onBackPressed() {
        // The superclass finishes the activity; the explicit start then opens the main screen with
        // the user name instead of revealing whatever lay below.
        super.onBackPressed();
        Intent i = new Intent(this, HeartMainActivity.class);
        i.putExtra("Usr", userName);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure_result);
        Intent intent = getIntent();
        userName = intent.getStringExtra("Usr");
        ((TextView) findViewById(R.id.txt_blood_pressure)).setText(
                intent.getIntExtra("SP", 0) + " / " + intent.getIntExtra("DP", 0) + " mmHg");
    }
}
