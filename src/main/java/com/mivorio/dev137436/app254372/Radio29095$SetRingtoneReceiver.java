/*
 * A set-as-sound request started from the list gets no on-screen result through this receiver, and
 * the activity reference it keeps is not read here.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in the activity's onStart and unregistered in its onStop; both ringtone results
 * are ignored.
 */
public class Radio29095$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio29095 activity;

	public Radio29095$SetRingtoneReceiver(Radio29095 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
