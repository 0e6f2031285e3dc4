/*
 * Shows the about screen and keeps the user name passed in the "Usr" extra, so that pressing back
 * can start the main screen with that same name.
 */
package com.solvarix.healthwatcher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.solvarix.healthwatcher.HeartMainActivity;

import com.solvarix.healthwatcher.R;

public class AboutApp extends Activity
{
	private String userName;
	
	
	@Override
	public void onBackPressed()
	{

		Intent goHome = new Intent(this, HeartMainActivity.class);
		goHome.putExtra("Usr", userName);
		startActivity(goHome);
		this.finish();
		
		// The main screen is already started and finish() called above; the user name is null when
		// the screen was opened without extras.
		super.onBackPressed();
		
	}
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.about_app);
		
		Intent actIntent = getIntent();
		Bundle actBundle = actIntent.getExtras();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		if(actBundle != null)
		{
		
			userName = actBundle.getString("Usr");
		}

	}
}
