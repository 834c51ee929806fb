/*
 * Receives the ringtone service's success and error broadcasts for the radio activity; it
 * recognises both actions, but neither one changes any state.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio29094$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio29094 activity;

	public Radio29094$SetRingtoneReceiver(Radio29094 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev137436.app254372.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev137436.app254372.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
