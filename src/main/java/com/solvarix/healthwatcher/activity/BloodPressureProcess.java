package com.solvarix.healthwatcher.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.heartrate.history.YuvConverter;

import profile.ProfileStore;

import com.solvarix.healthwatcher.R;

import signal.SignalRateCalc;

public class BloodPressureProcess extends Activity
{
	private Toast toast;
		
	private ProgressBar progressBar;											//To display our heart rate calculation progress, in percent
	
	private static final AtomicBoolean processing = new AtomicBoolean(false);	//To grab pictures from the camera only when current process has completed
	
	private static SurfaceHolder previewHolder = null;							//SurfaceView to use for preview purposes
	private static Camera camera 			   = null;							//Access to the phone's camera
	
	private SurfaceView previewView = null;										//Preview to display pictures from the camera
	private boolean hasSurface = false;											//Whether the preview surface exists now

	private static PowerManager.WakeLock wakeLock 	= null;
	
	private static long startTime = 0;											//Time at which measurement is started
	
	
	private int systolic = 0;											//Systolic pressure
	private int diastolic = 0;											//Diastolic pressure
	
	ProfileStore profile = new ProfileStore(this);								//Access to the stored user profile values
	
	public int progress		   = 0;												//To update the Progressbar that should indicate the measurement procedure
	public int frameCount 	   = 0;												//Amount of frames counted for the progress bar
	public int measuredBpm 	   = 0;												//Measured amount of BPM
	public double measuredValue   = 0.0d;										//Averaged bpm of both channels
	public double scalingFactor = 4.5d;												//Scaling value, changed to 5.0 when the stored gender is 1
	
	public double age, gender, height, weight;									//Values taken from the profile of the user
	
	public String userName;														//Username of the authorized user
	private double framesPerSecond;													//Frames per second during the measurement
	
	public ArrayList primarySamples   = new ArrayList();						//ArrayList in which primary samples are stored, primary YUV channel
	public ArrayList secondarySamples = new ArrayList();						//ArrayList in which secondary samples are stored, secondary YUV channel
	
	public int frameIndex   = 0;												//An index for counting the frames taken from the camera
	
	
	/** Camera PreviewCallback to process the pixel information of each picture taken and compute the average blood pixel intensity
	 * 
	 */
	private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback()
		{
			
			@SuppressWarnings("unchecked")
			@Override
			
			/** Process each frame taken by the camera in order to compute the YUV pixel values
			 *  @param data 	0-array-based pixel data
			 *  @param cam		Camera access
			 */
			public void onPreviewFrame(byte[] data, Camera cam)
				{
					
					// Both checks throw before the processing flag is taken, so a failing frame
					// never leaves it stuck at true.
					if(data == null) throw new NullPointerException();
						
					Camera.Size size = cam.getParameters().getPreviewSize();	//Get the preview dimensions from the camera
					
					
					if(size == null) throw new NullPointerException();			//Abort if the preview size is missing
					
					
					// Every path below must set processing back to false, otherwise all later
					// frames are skipped for good.
					if(!processing.compareAndSet(false, true)) return;			//Skip this frame while another one is still being processed
					
					int width  = size.width;									//Store size as a local integer for computational advantage
					int height = size.height;
					 
					                 
					
					// Each call gets its own copy of the frame buffer, so neither average sees
					// changes made by the other.
					double imgAvgPrim = YuvConverter														//Average intensity of the captured frame
					.averageChannel((byte[]) data.clone(),
								height, width, 3);
					
					double imgAvgSec = YuvConverter														//Average intensity of the captured frame
							.averageChannel((byte[]) data.clone(),
										height, width, 1);

					
					primarySamples.add(imgAvgPrim);								//Store value in primary samples, for the primary YUV channel
					secondarySamples.add(imgAvgSec);
					frameIndex++;										//Increase the frame, for every run, 0 if stopped
					
					
					if(imgAvgSec < 200)										//Reset when the frame intensity is too low
					{
						frameCount = 0;										//Set everything back to 0
						progress   = 0;										//So that we can start anew
						frameIndex = 0;
						primarySamples.clear();
						secondarySamples.clear();
						startTime = System.currentTimeMillis();
						progressBar.setProgress(progress);
						processing.set(false);
						
					}
					
					
					//Now we have processed the YUV and thus have frame data, we should be able to compute BPM from the captured data
					
					
					long stopTime = System.currentTimeMillis();					//Get time, and how long has passed until now
					double timeDifference = (double)  ((stopTime - startTime)
																/ 1000d);
					
					
					//Timer
					if(timeDifference >= 30d)									//Evaluate once 30 seconds of samples are collected
					{
					    
					    			//Convert the wave pattern into BPM values

						Double[] sourceArray = 	(Double[]) 	        				//Source of numbers stored inside the wave array,
								primarySamples.toArray((Double[])					//Array has to be of a type (Double[])
										new Double[primarySamples.size()]);			//and an additional array with size as parameter
						
						Double[] sourceArray2 = 	(Double[]) 	        				//Source of numbers stored inside the wave array,
								secondarySamples.toArray((Double[])					//Array has to be of a type (Double[])
										new Double[secondarySamples.size()]);			//and an additional array with size as parameter 
						
						
						// Frames per second over the window, e.g. 900 frames in 30 s gives 30.0.
						framesPerSecond = frameIndex / timeDifference;
						
						double bpmColor = SignalRateCalc.estimateRate(sourceArray,
								frameIndex, framesPerSecond);									
						
						double bpmColor2= SignalRateCalc.estimateRate(sourceArray2,
								frameIndex, framesPerSecond);
						
						
						bpmColor  *= 60;									//Convert to beats per minute
						bpmColor2 *= 60;
						// Rounds up before averaging, e.g. 1.21 * 60 = 72.6 becomes 73.
						bpmColor  = (int) Math.ceil(bpmColor);				//Round to whole integer
						bpmColor2 = (int) Math.ceil(bpmColor2);
								
						
						if(bpmColor > 45 && bpmColor < 200)
						{
							if(bpmColor2 > 45 && bpmColor2 < 200)
							{
								measuredValue = (bpmColor + bpmColor2) / 2d;
							}
							else
							{
								measuredValue = bpmColor;
							}
						}
						else
						{
							if(bpmColor2 > 45 && bpmColor2 < 200)
							{
								measuredValue = bpmColor2;
							}
						}
						
						// Only a BPM inside 45..200 produces pressure values; anything else
						// restarts the whole 30 second window.
						if(measuredValue >= 45 && measuredValue <= 200)						//No rational BPM will be below 45 or above 200!
						{			
							measuredBpm = (int) measuredValue;


							// Example: 72 BPM gives 364.5 - 88.56 = 275.94.
							double MSF = 364.5 - (1.23 * measuredBpm);

							
							// The 0.007184 * weight^0.425 * height^0.725 term is the Du Bois body
							// surface area form, so height is taken in cm and weight in kg.
							double SP = 	(-6.6d
								+ (.25d * (MSF-35d))
								- (.62d * measuredBpm)
								+ (40.4d * (Math.pow(weight, .425d)
								* 0.007184d
								* (Math.pow(BloodPressureProcess.this.height, .725d))))
								- (.51d * age))
								/ (.013d * weight
											- .007d * age
											- .004d * (measuredBpm)
											+ 1.307d);
							
							// Base value is 4.5 * 18.5 = 83.25, or 5.0 * 18.5 = 92.5 when gender
							// is 1; SP is added in full here and one third of it is subtracted for
							// diastolic.
							Double systolicP = (scalingFactor * 18.5d) + SP;
							
							Double diastolicP = (scalingFactor * 18.5d) - SP/3.0;
		
							
							systolic = (int) systolicP.intValue();
							diastolic = (int) diastolicP.intValue();
						}
						else
						{
							// Failure path restarts the timer and frame count and returns early,
							// so no stale result is sent on.
							frameCount = 0;										//Set everything back to 0
							progress   = 0;										//So that we can start anew
							
							progressBar.setProgress(progress);
							
							toast = Toast.makeText(getApplicationContext(), "Measurement Failed", Toast.LENGTH_SHORT);
							toast.show();
							
							startTime = System.currentTimeMillis();
							frameIndex = 0;
							primarySamples.clear();
							secondarySamples.clear();
							
							processing.set(false);
							return;												//and leave the event

						}
						
					}
					// Zero means "not measured yet"; once both are set the result screen opens
					// with them and the user name, once: frames that still arrive after finish()
					// start nothing.
					if(systolic != 0 && diastolic != 0 && !isFinishing())
					{
						Intent resultActivity = new Intent(BloodPressureProcess.this, BloodPressureResult.class);
						resultActivity.putExtra("SP", systolic);
						resultActivity.putExtra("DP", diastolic);
						resultActivity.putExtra("Usr", userName);

						startActivity(resultActivity);
						finish();
					}
					
					//-----End of the BPM measurement part(s) ------
					
								
					
					if(imgAvgSec != 0)
					{
							// Integer division: the bar moves one step per 34 frames, e.g. 340
							// frames show 10 and 3400 frames show 100.
							progress = frameCount++ / 34;
							progressBar.setProgress(progress);
					}
					
				processing.set(false);
				
					
			}//onPreviewFrame(data, cam)		
			
			
		};
	
	
    /**
     * Picks the smallest supported preview size that fits inside width x height; returns null when
     * none fits, and the camera then keeps its current size.
     */
    private static Camera.Size findPreviewSize(int width, int height, Camera.Parameters parameters) 
    {
        Camera.Size size = null;
        // Start value only; the null check lets the first fitting size win regardless.
        int area = 999999999;

        for (Camera.Size newSize : parameters.getSupportedPreviewSizes()) 
        {
          if (newSize.width <= width && newSize.height <= height) 
          { 
        	  int newArea = newSize.width * newSize.height;
        	  if (null == size || newArea < area) 
        	  {
        		  area = newArea;
        		  size = newSize;
        	  }
          }
        }
        return size;
    }
    
	@Override
	public void onBackPressed() 
	{
		// The activity is finished here first; the start screen is then opened with the user name.
		super.onBackPressed();
		
		Intent goHome = new Intent(this,StartVitalSigns.class);
		goHome.putExtra("Usr", userName);
		startActivity(goHome);
		this.finish();
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.blood_pressure_process);
		
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Intent intentGet = getIntent();
		Bundle bundle = intentGet.getExtras();
		
		if(bundle != null)
		{
			userName = bundle.getString("Usr");
		}

		
		// parseInt throws NumberFormatException if a stored profile value is missing or not a
		// whole number.
		height = Integer.parseInt(profile.getHeight(userName));
		weight = Integer.parseInt(profile.getWeight(userName));
		age 	= Integer.parseInt(profile.getAge(userName));
		gender = Integer.parseInt(profile.getGender(userName));
		
		// Gender 1 raises the base pressure term from 83.25 to 92.5.
		if(gender == 1.0d)
		{
			scalingFactor = 5.0;
		}
		
		previewView = (SurfaceView) findViewById(R.id.PREVIEW_SURFACE);		//Access the preview surface template
	    previewHolder 		= previewView.getHolder();							//Reference the preview surface
	    previewHolder.addCallback(surfaceCallback);								//Direct the holder to the callback function
	    previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS) ;		//Set the type, no buffer needed
	    
	    progressBar = (ProgressBar) findViewById(R.id.PROGRESS_BAR);					//Access the progressbar to update its value
	    progressBar.setProgress(0);												//Make sure it's all clear
	    
		
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
		// The callback is removed before stopping and releasing, so no frame arrives for a
		// released camera.
		camera.setPreviewCallback(null);										//Stops adding previews to the camera
		camera.stopPreview();													//stop the camera from previewing
		 	
		camera.release();														//and finally release the camera
		camera = null;															//Reset the reference
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		camera = Camera.open();													//Open the camera
		camera.setDisplayOrientation(90);										//Show the preview in portrait
		// The 30 second window restarts on every resume.
		startTime = System.currentTimeMillis();									//Set the time the app is started now
		// A surface that outlived the pause gets no new callbacks, so the new camera is attached here.
		if(hasSurface)
		{
			surfaceCallback.surfaceCreated(previewHolder);
			surfaceCallback.surfaceChanged(previewHolder, 0, previewView.getWidth(), previewView.getHeight());
		}
	}
	
	
	
	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback()
    {
    
	    // Relies on onResume having opened the camera; errors are only logged.
	    public void surfaceCreated(SurfaceHolder holder)
	    {
	      hasSurface = true;
	      try
	      {
	        camera.setPreviewDisplay(previewHolder);							//Tell the camera where the preview should be displayed
	        camera.setPreviewCallback(previewCallback);
	      }
	      catch (Throwable exception)
	      {
	        Log.e("PreviewDemo-surfaceCallback", "Exception in setPreviewDisplay()", exception);
	      }
	    }

	    
	    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	    {
	      Camera.Parameters parameters = camera.getParameters();				//Store parameter stats locally
	    	
	      // Torch mode and preview size are applied together in a single setParameters call before
	      // the preview starts.
	      parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);			//Turn the camera's flash on
	    
	      Camera.Size size = findPreviewSize(width, height, parameters);
	      if (size != null)
	      {
	        parameters.setPreviewSize(size.width, size.height);
	        Log.d("HeartRateMonitor", "Using width=" + size.width + " height=" + size.height);
	      }

	      camera.setParameters(parameters);										//And apply the new settings
	      camera.startPreview();												//Start previewing
	     
	    }

		public void surfaceDestroyed(SurfaceHolder holder) {
			hasSurface = false;
		}

	};
	
	
	
}
