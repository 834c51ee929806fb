package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Declared like its siblings' and never registered.
 */
public class Radio29095$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio29095 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
