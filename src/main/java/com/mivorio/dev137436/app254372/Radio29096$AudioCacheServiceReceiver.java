/*
 * Receiver holding a Radio29096 reference; its onReceive takes no action for any intent it is
 * given.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio29096$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio29096 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
