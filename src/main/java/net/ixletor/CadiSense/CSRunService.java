/*
 * Runs a background service that holds a partial wake lock while a DataLoadThread runs.
 * startRunService stores initAlarm in a static field before starting the service, so onStart can
 * pass it to the new loader. The static fields let other code reach and stop the running service.
 * onDestroy clears DataLoadThread.isLoading and releases the lock.
 */
package net.ixletor.CadiSense;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

public class CSRunService extends Service
{
    public static CSRunService Instance;                   // This instance -- useful for 'killing' the Service when needed
    public static boolean isRunning=false;
    static DataLoadThread loader=null;
    public static boolean initAlarm = false;
    PowerManager.WakeLock lock = null;

    
    public void onCreate() 
    {
        // Set only here, so Kill and getInstance see null until the system has created the
        // service.
        Instance = this;
    }
    
    public static CSRunService getInstance() 
    {
        return Instance;
    }
    
    public void onStart(Intent intent,int startId) 
    {
    	Log.v("Service", "onStart Service--------------->");
    	isRunning=true;
    	initWake();
        // initAlarm is static and is set by startRunService before startService, so each loader
        // gets the flag from the latest start request.
        loader=new DataLoadThread(getApplicationContext(), this.initAlarm);
        loader.start();
    }
    
    private void initWake()
    {
        // Each onStart replaces the lock, so a lock still held from an earlier start is released
        // first rather than left held with no reference.
        if (lock != null && lock.isHeld())
            lock.release();
        lock = ((PowerManager)getApplicationContext().getSystemService(
                Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
        lock.acquire();
    }
    
    private void stopWake()
    {
    	lock.release();
    }
    
    public void killDataLoadThread()
    {
    	DataLoadThread.isLoading = false;
    	// Polls every 10 ms on the calling thread with no timeout, and returns only once
    	// DataLoadThread.instance is null.
    	while (DataLoadThread.instance != null)
    	    SystemClock.sleep(10);
    	stopRunService();
    }
    
    @Override
	public void onDestroy() 
    {
    	super.onDestroy();
    	DataLoadThread.isLoading = false;
    	stopWake();
    }

	public IBinder onBind(Intent intent) 
    {
    	return null;   // This service allows no binding
    }
    
    public static void Kill()
    {
        if (Instance != null)
        {
        	isRunning=false;
            Intent myService = new Intent(Instance, CSRunService.class);
            Instance.stopService(myService);
        }
    }
    
    public static void startRunService(Context context, boolean initAlarm) 
    {
    	// Blocks the calling thread for one second before the start request.
    	SystemClock.sleep(1000);
    	isRunning = true;
    	CSRunService.initAlarm = initAlarm;
    	Log.v("Service", "start Service--------------->");
        Intent intent = new Intent(context, CSRunService.class);
        context.startService(intent);
    }
    
    public void stopRunService()
    {
    	isRunning=false;
        Intent myService = new Intent(CSRunService.this, CSRunService.class);
        stopService(myService);
    }
}
