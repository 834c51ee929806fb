/*
 * Receives broadcasts while holding a reference to the activity, but its onReceive takes no action
 * on any of them.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio29086$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio29086 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
