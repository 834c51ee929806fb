/*
 * A fresh instance is made for its Radio29097 each time the screen registers for the ringtone
 * service's RINGTONE_SET and ERROR broadcasts.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in the activity's onStart and unregistered in its onStop; both ringtone results
 * are ignored.
 */
public class Radio29097$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio29097 activity;

	public Radio29097$SetRingtoneReceiver(Radio29097 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
