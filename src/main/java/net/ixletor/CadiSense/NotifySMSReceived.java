package net.ixletor.CadiSense;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Started by Alarm with the "Message" extra (a reminder, a fever alert or a server notification).
 * Shows the message in a dialog and closes when it is confirmed or cancelled.
 */
public class NotifySMSReceived extends Activity {
	
	private AlertDialog dialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String message = getIntent().getStringExtra("Message");
		
		dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.app_name)
			.setMessage(message)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			})
			.create();
		dialog.show();
	}
	
	@Override
	protected void onDestroy() {
		// Closes the dialog with the activity, so its window does not leak.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		super.onDestroy();
	}
}
