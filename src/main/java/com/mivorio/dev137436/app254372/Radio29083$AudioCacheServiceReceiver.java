/*
 * Receives audio cache broadcasts for the radio activity and ignores them all, so caching never
 * changes the screen.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio29083$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Radio29083 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts cause no changes in the activity.
	}
}
