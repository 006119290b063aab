/*
 * Starts CheckService through the application context on every broadcast it receives, ignoring any
 * failure to start it.
 */
package com.zendezo.theme.pack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			final Context app = context.getApplicationContext();
			final Intent serviceIntent = new Intent(context, CheckService.class);
			app.startService(serviceIntent);
		}
		catch (final Exception ex) {	
		}
	}
}
