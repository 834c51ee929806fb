/*
 * Receives broadcasts for the activity but changes nothing; onReceive only copies the activity
 * field into a local.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio29089$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio29089 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		final Radio29089 activity = this.activity;
	}
}
