/*
 * Receives ringtone-service result broadcasts; it keeps the activity passed to its constructor but
 * takes no action on any broadcast.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio29086$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio29086 radio;
	
	/**
	 * Constructor.
	 */
	public Radio29086$SetRingtoneReceiver(Radio29086 activity) {
		this.radio = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Ringtone results are not acted upon.
	}

}
