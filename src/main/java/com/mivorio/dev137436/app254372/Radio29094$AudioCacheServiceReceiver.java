/*
 * Broadcast receiver that holds the radio activity in a field; onReceive reads that field and
 * takes no other action.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio29094$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio29094 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio29094 activity = this.activity;
	}
}
