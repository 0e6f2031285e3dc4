/*
 * Shows nothing itself: onCreate starts TutorialActivity and finishes at once, so back from the
 * next screen cannot return here.
 */
package com.solvarix.healthwatcher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher and the widget's tap target: hands over to TutorialActivity, which sends later
 * launches on to HeartMainActivity.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, TutorialActivity.class));
        finish();
    }
}
