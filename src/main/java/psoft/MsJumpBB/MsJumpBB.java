/*
 * Hosts the game view, an ad banner and accelerometer input in one activity. onCreate wires up the
 * view and its thread, starting on the title state or restoring from a saved bundle. onResume
 * registers for the first accelerometer, and onSensorChanged copies each reading into the public
 * static accel array for other code to read. onPause unregisters the listener and pauses the
 * thread. The options menu toggles the static MainView.soundable flag, or opens a help page in a
 * browser and closes the activity.
 */
package psoft.MsJumpBB;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import java.util.List;

import jp.co.nobot.libAdMaker.libAdMaker;

public class MsJumpBB extends Activity implements SensorEventListener {
	
	//***FOR AD Maker***
	private libAdMaker AdMaker;
	
	private MainView.LunarThread mLunarThread;
	private MainView mLunarView;
	private SensorManager mSensorManager;
    private boolean mRegisteredSensor;
    Activity activity;
	/**
	 * Latest x, y and z accelerometer values, shared through a public static; each reads zero
	 * until the first sensor event arrives.
	 */
	public static float[] accel = { 0,0,0 };
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE,0,Menu.NONE,"SOUND OFF").setIcon(R.drawable.music48);
		menu.add(Menu.NONE,1,Menu.NONE,"SOUND ON").setIcon(R.drawable.music48);
		menu.add(Menu.NONE,2,Menu.NONE,"HELP").setIcon(android.R.drawable.ic_menu_search);

		return true;
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// flg turns true only for item 0, so sound-on, help and unknown items all return false to
		// the menu framework.
		boolean flg=false;
		
		if(item.getItemId()==0){
			MainView.soundable=false;
			flg=true;
		}else if(item.getItemId()==1){
			MainView.soundable=true;
		}else if(item.getItemId()==2){
			launch(MsJumpBB.this,"http://games.example/android/pr/pr1.html");
			// Finishing after the browser intent closes the game rather than leaving it behind the
			// help page.
			finish();
		}
		return flg;
	}	
	
	@Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        
        mLunarView = findViewById(R.id.main_layout);
        
        //ADMAKER
	    AdMaker = findViewById(R.id.admakerview);
		AdMaker.setActivity(this);
		AdMaker.siteId = "YOUR_SITE_ID";
		AdMaker.zoneId = "YOUR_ZONE_ID";
		AdMaker.setUrl("http://images.ad-maker.info/apps/YOUR_APP_ID.html");
		AdMaker.start();		

        
        mRegisteredSensor = false;
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        
        mLunarThread = mLunarView.getThread();
        mLunarView.setTextView(findViewById(R.id.text));
        // A null bundle means a fresh launch, so the game starts on the title; otherwise the thread
        // reloads what saveState wrote.
        if (savedInstanceState == null) {
        	// We were just launched -- set up a new game
        	mLunarThread.setState(MainView.LunarThread.STATE_TITLE);
        } 
        else {
        	// We are being restored
        	mLunarThread.restoreState(savedInstanceState);
        }
    }
	
	@Override
    protected void onResume() {
        super.onResume();   
        List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        // On a device without an accelerometer nothing is registered, so accel keeps whatever
        // values it last held.
        if (sensors.size() > 0) {
        	Sensor sensor = sensors.get(0); 
        	mRegisteredSensor = mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }
    
    @Override
    protected void onPause() {
    	// Unregistering only after a successful registration, then clearing the flag, keeps a
    	// later pause from unregistering twice.
    	if (mRegisteredSensor) {    
    		mSensorManager.unregisterListener(this);
    		mRegisteredSensor=false;
    	}    
    	super.onPause();   
    	mLunarView.getThread().pause(); // pause game when Activity pauses
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // just have the View's thread save its state into our Bundle
        super.onSaveInstanceState(outState);
        // The bundle filled here is the one onCreate later hands to restoreState.
        mLunarThread.saveState(outState);
        Log.w(this.getClass().getName(), "SIS called");
    }
    
	static public void launch(Context c, String url){
		Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		c.startActivity(i);
	}
	
	@Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    @Override
    public void onSensorChanged(SensorEvent event) {
    	
    	if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
    	    // Values are copied into the existing array, not replaced, so any code holding a
    	    // reference to accel sees the update.
    	    accel[0] = event.values[0];
    	    accel[1] = event.values[1];
    	    accel[2] = event.values[2];
    	}
    }	
	
	
  
}
