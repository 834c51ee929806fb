/*
 * Receives the ringtone service's success and error broadcasts for the radio activity and leaves
 * the screen unchanged for both; the activity registers it in onStart and unregisters it in
 * onStop.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio29083$SetRingtoneReceiver extends BroadcastReceiver {
	
	public Radio29083$SetRingtoneReceiver(Radio29083 activity) {
		this.activity = activity;
	}
	
	final Radio29083 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to update once the ringtone is set.
		} else if ("com.mivorio.dev137436.app254372.SetRingtoneService.ERROR".equals(action)) {
			// Ringtone errors are not shown here.
		}
	}
}
