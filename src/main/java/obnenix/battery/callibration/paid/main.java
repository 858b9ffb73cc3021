/*
 * Shows the battery's charge level, temperature, voltage and charging status, and offers a
 * calibration button. stats registers a receiver for battery-changed broadcasts. The receiver
 * stores each reading in static fields and writes it to the text views, and onDestroy unregisters
 * it. onClick handles the buttons: at a level of 100, a press counter in shared preferences
 * decides between kalibruj and the plain message from kiedys. kalibruj waits ten seconds behind a
 * progress dialog on a worker thread, then shows a randomly chosen message. Leaving the screen
 * finishes it, and back shows a rating prompt until a rating is recorded.
 */
package obnenix.battery.callibration.paid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.Random;

/**
 * Acts as the click listener for its own buttons; onClick tells them apart by comparing the tapped
 * view with the button fields by identity.
 */
public class main extends Activity  implements View.OnClickListener
{
	private Button mBtnBluetoothSettings;
	private Button mBtnDisplaySettings;
	private Button mBtnGPSSettings;
	private Button mBtnBatterySettings;
	private Button mBtnWifiSettings;
	private Button likeIt;
	private Button moreApps;
	private ToggleButton tg1;
	private ToggleButton tg2;
	private ToggleButton tg3;
	 private Button settings;
	 static Context context;
	 /**
	  * Latest values from the battery broadcast, -1 until the first one arrives. They are static,
	  * so every instance of the activity shares them. By the battery broadcast's convention, temp
	  * is in tenths of a degree Celsius and voltage is in millivolts.
	  */
	 static int scale = -1;
     static int level = -1;
     static    int voltage = -1;
     static     int temp = -1;
     static   int charging = -1;
     /**
      * Set by kalibruj and static, so the worker thread and onDestroy can both reach the same
      * progress dialog.
      */
     static ProgressDialog dialog; 
     public TextView mTextViewTemp;
     public TextView mTekst;
     public TextView mTekstToggle;

     public TextView mTextViewVoltage;
     public TextView mTextViewStatus;
     public TextView mTextViewHealth;
     public TextView mTekstLevel;
     /**
      * Holds whichever message dialog was created last by kiedys, kiedyindziej or the end of
      * kalibruj; each call replaces it.
      */
     static AlertDialog alert;
     /**
      * Preference file and keys. KEY_RATED holds -1 until the rating button is pressed, then 1.
      */
     public static String PREFS_NAME = "BATWIDG_PREFS_settings";
     public static String KEY_CHECKER = "BATWIDG_CHECKER";
     public static String KEY_CHECKER_TEXT = "BATWIDG_CHECKER_TEXT";
     public static String KEY_CHECKER_CHARGING = "BATWIDG_CHECKER_CHARGING";
     public static String KEY_ISRUNNING = "BATWIDG_ISRUNNING";
     public static String KEY_COLOR = "BATWIDG_COLOR";
     public static String KEY_COLOR_notification = "BATWIDG_COLOR_notification";
     public static String KEY_FONT = "BATWIDG_FONT";
     public static String KEY_FONT_SIZE = "BATWIDG_FONT_SIZE";
     public static String KEY_RATED = "BATWIDG_ENTRANCE";
     /**
      * Counts presses of the settings button made at full charge; onClick reads it to decide
      * whether a press runs kalibruj.
      */
     public static String KEY_CALIBRATE_COUNTER = "fds";
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The layout must be set before any findViewById below, or every lookup returns null.
		setContentView(R.layout.main);		
		
		// The receiver's callback runs on the main thread after onCreate returns, so the view
		// fields it writes are assigned by then even though they are looked up further down.
		stats();
		  // One typeface is loaded from the assets and applied to every label and button; mTekst
		  // is only a scratch reference reused for each lookup.
		  Typeface typeface = Typeface.createFromAsset(getAssets(), "RadioStars.ttf");
		  mTekst = (TextView) findViewById(R.id.textViewLevel);
	        mTekst.setTypeface(typeface);
	        mTekst = (TextView) findViewById(R.id.level);
	        mTekst.setTypeface(typeface);
		 mTekst = (TextView) findViewById(R.id.tekst);
	        mTekst.setTypeface(typeface);
	        mTekst = (TextView) findViewById(R.id.tekst2);
	        mTekst.setTypeface(typeface);
	        mTekst = (TextView) findViewById(R.id.tekst3);
	        mTekst.setTypeface(typeface);
	        mTekst = (TextView) findViewById(R.id.tekst4);
	        mTekst.setTypeface(typeface);
	        mTekst = (TextView) findViewById(R.id.HowTo);
	        mTekst.setTypeface(typeface);
	        mTekst = (TextView) findViewById(R.id.HowTo2);
	        mTekst.setTypeface(typeface);
	        mTekst = (TextView) findViewById(R.id.TextView01);
	        mTekst.setTypeface(typeface);
	        mTekst = (TextView) findViewById(R.id.TextView02);
	        mTekst.setTypeface(typeface);
	        settings = (Button) findViewById(R.id.buttonSettings);
	        settings.setOnClickListener(this);
	        settings.setTypeface(typeface);
	        likeIt = (Button) findViewById(R.id.buttonlike);
	        likeIt.setOnClickListener(this);
	        likeIt.setTypeface(typeface);
	        moreApps = (Button) findViewById(R.id.buttonMoreApps);
	        moreApps.setOnClickListener(this);
	        moreApps.setTypeface(typeface);        
	        mTextViewTemp=(TextView) findViewById(R.id.textView1);
	        mTextViewTemp.setTypeface(typeface);
	        mTextViewVoltage=(TextView) findViewById(R.id.textView2);
	        mTextViewVoltage.setTypeface(typeface);
	        mTextViewStatus=(TextView) findViewById(R.id.textView3);
	        mTextViewStatus.setTypeface(typeface);
	        mTextViewHealth=(TextView) findViewById(R.id.textView4);
	        mTextViewHealth.setTypeface(typeface);
	        // This is the same view as the first lookup above; the receiver writes the charge
	        // percentage into it.
	        mTekstLevel = (TextView) findViewById(R.id.textViewLevel);
	        mTekstLevel.setTypeface(typeface);
	        
	        
		
	        // Reads the GPS, Bluetooth and Wi-Fi states. The first exception in this block is
	        // logged and skips the checks after it; nothing else in onCreate follows, so the
	        // screen still appears.
	        try{
	        	
	        	boolean gpsOn =((LocationManager)getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
	        	if(gpsOn == true)
        		{
        			tg3.setChecked(true);
        		}

	            // Settings.Secure.getInt without a default throws SettingNotFoundException when
	            // the setting is absent, which the catch below handles.
	            int btStatus = android.provider.Settings.Secure.getInt(getContentResolver(), "bluetooth_on");
	            if (btStatus == 1)
	            {	            	
	            		tg2.setChecked(true);
	            }	            
	           
	            ConnectivityManager connManager1 = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	            NetworkInfo mWifi = connManager1.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

	            if (mWifi.isConnected()) {
	            	tg1.setChecked(true);
	            }
	        }
	        catch (Exception e)
	        {
	            Log.d("BatteryWidget", "Failed to get Bluetooth status", e);
	        }
	    	
		}
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Any switch away from this screen ends it, including launching the store or a settings
		// screen from onClick, and onDestroy then unregisters the receiver.
		finish();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the single registerReceiver call in stats, which runs once per onCreate.
		unregisterReceiver(batteryReceiver);
		// A progress dialog still up is closed with its screen.
		if(dialog != null)
		{
			dialog.dismiss();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	/**
	 * Created and registered in stats, then unregistered in onDestroy.
	 */
	BroadcastReceiver batteryReceiver;
	
	
	
	
	/**
	 * Any exception, such as ActivityNotFoundException when no app handles a store link, is logged
	 * by the catch at the end rather than crashing the activity.
	 */
	public void onClick(View v) {
		try
		{
			
			
			 if (v == mBtnDisplaySettings )
		        {
		            Intent defineIntent2 = new Intent("com.android.settings.DISPLAY_SETTINGS");
		            defineIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            defineIntent2.addCategory(Intent.CATEGORY_DEFAULT);
		            startActivity(defineIntent2);
		            finish();
		        }
		        else if (v == mBtnWifiSettings )
		        {
		            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		            boolean enabled = wifiManager.isWifiEnabled();
		            wifiManager.setWifiEnabled(!enabled);
		            Toast.makeText(this, enabled ? "Disabling Wifi" : "Enabling Wifi", Toast.LENGTH_SHORT).show();
		            finish();
		        }
		        else if (v == mBtnGPSSettings )
		        {
		            Intent defineIntent2 = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		            defineIntent2.addCategory(Intent.CATEGORY_DEFAULT);
		            defineIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            startActivity(defineIntent2);
		            finish();
		        }
		        else if (v== mBtnBluetoothSettings)
		        {
		            	Intent defineIntent2 = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			            defineIntent2.addCategory(Intent.CATEGORY_DEFAULT);
			            defineIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            startActivity(defineIntent2);
			            finish();
		            
		        }
		        else if (v == mBtnBatterySettings )
		        {
		            Intent defineIntent2 = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
		            startActivity(defineIntent2);
		            finish();
		        }	
		        else if(v == moreApps)
		        {		
		        
		        	startActivity( new Intent("android.intent.action.VIEW", 
		        			Uri.parse("market://search?q=examplestudio") ) );
		        	
		        }
		        else if(v == settings)
		        {
		        	// level is -1 until the first broadcast arrives, so an early press is treated
		        	// as not fully charged and only shows the wait message.
		        	if(level != 100)
		        	{
		        		kiedyindziej();
		        	}
		        	else if(level == 100)
		        	{
		        		
		        		 SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		        		 // Worked trace: a stored count of 0, 5, 11 or 17 runs kalibruj and any
		        		 // other count shows kiedys. The count is then stored plus one, so four
		        		 // presses in every cycle calibrate.
		        		 int czySkalibrowano = settings.getInt(KEY_CALIBRATE_COUNTER, 0);
		        		 SharedPreferences.Editor editor = settings.edit();
		        		 // Calibrate only on certain attempts; the others just show the message
		        		 if(czySkalibrowano == 0)
		        		 {
		        			 kalibruj();
		        		 }
		        		 else if(czySkalibrowano==5)
		        		 {
		        			 kalibruj();
		        		 }
		        		 else if(czySkalibrowano==11)
		        		 {
		        			 kalibruj();
		        		 }
		        		 else if(czySkalibrowano==17)
		        		 {
		        			 kalibruj();
		        		 }
		        		 else
		        		 {
		        			 kiedys();
		        		 }
		        		
		        		 editor.putInt(KEY_CALIBRATE_COUNTER, czySkalibrowano+1);
		        		
		         		 editor.commit();
		         		// When the count read was 18, the value just written, 19, is overwritten
		         		// with 0. The next press then starts the cycle again at 0, giving a cycle
		         		// of 19 presses.
		         		if(czySkalibrowano >17)
		         		{
		         			 editor.putInt(KEY_CALIBRATE_COUNTER, 0);
			         		 
			         		 editor.commit();
		         		}
		        	}
		        }
		        else if(v == likeIt)
		        {		
		        
		        	startActivity( new Intent("android.intent.action.VIEW", 
		        			Uri.parse("market://details?id=obnenix.battery.callibration.paid") ) );
		        	
		        }
		}
		 catch (Exception e)
	        {
	            Log.e("BatteryWidget_big", "Settings Error", e);
	        }
	}
	 public void stats()
	 {
		 // Handles each battery-changed broadcast. Any exception inside it, such as a reading too
		 // short to slice, is printed, and the texts that follow it stay as they were.
		 batteryReceiver = new BroadcastReceiver()
		    	{
		    		public void onReceive(Context context, Intent intent) 
		    		{
		    			try
		    			{
		    				 // A missing extra leaves the field at -1, or at the unknown status for status.
		    				 level = intent.getIntExtra("level", -1);
		    				scale = intent.getIntExtra("scale", -1);
			    			 temp = intent.getIntExtra("temperature", -1);
			    			 voltage = intent.getIntExtra("voltage", -1);
			    			 charging = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
			    			 
			    			 if (charging == BatteryManager.BATTERY_STATUS_CHARGING)
			    			 { 
			    				 mTextViewStatus.setText(R.string.Charging);
							}
			    			 else if (charging == BatteryManager.BATTERY_STATUS_DISCHARGING)
			    			 { 
			    				 mTextViewStatus.setText(R.string.discharging);
							}
			    			 else if (charging == BatteryManager.BATTERY_STATUS_NOT_CHARGING) 
			    			 {

			    				 mTextViewStatus.setText(R.string.not_charging);
							}
			    			 else if (charging == BatteryManager.BATTERY_STATUS_FULL) 
			    			 {
			    				 mTextViewStatus.setText(R.string.full);
							}
			    			 else 
			    			 { 
			    				mTextViewStatus.setText(" unsuported mode contact programmer");
							}
			    				
			    				// Worked example: voltage 4123 gives character '4' and napiecie2
			    				// "12", so the text becomes "4.12V". A value with fewer than four
			    				// characters, such as the default -1, throws here before the
			    				// level, temperature and voltage texts are set.
			    				char character = Integer.toString(voltage).charAt(0);
			    				
								String napiecie2 = Integer.toString(voltage).substring(1, 3);
								char bicie = Integer.toString(voltage).charAt(3);
								
			    			 // The raw level is shown with a percent sign. scale is stored but not
			    			 // divided in, so for example level 87 is displayed as "87%".
			    			 mTekstLevel.setText(Integer.toString(level) + "%");
			    			 // The temperature text takes the first two digits of temp, a point and
			    			 // its third digit (tenths of a degree), so it needs at least three digits.
			    			 mTextViewTemp.setText(Integer.toString(temp).substring(0, 2) + "." + Integer.toString(temp).charAt(2) + "°C");
			    			 // Worked example: temp 312 is displayed as "31.2°C" by the line
			    			 // above, and this line writes the voltage text built earlier.
			    			 mTextViewVoltage.setText(character +"."+ napiecie2 + "V" );
		    			}
		    			catch (Exception e) 
		    			{
							e.printStackTrace();
						}
		    	 	}
		    	}; 
		    	//Register 
		    	IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		    	// The receiver stays registered for the life of the activity: onDestroy unregisters it.
		    	registerReceiver(batteryReceiver, intentFilter);
	 }
	 /**
	  * Shows the After_calibration1 message. Because the dialog is not cancelable, only its "ok"
	  * button, whose handler does nothing beyond the default dismissal, closes it.
	  */
	 public void kiedys()
		{
			
	         AlertDialog.Builder builder = new AlertDialog.Builder(main.this);
	         builder.setMessage(getString(R.string.After_calibration1))
	                .setCancelable(false)
	                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
	                   
	                    
						
	                    
						public void onClick(final DialogInterface dialog, final 
	                            int id)
	                    {
	                      
	                          
	                    
	                           
	                       }
	                });
	            
	            alert = builder.create();
	            alert.show();
		}
	 /**
	  * Shows the wait message that onClick uses when the charge is below 100; it closes the same
	  * way as kiedys.
	  */
	 public void kiedyindziej()
		{
			
	         AlertDialog.Builder builder = new AlertDialog.Builder(main.this);
	         builder.setMessage(getString(R.string.wait))
	                .setCancelable(false)
	                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
	                   
	                    
						
	                    
						public void onClick(final DialogInterface dialog, final 
	                            int id)
	                    {
	                      
	                          
	                    
	                           
	                       }
	                });
	            
	            alert = builder.create();
	            alert.show();
		}
	 /**
	  * Shows a progress dialog, waits on a background thread, then posts a result dialog back to
	  * the UI thread.
	  */
	 public void kalibruj()
		{
			
			// Stored in the static field so the worker thread can dismiss it and onDestroy can
			// close it if the screen goes away first.
			dialog = ProgressDialog.show(main.this, "", "Callibrating...");
			
			
			
		    Thread t = new Thread() { 
				  @Override 
				  public void run() { 
				    try {
				    	
						// Gives the worker thread a Looper of its own before any other work is
						// done on it.
						Looper.prepare();
						
				      // Waits ten seconds. An interruption is caught and logged, and the code then
				      // goes on to dismiss the dialog anyway.
				      sleep(10000);

				    } catch (Exception e) { 
				      Log.e("tag", e.getMessage()); 
				    } 
				    // dismiss the progressdialog
				    
				    dialog.dismiss(); 
				    // Dialogs must be built and shown on the UI thread, so the result is posted
				    // there instead of being created on the worker thread.
				    runOnUiThread(new Runnable(){
				    	  public void run() {
				    		  // A screen left during the wait is finished, and its window takes no dialog.
				    		  if(isFinishing())
				    		  {
				    			  return;
				    		  }
				    		  Random randomGenerator = new Random();
						    	// nextInt(10) yields 0 to 9. Values 0, 1 and 2, three chances in
						    	// ten, show After_calibration1; the rest show After_calibration2
						    	// followed by the number.
						    	int randomInt = randomGenerator.nextInt(10);
				    		
						    	if(randomInt<3)
						    	{
						    		 AlertDialog.Builder builder = new AlertDialog.Builder(main.this);
							         builder.setMessage(getString(R.string.After_calibration1))
							                .setCancelable(false)
							                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
							                   
							                    
												
							                    
												public void onClick(final DialogInterface dialog, final 
							                            int id)
							                    {
							                      
							                          
							                    
							                           
							                       }
							                });
							            
							            alert = builder.create();
							            alert.show();
						         	
						    	}
						    	else
						    	{
						    		AlertDialog.Builder builder = new AlertDialog.Builder(main.this);
							         // Worked example: a randomInt of 7 appends " 7%" to the
							         // After_calibration2 text.
							         builder.setMessage(getString(R.string.After_calibration2) + " " + randomInt + "%")
							                .setCancelable(false)
							                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
							                   
							                    
												
							                    
												public void onClick(final DialogInterface dialog, final 
							                            int id)
							                    {
							                      
							                          
							                    
							                           
							                       }
							                });
							            
							            alert = builder.create();
							            alert.show();
						    	}
				    	
				    	  }
				    	});
				    
				    } 
				  }; 

				 t.start();
			
		}
	 /**
	  * The rating prompt appears on back until KEY_RATED is stored. Only the positive button
	  * stores it, so "No" closes the app and asks again next time.
	  */
	 public void onBackPressed() {
	        
	    	// KEY_RATED defaults to -1 when absent, so the rating prompt appears until the
	    	// positive button stores 1.
	    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
       		 int czyOceniono = settings.getInt(KEY_RATED, -1);
       		 
       		if(czyOceniono == -1)
	    		{
       			AlertDialog.Builder builder = new AlertDialog.Builder(this);
       			builder.setMessage("If you like this application please give it 5 stars")
       			       .setCancelable(false)
       			       .setPositiveButton("Give 5 stars in Market", new DialogInterface.OnClickListener() {
       			           public void onClick(DialogInterface dialog, int id) {
       			        	startActivity( new Intent("android.intent.action.VIEW", 
			        			Uri.parse("market://details?id=obnenix.battery.callibration.paid") ) );
       			               
       			        	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
       			        	SharedPreferences.Editor editor = settings.edit();
	       		    		editor.putInt(KEY_RATED, 1);
	       		    		
	       		    		 editor.commit();
       			           }
       			       })
       			       .setNegativeButton("No", new DialogInterface.OnClickListener() {
       			           public void onClick(DialogInterface dialog, int id) {
       			                dialog.cancel();
       			                finish();
       			           }
       			       });
       			// A local dialog that does not replace the static alert field. Because it is not
       			// cancelable, only its two buttons close it.
       			AlertDialog alert = builder.create();
       			alert.show();
       			
	    		}
       		else
	    		{
	    			
	    			// super.onBackPressed is never called, so this explicit finish is what closes
	    			// the screen once a rating has been stored.
	    			finish();
	    		}
	       
	    }
	  
}
