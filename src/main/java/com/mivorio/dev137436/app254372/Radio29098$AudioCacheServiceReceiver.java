/*
 * A broadcast receiver that reacts to any intent, whatever its action, by calling the station's
 * static usesAudioCache check, and touches no other state.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio29098$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio29098 radio;
	
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio29098.usesAudioCache();
	}
}
