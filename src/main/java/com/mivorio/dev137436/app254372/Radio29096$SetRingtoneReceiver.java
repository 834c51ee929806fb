/*
 * Holds the activity passed to its constructor and, on each broadcast, reads the action and
 * compares it with the ringtone-set and error actions, changing no activity state or UI as a
 * result.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio29096$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio29096 activity;

	public Radio29096$SetRingtoneReceiver(Radio29096 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if (!"com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev137436.app254372.SetRingtoneService.ERROR".equals(action);
		}
	}
}
