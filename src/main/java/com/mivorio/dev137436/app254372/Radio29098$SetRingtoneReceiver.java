/*
 * Receives the set-ringtone service's RINGTONE_SET and ERROR broadcasts, which the activity's
 * onStart registers and onStop unregisters. Both actions are recognized, and neither one changes
 * any state of the activity or its views.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio29098$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio29098	radio;

	public Radio29098$SetRingtoneReceiver(Radio29098 radio) {
		this.radio = radio;
	}
	
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Handle action
		String action = intent.getAction();
		if ("com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do
		} else if ("com.mivorio.dev137436.app254372.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to do
		}
				
	}

}
