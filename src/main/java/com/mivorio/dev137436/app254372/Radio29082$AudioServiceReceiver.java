/*
 * Forwards audio service broadcasts to Radio29082, which registers this receiver in onStart for
 * state, now-playing text, position, track and error events.
 */
package com.mivorio.dev137436.app254372;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio29082$AudioServiceReceiver extends BroadcastReceiver {

	public Radio29082$AudioServiceReceiver(Radio29082 activity) {
		this.activity = activity;
	}

	final Radio29082 activity;

	/**
	 * Each broadcast about this playlist redraws its playback from the service; an error shows its
	 * message, a new state goes to the cache records.
	 */
	public void onReceive(Context context, Intent intent) {
		// When no service is bound, or the service plays another playlist, the broadcast leaves
		// this screen alone.
		if (activity.isPlaylistPlaying()) {
			activity.updatePlaybackUi();
			if (intent.getAction().endsWith(".STATE_CHANGED")) {
				activity.syncCache();
			}
			String error = intent.getStringExtra("com.mivorio.dev137436.app254372.extra.ERROR_MESSAGE");
			if (error != null) {
				activity.setTitleText(error);
			}
		}
	}
}
