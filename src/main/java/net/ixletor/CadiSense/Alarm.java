package net.ixletor.CadiSense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;

/**
 * Alarm
 * 
 * This class plays the notification sound for an alarm and shows the received message.
 */
public class Alarm extends BroadcastReceiver
{
	/**
	 * Holds a partial wake lock while the sound starts and the notification screen is launched; it
	 * is released before onReceive returns.
	 */
	public void onReceive(Context context, Intent intent)
	{
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
		wl.acquire();

		String message = intent.getStringExtra("Message");
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
		r.play();

		Intent notifyIntent = new Intent(context, NotifySMSReceived.class);
		// The "Message" extra is passed on unchanged to NotifySMSReceived.
		notifyIntent.putExtra("Message", message);
		// Required to start an activity from outside an activity context
		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(notifyIntent);

		wl.release();
	}
}
