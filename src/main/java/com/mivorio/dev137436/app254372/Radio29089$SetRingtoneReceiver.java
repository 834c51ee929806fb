/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts. Both branches of onReceive
 * are empty, so neither broadcast changes the activity. The activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles broadcasts from SetRingtoneService.
 */
public class Radio29089$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio29089 activity;
	
	public Radio29089$SetRingtoneReceiver(Radio29089 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev137436.app254372.SetRingtoneService.ERROR".equals(action)) {
		}

	}
}
